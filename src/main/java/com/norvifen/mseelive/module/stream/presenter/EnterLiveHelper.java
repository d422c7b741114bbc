/*
 * Runs the two-stage entry into the live room described by CurLiveInfo. First the IM group is
 * handled: the host creates it and a viewer applies to join. Only after that step succeeds is the
 * AV room entered. Results reach the EnterQuiteRoomView through EnterRoomComplete,
 * joinChatRoomComplete and QuitRoomComplete, mostly from asynchronous TIM and AV callbacks. The
 * room values are copied into fields by takeCurrentRoom, so later changes to CurLiveInfo do not
 * affect an entry or exit already in progress.
 */
package com.norvifen.mseelive.module.stream.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.entity.CurLiveInfo;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.module.stream.presenter.viewinterface.EnterQuiteRoomView;
import com.norvifen.mseelive.module.stream.utils.SxbLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Enters and leaves the live room of CurLiveInfo: its IM chat group (created by the host, joined
 * by viewers) and its AV room. Members opening their camera are broadcast as
 * ACTION_CAMERA_OPEN_IN_LIVE with the "ids" extra.
 */
public class EnterLiveHelper {

    private static final String TAG = EnterLiveHelper.class.getSimpleName();

    public static final String ACTION_CAMERA_OPEN_IN_LIVE = "com.tencent.qcloud.suixinbo.ACTION_CAMERA_OPEN_IN_LIVE";

    /** 群组ID已被使用(创建者可继续使用) **/
    private static final int ERR_GROUP_ID_USED = 10025;

    /** 已经是群成员 **/
    private static final int ERR_ALREADY_MEMBER = 10013;

    private Context mContext;

    private EnterQuiteRoomView mStepInOutView;

    /**
     * Taken from MySelfInfo: 1 makes this user the host (creates the group and enters with host
     * rights), and any other value is treated as a viewer.
     */
    private int mIdStatus;

    private String mChatRoomId;

    private int mRoomNum;

    public EnterLiveHelper(Context context, EnterQuiteRoomView view) {
        mContext = context;
        mStepInOutView = view;
    }

    /**
     * 进入房间: 主播创建聊天室, 观众加入聊天室; 然后进入AV房间
     */
    public void startEnterRoom() {
        // The role, group and room are snapshotted first because every later step and callback
        // reads these fields, not CurLiveInfo.
        takeCurrentRoom();
        if (mIdStatus == 1) {
            createIMChatRoom();
        } else {
            joinIMChatRoom();
        }
    }

    /**
     * 只加入聊天室(观看CDN直播流时)
     */
    public void joinIM(String chatRoomId) {
        takeCurrentRoom();
        mChatRoomId = chatRoomId;
        TIMGroupManager.getInstance().applyJoinGroup(chatRoomId, "join live", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "joinIM failed:" + code + " " + desc);
                // Error code 10013 means the user is already in the group, so it is reported as a
                // successful join.
                mStepInOutView.joinChatRoomComplete(code == ERR_ALREADY_MEMBER);
            }

