/*
 * Plain fields for a live id, room id and totals of diamonds, online members and online time.
 */
package com.norvifen.mseelive.module.stream.websocket.message;

public class WSCloseStream {
    public String live_id;
    public int total_diamond;
    public int total_online_member;
    public long total_online_time;
    public int room_id;
}
