package com.norvifen.mseelive.module.stream.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norvifen.mseelive.module.stream.utils.SxbLog;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the AV SDK for the app: the AVContext started after the IM login, and the video layer of
 * the open room (the GLRootView, which members' videos it shows, mirrored or not). Tells the room
 * screen ACTION_SURFACE_CREATED once the video surface is on screen.
 */
public class QavsdkControl {

    private static final String TAG = QavsdkControl.class.getSimpleName();

    public static final String ACTION_SURFACE_CREATED = "com.tencent.qcloud.suixinbo.ACTION_SURFACE_CREATED";

    /**
     * Created eagerly, so getInstance never returns null. initQavsdk must still run before
     * startContext, or startContext logs and returns.
     */
    private static QavsdkControl instance = new QavsdkControl();

    private Context mContext;

    private AVContext mAVContext;

    private int mAppId;

    private String mAccountType;

    private String mIdentifier;

    private String mUserSig;

    /** 视频显示层 **/
    private View mAvUILayer;

    private View.OnAttachStateChangeListener mAttachListener;

    private String mSelfId;

    /** 有视频的成员: id -> 视频源类型 **/
    private final Map<String, Integer> mVideoMembers = new LinkedHashMap<String, Integer>();

    private boolean mMirror = true;

    private QavsdkControl() {
    }

    public static QavsdkControl getInstance() {
        return instance;
    }

    public static void initQavsdk(Context context) {
        // Keeps the application context so the singleton holds no Activity. If
        // getApplicationContext returns null, it falls back to the given context.
        instance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * These values are read only by startContext. Changing them while a context exists has no
     * effect until stopContext and a new start.
     */
    public void setAvConfig(int appId, String accountType, String identifier, String userSig) {
        mAppId = appId;
        mAccountType = accountType;
        mIdentifier = identifier;
        mUserSig = userSig;
    }

    /**
     * Creates and starts the AVContext of the configured account (after the IM login). It is
     * dropped again if starting fails.
     */
    public void startContext() {
        // There is at most one AVContext. A second call does nothing, even while the first start
        // is still pending.
        if (mAVContext != null) {
            return;
        }
        if (mContext == null) {
            SxbLog.e(TAG, "startContext: initQavsdk was not called");
            return;
        }
        AVContext.StartParam param = new AVContext.StartParam();
        param.sdkAppId = mAppId;
        param.accountType = mAccountType;
        // The app id also goes in as a decimal string. For example, 1400 becomes "1400".
        param.appIdAt3rd = String.valueOf(mAppId);
        param.identifier = mIdentifier;
        param.userSig = mUserSig;
        final AVContext context = AVContext.createInstance(mContext);
        // Set before start() returns, so hasAVContext is already true while the start is pending.
        mAVContext = context;
        context.start(param, new AVCallback() {
            @Override
            public void onComplete(int result, String errInfo) {
                SxbLog.i(TAG, "startContext result:" + result + " " + errInfo);
                // Drops the context only if it is still the current one. After stopContext has
                // destroyed it, a late failure does not destroy it a second time.
                if (result != 0 && mAVContext == context) {
                    context.destroy();
                    mAVContext = null;
                }
            }
        });
    }

    /** Leaves any room and ends the AVContext. */
    public void stopContext() {
        if (mAVContext != null) {
            mAVContext.stop();
            mAVContext.destroy();
            mAVContext = null;
        }
        // Runs even when there is no context, so the member list and self id are always cleared.
        clearVideoMembers();
    }

    public boolean hasAVContext() {
        return mAVContext != null;
    }

    public AVContext getAVContext() {
        return mAVContext;
    }

    /**
     * Takes the room screen's video surface; ACTION_SURFACE_CREATED is sent once it is attached to
     * the window (at once if it is already).
     */
    public void initAvUILayer(Context context, View view) {
        // Detaches the listener of any earlier surface first, so an old view can no longer trigger
        // ACTION_SURFACE_CREATED.
        onDestroy();
        mAvUILayer = view;
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A window token means the view is already attached.
        if (view.getWindowToken() != null) {
            sendSurfaceCreated(appContext);
        } else {
            mAttachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Fires once: the listener removes itself on the first attach.
                    v.removeOnAttachStateChangeListener(this);
                    mAttachListener = null;
                    sendSurfaceCreated(appContext);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            };
            view.addOnAttachStateChangeListener(mAttachListener);
        }
    }

    private void sendSurfaceCreated(final Context context) {
        // Posted to the main looper, so the broadcast goes out after the current main-thread work,
        // whatever thread called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent(ACTION_SURFACE_CREATED));
            }
        });
    }

    public void onResume() {
        // Only a GLRootView is resumed or paused. Any other view is left alone.
        if (mAvUILayer instanceof GLRootView) {
            ((GLRootView) mAvUILayer).onResume();
        }
    }

    public void onPause() {
        if (mAvUILayer instanceof GLRootView) {
            ((GLRootView) mAvUILayer).onPause();
        }
    }

    /** Lets go of the video surface. */
    public void onDestroy() {
        if (mAvUILayer != null && mAttachListener != null) {
            mAvUILayer.removeOnAttachStateChangeListener(mAttachListener);
        }
        mAttachListener = null;
        mAvUILayer = null;
    }

    public void clearVideoMembers() {
        mVideoMembers.clear();
        // The self id is reset along with the video members.
        mSelfId = null;
        refreshUILayer();
    }

    public void setSelfId(String id) {
        mSelfId = id;
    }

    /** Shows (or stops showing) the local camera video of the member id. */
    public void setLocalHasVideo(boolean hasVideo, String id) {
        setRemoteHasVideo(hasVideo, id, AVView.VIDEO_SRC_TYPE_CAMERA);
    }

    /** Shows (or stops showing) the video of the member id from the given source (1 camera). */
    public void setRemoteHasVideo(boolean hasVideo, String id, int videoSrcType) {
        // A null id is ignored and does not trigger a redraw.
        if (id == null) {
            return;
        }
        if (hasVideo) {
            // Putting an id again replaces its source type. The LinkedHashMap keeps that id in its
            // first insertion position.
            mVideoMembers.put(id, videoSrcType);
        } else {
            mVideoMembers.remove(id);
        }
        refreshUILayer();
    }

    /** Whether the local video is shown mirrored (front camera). */
    public void setMirror(boolean mirror) {
        mMirror = mirror;
        refreshUILayer();
    }

    /**
     * Does nothing when no surface is held.
     */
    private void refreshUILayer() {
        if (mAvUILayer != null) {
            mAvUILayer.invalidate();
        }
    }
}
