package com.norvifen.mseelive.module.stream.presenter.viewinterface;

import com.norvifen.mseelive.module.stream.entity.LiveInfoJson;

/**
 * Told of entering and leaving a live room (IM chat group and AV room) and of its members.
 */
public interface EnterQuiteRoomView {

    /** @param idStatus 1 host, 0 viewer */
    void EnterRoomComplete(int idStatus, boolean succ);

    /**
     * idStatus is as in EnterRoomComplete: 1 for the host, 0 for a viewer.
     */
    void QuitRoomComplete(int idStatus, boolean succ, LiveInfoJson liveinfo);

    /** Members who left the AV room. */
    void memberQuiteLive(String[] ids);

    /** Members who entered the AV room. */
    void memberJoinLive(String[] ids);

    /** Members whose camera video is received already. */
    void alreadyInLive(String[] ids);

    /** The chat group of the room was joined (or not). */
    void joinChatRoomComplete(boolean success);
}
