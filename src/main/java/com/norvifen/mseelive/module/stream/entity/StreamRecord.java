package com.norvifen.mseelive.module.stream.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A host's push and record of one live, kept until the live is stopped so a push left running by
 * a crash can be stopped at the next start. status: 1 created, 2 pushing, 3 stopped.
 */
@DatabaseTable(tableName = "tb_stream_record")
public class StreamRecord {

    /**
     * The live id is the primary key, so there is one row per live.
     */
    @DatabaseField(columnName = "live_id", id = true)
    private String liveId;

    @DatabaseField(columnName = "room_id")
    private int roomId;

    /**
     * A long, unlike the int room ids.
     */
    @DatabaseField(columnName = "stream_channel_id")
    private long streamChannelId;

    @DatabaseField(columnName = "push_room_id")
    private int pushRoomId;

    /**
     * 1 created, 2 pushing, 3 stopped. A crash leaves a row at 1 or 2 behind.
     */
    @DatabaseField(columnName = "status")
    private int status;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public long getStreamChannelId() {
        return streamChannelId;
    }

    public void setStreamChannelId(long streamChannelId) {
        this.streamChannelId = streamChannelId;
    }

    public int getPushRoomId() {
        return pushRoomId;
    }

    public void setPushRoomId(int pushRoomId) {
        this.pushRoomId = pushRoomId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "StreamRecord{liveId=" + liveId + ", roomId=" + roomId + ", streamChannelId="
                + streamChannelId + ", pushRoomId=" + pushRoomId + ", status=" + status + "}";
    }
}
