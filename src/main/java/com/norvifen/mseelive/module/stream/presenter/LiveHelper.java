/*
 * Runs one live room session and reports results to a LiveView. The host's camera and microphone
 * are turned on by openCameraAndMic, and switchCamera and toggleFlashLight then keep
 * mIsFrontCamera and mFlashLightOn in step with the device. Chat works only after initTIMListener
 * has set the group conversation, and perpareQuitRoom ends it. The push and record requests build
 * their room description through roomInfo, which caches the AV room id in mPushRoomId. The channel
 * id stored by a successful startPush is the one stopPush stops.
 */
package com.norvifen.mseelive.module.stream.presenter;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;

import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.entity.CurLiveInfo;
import com.norvifen.mseelive.module.stream.presenter.viewinterface.LiveView;
import com.norvifen.mseelive.module.stream.utils.SxbLog;
import com.norvifen.mseelive.utils.ToastUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.av.TIMAvManager;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.av.sdk.AVView;

import java.util.ArrayList;
import java.util.List;

/**
 * Inside a live room: the host's camera and microphone, members' videos, the chat group's text
 * messages, and the host's push (RTMP/FLV) and recording.
 */
public class LiveHelper {

    private static final String TAG = LiveHelper.class.getSimpleName();

    /** LiveCallBack type of toggleFlashLight; obj is a Boolean, the torch now on **/
    public static final int TYPE_FLASH_LIGHT = 1;

    /**
     * A general result callback: the type value tells the receiver how to read obj.
     */
    public interface LiveCallBack {
        void callBack(int type, Object obj);
    }

    private Context mContext;

    private LiveView mLiveView;

    /**
     * Stays null until initTIMListener runs; sendMessage reports a failure while it is null.
     */
    private TIMConversation mGroupTalkConversation;

    /**
     * Starts true to match the front camera that openCameraAndMic opens. It changes only in
     * successful completion callbacks, so between a request and its callback it still describes
     * the old camera.
     */
    private boolean mIsFrontCamera = true;

    /**
     * Holds the torch state this class last set. A successful camera switch resets it to false, so
     * the next toggle asks for TORCH.
     */
    private boolean mFlashLightOn = false;

    /** 推流的AV房间ID **/
    private int mPushRoomId;

    /** 推流频道ID **/
    private long mStreamChannelId;

    public LiveHelper(Context context, LiveView liveView) {
        mContext = context;
        mLiveView = liveView;
    }

