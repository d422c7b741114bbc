/*
 * Plain fields for a uuid, blackname, owner and room id, plus the fixed uuid constant BLACK_UUID.
 */
package com.norvifen.mseelive.module.stream.websocket.message;

public class WSBlackMember {
	
	public static final String BLACK_UUID = "SystemMessage01";
    public String uuid;
    public String blackname;
    public String owner;
    public String roomid;
}
