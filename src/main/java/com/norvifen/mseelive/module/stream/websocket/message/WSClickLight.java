/*
 * Plain fields for a uuid, nickname, heart, avatar and room id.
 */
package com.norvifen.mseelive.module.stream.websocket.message;

public class WSClickLight {
    public String uuid;
    public String nickname;
    public String heart;
    public String avatar;
    public String roomid;
}
