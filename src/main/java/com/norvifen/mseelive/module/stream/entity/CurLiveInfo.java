package com.norvifen.mseelive.module.stream.entity;

/**
 * The live room being entered or shown: host, live id, AV room number, IM chat group and counters.
 * Filled before the room screen starts and again from the live detail; cleared when it closes.
 */
public class CurLiveInfo {

    /**
     * All state is static, so there is one current room per process. Clearing means setting each
     * field back.
     */
    private static String title;
    private static String hostID;
    private static String hostName;
    private static String hostAvatar;
    private static String liveId;
    /**
     * Stays 0 until set.
     */
    private static int roomNum;
    /** IM group id of the room **/
    public static String chatRoomId;
    private static int members;
    private static int admires;
    /**
     * Starts at 0 and is changed only through its setter.
     */
    private static int currentRequestCount = 0;

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        CurLiveInfo.title = title;
    }

    public static String getHostID() {
        return hostID;
    }

    public static void setHostID(String hostID) {
        CurLiveInfo.hostID = hostID;
    }

    public static void setHostName(String hostName) {
        CurLiveInfo.hostName = hostName;
    }

    public static void setHostAvatar(String hostAvatar) {
        CurLiveInfo.hostAvatar = hostAvatar;
    }

    /** Never null: "" when no live is open. */
    public static String getLiveId() {
        // A null live id is returned as "". Callers never receive null, and liveId itself can
        // still be null.
        return liveId == null ? "" : liveId;
    }

    public static void setLiveId(String liveId) {
        CurLiveInfo.liveId = liveId;
    }

    public static int getRoomNum() {
        return roomNum;
    }

    public static void setRoomNum(int roomNum) {
        CurLiveInfo.roomNum = roomNum;
    }

    public static String getChatRoomId() {
        return chatRoomId;
    }

    public static void setChatRoomId(String chatRoomId) {
        CurLiveInfo.chatRoomId = chatRoomId;
    }

    public static void setMembers(int members) {
        CurLiveInfo.members = members;
    }

    public static void setAdmires(int admires) {
        CurLiveInfo.admires = admires;
    }

    public static int getCurrentRequestCount() {
        return currentRequestCount;
    }

    public static void setCurrentRequestCount(int currentRequestCount) {
        CurLiveInfo.currentRequestCount = currentRequestCount;
    }
}
