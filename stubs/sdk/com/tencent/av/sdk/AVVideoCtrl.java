// Stand-in for the Tencent AV SDK's AVVideoCtrl: the local camera (no camera device here, so getCamera() is null);
// turning it on or off in a room tells the room's listener which member has camera video, as the SDK does.
package com.tencent.av.sdk;

public class AVVideoCtrl {

    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;

    public abstract static class EnableCameraCompleteCallback {
        protected void onComplete(boolean enable, int result) {
        }
    }

    public abstract static class SwitchCameraCompleteCallback {
        protected void onComplete(int cameraId, int result) {
        }
    }

    private final AVContext context;
    private boolean cameraOn;
    private int cameraId = FRONT_CAMERA;

    AVVideoCtrl(AVContext context) {
        this.context = context;
    }

    /** Whether this device can apply the beauty filter. */
    public static boolean isEnableBeauty() {
        // Always true in this stub; the SDK answers by device.
        return true;
    }

    /**
     * Turns the camera on or off; returns 1201 outside a room. Otherwise the callback gets result 0, then the room's
     * listener gets onEndpointsUpdateInfo(HAS_CAMERA_VIDEO or NO_CAMERA_VIDEO, [this member]).
     */
    public int enableCamera(final int cameraId, final boolean enable, final EnableCameraCompleteCallback cb) {
        final AVRoomMulti room = context.getRoom();
        if (room == null) {
            return AVContext.AV_ERR_ROOM_NOT_EXIST;
        }
        this.cameraId = cameraId;
        final boolean changed = cameraOn != enable;
        cameraOn = enable;
        final String self = context.getIdentifier();
        AVContext.post(new Runnable() {
            public void run() {
                if (cb != null) {
                    cb.onComplete(enable, AVContext.AV_OK);
                }
                if (changed && context.getRoom() == room) {
                    room.getListener().onEndpointsUpdateInfo(enable ? AVRoomMulti.EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO
                            : AVRoomMulti.EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO, new String[] {self});
                }
            }
        });
        return AVContext.AV_OK;
    }

    /** Switches the open camera; the callback gets the camera now in use, or 1 if no camera is open. */
    public int switchCamera(final int cameraId, final SwitchCameraCompleteCallback cb) {
        final int result = cameraOn ? AVContext.AV_OK : 1;
        if (cameraOn) {
            this.cameraId = cameraId;
        }
        final int now = this.cameraId;
        AVContext.post(new Runnable() {
            public void run() {
                if (cb != null) {
                    cb.onComplete(now, result);
                }
            }
        });
        return result;
    }

    /** The android.hardware.Camera in use; null, as there is no camera device. */
    public Object getCamera() {
        return null;
    }

    /** Beauty filter strength, 0 (off) to 9. */
    public int inputBeautyParam(float param) {
        // The strength is ignored and no filter is applied here.
        return AVContext.AV_OK;
    }

    void reset() {
        cameraOn = false;
        cameraId = FRONT_CAMERA;
    }
}
