package com.norvifen.mseelive.module.stream.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.stream.activity.LiveStreamActivity;
import com.norvifen.mseelive.module.stream.activity.StreamReplayActivity;
import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.entity.CurLiveInfo;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.utils.ToastUtils;

/**
 * Opens a live room or a replay from a list.
 */
public class StreamUtil {

    /**
     * Opens the live room of the list entry when the AV context exists (otherwise a toast).
     * @param idStatus the user's role in the room: 1 host, 0 viewer
     */
    public static void toStreamActivity(Context context, LiveEntity live, int idStatus) {
        // Without an AV context, no room is opened and the current live info stays as it is.
        if (!QavsdkControl.getInstance().hasAVContext()) {
            ToastUtils.ToastS(R.string.stream_watch_error);
            return;
        }
        // An open room keeps the user's role and its live: its onNewIntent compares the tapped live with its own.
        if (!MseeLiveApplication.isInStreamRoom) {
            setCurrentLiveInfo(live, idStatus);
        }
        Intent intent = new Intent(context, LiveStreamActivity.class);
        intent.putExtra("live_id", live.getLiveId());
        // The host gets a broadcast screen, and every other idStatus gets a watch screen.
        intent.putExtra("stream_type", idStatus == 1 ? LiveStreamActivity.TYPE_BROADCAST : LiveStreamActivity.TYPE_WATCH);
        start(context, intent);
    }

    /**
     * Opens the replay of a live.
     */
    public static void toReplayActivity(Context context, String liveId) {
        Intent intent = new Intent(context, StreamReplayActivity.class);
        intent.putExtra("live_id", liveId);
        start(context, intent);
    }

    /**
     * Overwrites the role and all current live fields from the list entry.
     */
    private static void setCurrentLiveInfo(LiveEntity live, int idStatus) {
        MySelfInfo.getInstance().setIdStatus(idStatus);
        CurLiveInfo.setHostID(live.getUuid());
        CurLiveInfo.setLiveId(live.getLiveId());
        CurLiveInfo.setHostName(live.getNickname());
        CurLiveInfo.setHostAvatar(live.getAvatar());
        CurLiveInfo.setRoomNum(live.getRoomId());
        CurLiveInfo.setChatRoomId(live.getGroupId());
        // 把自己也算进去
        CurLiveInfo.setMembers(live.getOnlineMember() + 1);
    }

    private static void start(Context context, Intent intent) {
        // Starting from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
