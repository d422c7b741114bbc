/*
 * Plain fields for a uuid, nickname, level, glevel, avatar, room id and online member count.
 */
package com.norvifen.mseelive.module.stream.websocket.message;

public class WSMember {
    public String uuid;
    public String nickname;
    public int level;
    public int glevel;
    public int room_id;
	public int online_member;
    public String avatar;
}
