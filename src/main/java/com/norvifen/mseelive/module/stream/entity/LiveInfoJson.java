package com.norvifen.mseelive.module.stream.entity;

/**
 * The room just left, as handed to EnterQuiteRoomView.QuitRoomComplete.
 */
public class LiveInfoJson {

    private String liveId;
    private int avRoomId;
    private String chatRoomId;
    private String hostId;
    private String title;

    public LiveInfoJson(String liveId, int avRoomId, String chatRoomId, String hostId, String title) {
        this.liveId = liveId;
        this.avRoomId = avRoomId;
        this.chatRoomId = chatRoomId;
        this.hostId = hostId;
        this.title = title;
    }

    public String getLiveId() {
        return liveId;
    }

    public int getAvRoomId() {
        return avRoomId;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getHostId() {
        return hostId;
    }

    public String getTitle() {
        return title;
    }
}
