// Stand-in for the Tencent AV SDK's AVContext: the started AV session of one login and the room it is in (one
// member per process: this one). Answers go through the same callbacks as the SDK, posted to the main looper.
// Other phones' members that send camera video in a room (setCameraVideo) are told to a member entering it.
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AVContext {

    public static final int AV_OK = 0;
    public static final int AV_ERR_INVALID_ARGUMENT = 1004;
    public static final int AV_ERR_ALREADY_EXISTS = 1003;
    public static final int AV_ERR_CONTEXT_NOT_STARTED = 1101;
    public static final int AV_ERR_ROOM_NOT_EXIST = 1201;

    public static class StartParam {
        public int sdkAppId;
        public String accountType;
        public String appIdAt3rd;
        public String identifier;
        public String userSig;
    }

    /** Room (relation id) -> other phones' members sending camera video there, as the AV service knows them. */
    private static final Map<Integer, Set<String>> cameras = new HashMap<Integer, Set<String>>();

    private final AVVideoCtrl videoCtrl = new AVVideoCtrl(this);
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private StartParam startParam;
    private AVRoomMulti room;

    private AVContext() {
    }

    public static AVContext createInstance(Context context) {
        return new AVContext();
    }

    /** Another phone's member turns its camera video in a room on (its broadcast) or off. */
    public static void setCameraVideo(int relationId, String identifier, boolean on) {
        synchronized (cameras) {
            if (!cameras.containsKey(relationId)) {
                cameras.put(relationId, new LinkedHashSet<String>());
            }
            if (on) {
                cameras.get(relationId).add(identifier);
            } else {
                cameras.get(relationId).remove(identifier);
            }
        }
    }

    /** Starts the session of param.identifier; answers 0, or 1004 without an identifier. */
    public int start(StartParam param, final AVCallback cb) {
        // Only the identifier is checked; sdkAppId, accountType and userSig are not, where the
        // SDK's start authenticates with them.
        final int result = param == null || TextUtils.isEmpty(param.identifier) ? AV_ERR_INVALID_ARGUMENT : AV_OK;
        if (result == AV_OK) {
            startParam = param;
        }
        post(new Runnable() {
            public void run() {
                if (cb != null) {
                    cb.onComplete(result, result == AV_OK ? "" : "invalid argument");
                }
            }
        });
        return result;
    }

    /** Leaves the room, if any, and ends the session. */
    public int stop() {
        exitRoom();
        startParam = null;
        return AV_OK;
    }

    public void destroy() {
        stop();
    }

    /**
     * Enters the room param.relationId. Returns 1101 before start and 1003 when in a room already; otherwise 0, and
     * the listener gets onEnterRoomComplete, then onEndpointsUpdateInfo(HAS_CAMERA_VIDEO, the members already
     * sending camera video there) if any.
     */
    public int enterRoom(final AVRoomMulti.EventListener listener, AVRoomMulti.EnterRoomParam param) {
        if (startParam == null) {
            return AV_ERR_CONTEXT_NOT_STARTED;
        }
        if (room != null) {
            return AV_ERR_ALREADY_EXISTS;
        }
        if (listener == null || param == null) {
            return AV_ERR_INVALID_ARGUMENT;
        }
        room = new AVRoomMulti(listener, param);
        final String[] senders;
        synchronized (cameras) {
            Set<String> ids = cameras.get(param.relationId);
            senders = ids == null ? new String[0] : ids.toArray(new String[ids.size()]);
        }
        post(new Runnable() {
            public void run() {
                listener.onEnterRoomComplete(AV_OK, "");
                if (senders.length > 0) {
                    listener.onEndpointsUpdateInfo(AVRoomMulti.EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO, senders);
                }
            }
        });
        return AV_OK;
    }

    /** Leaves the room (camera off); returns 1201 when in none, otherwise 0 and the listener gets onExitRoomComplete. */
    public int exitRoom() {
        final AVRoomMulti r = room;
        if (r == null) {
            return AV_ERR_ROOM_NOT_EXIST;
        }
        room = null;
        videoCtrl.reset();
        post(new Runnable() {
            public void run() {
                r.getListener().onExitRoomComplete();
            }
        });
        return AV_OK;
    }

    /** The room entered, or null. */
    public AVRoomMulti getRoom() {
        return room;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    String getIdentifier() {
        return startParam == null ? null : startParam.identifier;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