            @Override
            public void onSuccess() {
                mStepInOutView.joinChatRoomComplete(true);
            }
        });
    }

    /**
     * 退出聊天室(观看CDN直播流时)
     */
    public void quiteIMChatRoom() {
        // Falls back to CurLiveInfo's group when no group was taken yet, so quitting works even
        // without a prior joinIM.
        String groupId = TextUtils.isEmpty(mChatRoomId) ? CurLiveInfo.getChatRoomId() : mChatRoomId;
        TIMGroupManager.getInstance().quitGroup(groupId, logCallBack("quitGroup " + groupId));
    }

    /**
     * 退出直播: 离开AV房间, 主播解散聊天室, 观众退出聊天室; 完成后 QuitRoomComplete
     */
    public void quitLive() {
        // When nothing was entered through this helper, the room is read now so the exit targets
        // the right group and role.
        if (TextUtils.isEmpty(mChatRoomId)) {
            takeCurrentRoom();
        }
        // The host deletes the group and a viewer only leaves it. Both results are only logged, so
        // a failure here does not stop the AV exit below.
        if (mIdStatus == 1) {
            TIMGroupManager.getInstance().deleteGroup(mChatRoomId, logCallBack("deleteGroup " + mChatRoomId));
        } else {
            TIMGroupManager.getInstance().quitGroup(mChatRoomId, logCallBack("quitGroup " + mChatRoomId));
        }
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        // When exitRoom returns 0, QuitRoomComplete arrives later through onExitRoomComplete. With
        // no context or a non-zero return no callback will come, so completion is reported here
        // directly as a success.
        if (avContext == null || avContext.exitRoom() != 0) {
            // 不在AV房间中: 已经退出
            mStepInOutView.QuitRoomComplete(mIdStatus, true, null);
        }
    }

    /**
     * 视频显示层
     */
    public void initAvUILayer(View view) {
        // Without an AVContext the view is never taken, so no ACTION_SURFACE_CREATED broadcast
        // will follow.
        if (QavsdkControl.getInstance().getAVContext() != null) {
            QavsdkControl.getInstance().initAvUILayer(mContext.getApplicationContext(), view);
        }
    }

    private void takeCurrentRoom() {
        mIdStatus = MySelfInfo.getInstance().getIdStatus();
        mChatRoomId = CurLiveInfo.getChatRoomId();
        mRoomNum = CurLiveInfo.getRoomNum();
    }

    private void createIMChatRoom() {
        // The group name falls back to the group id when the live has no title.
        String name = TextUtils.isEmpty(CurLiveInfo.getTitle()) ? mChatRoomId : CurLiveInfo.getTitle();
        TIMGroupManager.getInstance().createGroup("AVChatRoom", new ArrayList<String>(), name, mChatRoomId,
                new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int code, String desc) {
                        // Error code 10025 means the id is already used, which the creator may
                        // keep using, so the host goes on into the AV room as if creation had
                        // succeeded.
                        if (code == ERR_GROUP_ID_USED) {
                            enterAVRoom();
                        } else {
                            SxbLog.e(TAG, "createGroup failed:" + code + " " + desc);
                            mStepInOutView.EnterRoomComplete(mIdStatus, false);
                        }
                    }

                    @Override
                    public void onSuccess(String groupId) {
                        SxbLog.i(TAG, "createGroup succ " + groupId);
                        enterAVRoom();
                    }
                });
    }

    private void joinIMChatRoom() {
        TIMGroupManager.getInstance().applyJoinGroup(mChatRoomId, "join live", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // An existing member takes the success path, which reports the join and then
                // enters the AV room.
                if (code == ERR_ALREADY_MEMBER) {
                    onSuccess();
                    return;
                }
                SxbLog.e(TAG, "applyJoinGroup failed:" + code + " " + desc);
                mStepInOutView.joinChatRoomComplete(false);
                mStepInOutView.EnterRoomComplete(mIdStatus, false);
            }

            @Override
            public void onSuccess() {
                mStepInOutView.joinChatRoomComplete(true);
                enterAVRoom();
            }
        });
    }

    private void enterAVRoom() {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        if (avContext == null) {
            SxbLog.e(TAG, "enterAVRoom: no AVContext");
            mStepInOutView.EnterRoomComplete(mIdStatus, false);
            return;
        }
        // A room left open by an earlier screen is exited before entering, since the context holds
        // one room at a time.
        if (avContext.getRoom() != null) {
            // 上一个直播间没有退出(界面异常关闭): 先退出
            avContext.exitRoom();
        }
        boolean host = mIdStatus == 1;
        // The ternary binds looser than the bitwise OR, so the host gets the default bits and a
        // viewer gets join plus receive-audio plus receive-camera-video only, with no right to
        // send.
        long authBits = host ? AVRoomMulti.AUTH_BITS_DEFAULT : AVRoomMulti.AUTH_BITS_JOIN_ROOM
                | AVRoomMulti.AUTH_BITS_RECV_AUDIO | AVRoomMulti.AUTH_BITS_RECV_CAMERA_VIDEO;
        AVRoomMulti.EnterRoomParam param = new AVRoomMulti.EnterRoomParam(mRoomNum, authBits,
                host ? "LiveMaster" : "Guest", host);
        // A non-zero return fails at once; on 0 the outcome comes later through
        // onEnterRoomComplete.
        int ret = avContext.enterRoom(mRoomListener, param);
        if (ret != 0) {
            SxbLog.e(TAG, "enterRoom failed:" + ret);
            mStepInOutView.EnterRoomComplete(mIdStatus, false);
        }
    }

    private TIMCallBack logCallBack(final String what) {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.w(TAG, what + " failed:" + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, what + " succ");
            }
        };
    }

    /**
     * A field initializer, so the listener exists as soon as the constructor finishes and before
     * any enterRoom call can use it.
     */
    private AVRoomMulti.EventListener mRoomListener = new AVRoomMulti.EventListener() {

        @Override
        public void onEnterRoomComplete(int result, String errInfo) {
            SxbLog.i(TAG, "onEnterRoomComplete " + result + " " + errInfo);
            mStepInOutView.EnterRoomComplete(mIdStatus, result == 0);
        }

        @Override
        public void onExitRoomComplete() {
            SxbLog.i(TAG, "onExitRoomComplete");
            mStepInOutView.QuitRoomComplete(mIdStatus, true, null);
        }

        @Override
        public void onRoomDisconnect(int reason, String errInfo) {
            SxbLog.w(TAG, "onRoomDisconnect " + reason + " " + errInfo);
            // A disconnect is reported as an unclean quit (false), so the view can treat it
            // differently from a normal exit.
            mStepInOutView.QuitRoomComplete(mIdStatus, false, null);
        }

        @Override
        public void onEndpointsUpdateInfo(int eventId, String[] updateList) {
            switch (eventId) {
            case AVRoomMulti.EVENT_ID_ENDPOINT_ENTER:
                mStepInOutView.memberJoinLive(updateList);
                break;
            case AVRoomMulti.EVENT_ID_ENDPOINT_EXIT:
                mStepInOutView.memberQuiteLive(updateList);
                break;
            // Members who opened their camera are broadcast as a list of ids. Those who closed it
            // are removed directly from QavsdkControl's video members, which redraws the video
            // layer. Any other event id is ignored.
            case AVRoomMulti.EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO:
                Intent intent = new Intent(ACTION_CAMERA_OPEN_IN_LIVE);
                intent.putStringArrayListExtra("ids", new ArrayList<String>(Arrays.asList(updateList)));
                mContext.sendBroadcast(intent);
                break;
            case AVRoomMulti.EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO:
                for (String id : updateList) {
                    QavsdkControl.getInstance().setRemoteHasVideo(false, id, AVView.VIDEO_SRC_TYPE_CAMERA);
                }
                break;
            }
        }

        @Override
        public void onSemiAutoRecvCameraVideo(String[] identifierList) {
            mStepInOutView.alreadyInLive(identifierList);
        }
    };
}