    /**
     * A single listener instance, so removeMessageListener in perpareQuitRoom removes the same
     * object that initTIMListener added. Every new message list is passed to the view as it
     * arrives, without filtering by group.
     */
    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            mLiveView.onNewMessage(list);
            return false;
        }
    };

    /**
     * 打开前置摄像头和麦克风(主播)
     */
    public void openCameraAndMic() {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        // With no AV context the call does nothing and the view is not told.
        if (avContext == null) {
            return;
        }
        // ret is only the status of the request; the camera state is set from result in
        // onComplete, where only 0 marks the front camera as open.
        int ret = avContext.getVideoCtrl().enableCamera(AVVideoCtrl.FRONT_CAMERA, true,
                new AVVideoCtrl.EnableCameraCompleteCallback() {
                    @Override
                    protected void onComplete(boolean enable, int result) {
                        SxbLog.i(TAG, "enableCamera " + enable + " result:" + result);
                        if (result == 0) {
                            mIsFrontCamera = true;
                        }
                    }
                });
        if (ret != 0) {
            SxbLog.e(TAG, "enableCamera failed:" + ret);
        }
        // The microphone is enabled whatever the camera request returned.
        avContext.getAudioCtrl().enableMic(true);
    }

    public void switchCamera() {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        if (avContext == null) {
            return;
        }
        // Picks the other camera: for example, while the front camera is in use the request is for
        // BACK_CAMERA.
        int target = mIsFrontCamera ? AVVideoCtrl.BACK_CAMERA : AVVideoCtrl.FRONT_CAMERA;
        avContext.getVideoCtrl().switchCamera(target, new AVVideoCtrl.SwitchCameraCompleteCallback() {
            @Override
            protected void onComplete(int cameraId, int result) {
                if (result == 0) {
                    // The flag comes from the cameraId the callback reports, not from target.
                    // fixCamera then mirrors the local view only for the front camera.
                    mIsFrontCamera = cameraId == AVVideoCtrl.FRONT_CAMERA;
                    mFlashLightOn = false;
                    fixCamera();
                }
            }
        });
    }

    /** 推流的AV房间ID and 推流频道ID, once startPush has succeeded (kept to stop the push after a crash) **/
    public int getPushRoomId() {
        return mPushRoomId;
    }

    public long getStreamChannelId() {
        return mStreamChannelId;
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    /**
     * 开关闪光灯(后置摄像头); 回调告知闪光灯是否打开
     */
    public void toggleFlashLight(LiveCallBack callBack) {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        // getCamera returns an Object, and the instanceof check below also covers null, so a
        // missing context or camera takes the else branch.
        Object cam = avContext == null ? null : avContext.getVideoCtrl().getCamera();
        if (cam instanceof Camera) {
            Camera camera = (Camera) cam;
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                // Example: with the flag false, on becomes true and the mode is TORCH. The flag is
                // written only after setParameters returns, so it stays unchanged if that call
                // throws.
                boolean on = !mFlashLightOn;
                params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                mFlashLightOn = on;
            }
        } else {
            // 没有可用的摄像头: 闪光灯关闭
            mFlashLightOn = false;
        }
        if (callBack != null) {
            // The callback receives the resulting state: false when there is no camera, and the
            // unchanged state when getParameters gave null.
            callBack.callBack(TYPE_FLASH_LIGHT, mFlashLightOn);
        }
    }

    /**
     * 本地画面: 前置摄像头镜像显示
     */
    public void fixCamera() {
        QavsdkControl.getInstance().setMirror(mIsFrontCamera);
    }

    /**
     * 请求成员的视频画面, 成功后逐个 showVideoView(false, id)
     */
    public void RequestViewList(ArrayList<String> ids) {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        AVRoomMulti room = avContext == null ? null : avContext.getRoom();
        // With no room, or a null or empty id list, nothing is requested and no video view is
        // shown.
        if (room == null || ids == null || ids.isEmpty()) {
            return;
        }
        // views is a parallel array with one camera-source, big-size request per id, in the same
        // order as idArray.
        String[] idArray = ids.toArray(new String[ids.size()]);
        AVView[] views = new AVView[idArray.length];
        for (int i = 0; i < views.length; i++) {
            views[i] = new AVView();
            views[i].videoSrcType = AVView.VIDEO_SRC_TYPE_CAMERA;
            views[i].viewSizeType = AVView.VIEW_SIZE_TYPE_BIG;
        }
        int ret = room.requestViewList(idArray, views, idArray.length, new AVRoomMulti.RequestViewListCompleteCallback() {
            @Override
            protected void onComplete(String[] identifierList, AVView[] viewList, int count, int result, String errInfo) {
                if (result != 0) {
                    SxbLog.e(TAG, "requestViewList failed:" + result + " " + errInfo);
                    return;
                }
                // Loops over the count and ids the SDK returned, which may differ from the ids
                // that were requested.
                for (int i = 0; i < count; i++) {
                    mLiveView.showVideoView(false, identifierList[i]);
                }
            }
        });
        if (ret != 0) {
            SxbLog.e(TAG, "requestViewList failed:" + ret);
        }
    }

    /**
     * 接收聊天室消息
     */
    public void initTIMListener(String groupId) {
        // The conversation is tied to groupId, but the message listener is registered globally
        // with the IM manager.
        mGroupTalkConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    /**
     * 发送聊天室文本消息; 成功 refreshText(msg), 失败 refreshText(null)
     */
    public void sendMessage(String text) {
        if (mGroupTalkConversation == null) {
            mLiveView.refreshText(null);
            return;
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        // A non-zero result means the text element was not added, and the failure is reported in
        // the same way as a failed send.
        if (msg.addElement(elem) != 0) {
            mLiveView.refreshText(null);
            return;
        }
        mGroupTalkConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "send message failed:" + code + " " + desc);
                mLiveView.refreshText(null);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                mLiveView.refreshText(timMessage);
            }
        });
    }

    /**
     * 准备退出房间: 不再接收消息
     */
    public void perpareQuitRoom() {
        // readyToQuit is called at once; it does not wait for anything else to stop.
        TIMManager.getInstance().removeMessageListener(msgListener);
        mLiveView.readyToQuit();
    }

    /**
     * 开始推流(主播); 成功 pushSuccess(rtmp, flv)
     */
    public void startPush(int roomId) {
        // roomInfo runs first and may update mPushRoomId before the request is sent.
        TIMAvManager.RoomInfo roomInfo = roomInfo(roomId);
        TIMAvManager.StreamParam param = TIMAvManager.getInstance().new StreamParam();
        String title = CurLiveInfo.getTitle();
        // An empty or null title gives a default name: for example, room 1234 is named
        // "live_1234".
        param.setChannelName(TextUtils.isEmpty(title) ? "live_" + roomId : title);
        // Both RTMP and FLV are requested, and onSuccess picks each URL out by its encode value.
        param.addEncode(TIMAvManager.StreamEncode.RTMP);
        param.addEncode(TIMAvManager.StreamEncode.FLV);
        TIMAvManager.getInstance().requestMultiVideoStreamerStart(roomInfo, param,
                new TIMValueCallBack<TIMAvManager.StreamRes>() {
                    @Override
                    public void onError(int code, String desc) {
                        SxbLog.e(TAG, "startPush failed:" + code + " " + desc);
                        // On failure only a toast is shown; the view is not told.
                        ToastUtils.ToastS("推流失败，请重试");
                    }

                    @Override
                    public void onSuccess(TIMAvManager.StreamRes res) {
                        // Stored so that stopPush and getStreamChannelId can use the channel
                        // later.
                        mStreamChannelId = res.getChnlId();
                        // Both URLs start as "", so pushSuccess receives "" for any encoding
                        // missing from the result. If an encoding appears twice, the later URL
                        // wins.
                        String rtmpUrl = "";
                        String flvUrl = "";
                        for (TIMAvManager.LiveUrl url : res.getUrls()) {
                            if (url.getEncode() == TIMAvManager.StreamEncode.RTMP.getValue()) {
                                rtmpUrl = url.getUrl();
                            } else if (url.getEncode() == TIMAvManager.StreamEncode.FLV.getValue()) {
                                flvUrl = url.getUrl();
                            }
                        }
                        SxbLog.i(TAG, "startPush succ channel:" + mStreamChannelId + " " + rtmpUrl + " " + flvUrl);
                        mLiveView.pushSuccess(rtmpUrl, flvUrl);
                    }
                });
    }

    /**
     * 停止推流
     */
    public void stopPush(int roomId) {
        // Only the one channel stored by the last successful startPush is asked to stop.
        List<Long> channels = new ArrayList<Long>();
        channels.add(mStreamChannelId);
        TIMAvManager.getInstance().requestMultiVideoStreamerStop(roomInfo(roomId), channels, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // A failed stop is only logged, and the view is not told.
                SxbLog.e(TAG, "stopPush failed:" + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                mLiveView.stopPushSuccess();
            }
        });
    }

    /**
     * 开始录制(主播)
     */
    public void startRecord(int roomId) {
        TIMAvManager.RecordParam param = TIMAvManager.getInstance().new RecordParam();
        // The file name comes from the current live id: for example, live id 88 gives "live_88".
        param.setFilename("live_" + CurLiveInfo.getLiveId());
        TIMAvManager.getInstance().requestMultiVideoRecorderStart(roomInfo(roomId), param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // A failed start is only logged, and recordSuccess is not called.
                SxbLog.e(TAG, "startRecord failed:" + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                mLiveView.recordSuccess();
            }
        });
    }

    /**
     * 停止录制; 成功或失败都 stopRecordComplete(录像文件id, 逗号分隔)
     */
    public void stopRecord(int roomId) {
        TIMAvManager.getInstance().requestMultiVideoRecorderStop(roomInfo(roomId), new TIMValueCallBack<List<String>>() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "stopRecord failed:" + code + " " + desc);
                mLiveView.stopRecordComplete("", false);
            }

            @Override
            public void onSuccess(List<String> files) {
                // The file ids are joined with commas: for example, ["a","b"] gives "a,b", and an
                // empty list gives "".
                mLiveView.stopRecordComplete(TextUtils.join(",", files), true);
            }
        });
    }

    /**
     * The AV room id is chosen in this order: the current AV room's id (which is also cached),
     * then the id cached earlier, then roomId when nothing is cached (0). Example: if the room is
     * gone and 5 was cached, 5 is still used. The relation id is always the roomId passed in.
     */
    private TIMAvManager.RoomInfo roomInfo(int roomId) {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        AVRoomMulti room = avContext == null ? null : avContext.getRoom();
        if (room != null) {
            mPushRoomId = room.getRoomId();
        } else if (mPushRoomId == 0) {
            mPushRoomId = roomId;
        }
        TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
        roomInfo.setRoomId(mPushRoomId);
        roomInfo.setRelationId(roomId);
        return roomInfo;
    }
}
