package com.norvifen.mseelive.module.stream.presenter.viewinterface;

import com.tencent.TIMMessage;

import java.util.List;

/**
 * Told of what happens inside a live room: videos, chat, push and recording.
 */
public interface LiveView {

    /** A video to show: the local camera (isLocal) or a member's. */
    void showVideoView(boolean isLocal, String id);

    void showInviteDialog();

    void hideInviteDialog();

    /** The text message sent, or null when sending failed. */
    void refreshText(TIMMessage msg);

    void refreshThumbUp();

    void refreshUI(String id);

    boolean showInviteView(String id);

    void cancelInviteView(String id);

    void cancelMemberView(String id);

    void memberJoin(String id, String name);

    void memberQuit(String id, String name);

    /** The room's listeners are gone; the room can be left. */
    void readyToQuit();

    /**
     * Either URL is "" when the push response had none of that encoding.
     */
    void pushSuccess(String rtmpUrl, String flvUrl);

    /**
     * Called only when the stop succeeds; a failure is just logged.
     */
    void stopPushSuccess();

    /**
     * Called only when recording starts; a failure is just logged.
     */
    void recordSuccess();

    /** @param vids ids of the recorded files, comma separated ("" if none) */
    void stopRecordComplete(String vids, boolean success);

    /** New messages of the IM conversations. */
    void onNewMessage(List<TIMMessage> list);
}
