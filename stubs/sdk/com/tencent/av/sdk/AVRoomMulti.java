// Stand-in for the Tencent AV SDK's AVRoomMulti: a multi-member AV room, its event listener and enter parameters.
package com.tencent.av.sdk;

public class AVRoomMulti {

    public static final int EVENT_ID_ENDPOINT_ENTER = 1;
    public static final int EVENT_ID_ENDPOINT_EXIT = 2;
    public static final int EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO = 3;
    public static final int EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO = 4;

    /** Every right (the host's). */
    public static final long AUTH_BITS_DEFAULT = -1L;
    public static final long AUTH_BITS_JOIN_ROOM = 0x2L;
    public static final long AUTH_BITS_RECV_AUDIO = 0x8L;
    public static final long AUTH_BITS_RECV_CAMERA_VIDEO = 0x20L;

    public interface EventListener {

        void onEnterRoomComplete(int result, String errInfo);

        void onExitRoomComplete();

        void onRoomDisconnect(int reason, String errInfo);

        /** eventId: one of EVENT_ID_ENDPOINT_*; updateList: the members it concerns. */
        void onEndpointsUpdateInfo(int eventId, String[] updateList);

        void onSemiAutoRecvCameraVideo(String[] identifierList);
    }

    public static class EnterRoomParam {
        public final int relationId;

        /**
         * authBits, controlRole and autoCreateRoom are ignored here, so no right is checked on
         * entering; the SDK applies them.
         */
        public EnterRoomParam(int relationId, long authBits, String controlRole, boolean autoCreateRoom) {
            this.relationId = relationId;
        }
    }

    public abstract static class RequestViewListCompleteCallback {
        protected void onComplete(String[] identifierList, AVView[] viewList, int count, int result, String errInfo) {
        }
    }

    private final EventListener listener;
    private final EnterRoomParam param;

    AVRoomMulti(EventListener listener, EnterRoomParam param) {
        this.listener = listener;
        this.param = param;
    }

    /** The SDK's id of the room (here the app's room number). */
    public int getRoomId() {
        return param.relationId;
    }

    /** Asks to receive the videos of the members; answers result 0 through the callback. */
    public int requestViewList(final String[] identifierList, final AVView[] viewList, final int count,
            final RequestViewListCompleteCallback cb) {
        if (identifierList == null || viewList == null || count > identifierList.length || count > viewList.length) {
            return AVContext.AV_ERR_INVALID_ARGUMENT;
        }
        AVContext.post(new Runnable() {
            public void run() {
                if (cb != null) {
                    cb.onComplete(identifierList, viewList, count, AVContext.AV_OK, "");
                }
            }
        });
        return AVContext.AV_OK;
    }

    EventListener getListener() {
        return listener;
    }
}
