/*
 * Shows a user's profile card centred in a popup and forwards the chosen action to an
 * OnclickOperListener. The constructor sets button visibility from flag and fills in any UserInfo
 * given. It then asks MyApi for fresh data with mHandler as the reply target, and a successful
 * reply replaces mInfo and redraws the card. onClick hands mInfo to the listener, so every action
 * except close waits until mInfo is non-null.
 */
package com.norvifen.mseelive.module.stream.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.http.StatusCode;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.stream.adapter.OnclickOperListener;
import com.norvifen.mseelive.utils.LevelUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 直播间里的用户资料卡。打开时向服务端(80000)取该用户的资料(含是否已关注)。
 * flag: 0 观众看主播, 1 主播看他人, 2 观众看观众, 3 看自己。
 * 操作(主页/关注/@/举报/禁言)连同该用户的 UserInfo 交给 OnclickOperListener, 资料到达前操作不可用
 */
public class StreamMemberProfilePop implements View.OnClickListener {

    /**
     * Viewer looking at the host: only this flag shows the report button.
     */
    public static final int FLAG_WATCH_HOST = 0;
    /**
     * Host looking at someone else: only this flag shows the silence button.
     */
    public static final int FLAG_HOST_WATCH_OTHER = 1;
    /**
     * Own card: follow and @ are hidden, and so are report and silence; flag 2 has no constant and
     * shows follow and @ only.
     */
    public static final int FLAG_SELF = 3;

    private Context mContext;

    /**
     * Uuid that was asked for, also written into a reply whose uuid is empty.
     */
    private String mUuid;

    /**
     * Latest data: the constructor's info, replaced by each successful reply; while null, every
     * action but close is blocked.
     */
    private UserInfo mInfo;

    private int mFlag;

    private PopupWindow mPopup;

    private View mContentView;

    private OnclickOperListener mListener;

    public StreamMemberProfilePop(Context context, String uuid, UserInfo info, int flag) {
        mContext = context;
        mUuid = uuid;
        mInfo = info;
        mFlag = flag;
        mContentView = LayoutInflater.from(context).inflate(R.layout.popup_live_member_profile, null);
        mPopup = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(0));
        mPopup.setFocusable(true);
        mPopup.setOutsideTouchable(true);
        mPopup.setAnimationStyle(R.style.PopupAnimation);
        initView();
        // What the caller already has is shown at once; with nothing, the nickname is cleared
        // until the reply arrives.
        if (mInfo != null) {
            setView(mInfo);
        } else {
            ((TextView) mContentView.findViewById(R.id.popup_member_nickname)).setText("");
        }
        // Always refetched, even when info was given, so the follow state comes from the server;
        // mHandler is already set because field initializers run before this body.
        new MyApi().getUserInfo(mHandler, uuid);
    }

    private void initView() {
        // Every button shares this class's onClick, which tells them apart by id.
        int[] ids = {R.id.popup_member_homepage, R.id.popup_member_subscribe, R.id.popup_member_at,
                R.id.popup_member_report, R.id.popup_member_silence, R.id.popup_member_close};
        for (int id : ids) {
            mContentView.findViewById(id).setOnClickListener(this);
        }
        boolean self = mFlag == FLAG_SELF;
        mContentView.findViewById(R.id.popup_member_subscribe).setVisibility(self ? View.GONE : View.VISIBLE);
        mContentView.findViewById(R.id.popup_member_at).setVisibility(self ? View.GONE : View.VISIBLE);
        mContentView.findViewById(R.id.popup_member_report).setVisibility(mFlag == FLAG_WATCH_HOST ? View.VISIBLE : View.GONE);
        mContentView.findViewById(R.id.popup_member_silence).setVisibility(mFlag == FLAG_HOST_WATCH_OTHER ? View.VISIBLE : View.GONE);
    }

    private void setView(UserInfo info) {
        ((TextView) mContentView.findViewById(R.id.popup_member_nickname)).setText(info.getNickname());
        // A null or empty signature shows as blank; the counts below are clamped at 0, and only
        // getIsFollowed() == 1 labels the button as followed.
        String signature = info.getSignature();
        ((TextView) mContentView.findViewById(R.id.popup_member_signature)).setText(TextUtils.isEmpty(signature) ? "" : signature);
        ((TextView) mContentView.findViewById(R.id.popup_member_follow_num)).setText("关注 " + Math.max(0, info.getFollowNumber()));
        ((TextView) mContentView.findViewById(R.id.popup_member_fans_num)).setText("粉丝 " + Math.max(0, info.getFollowmeNummber()));
        ((TextView) mContentView.findViewById(R.id.popup_member_subscribe)).setText(info.getIsFollowed() == 1 ? "已关注" : "关注");
        // An empty avatar URL falls back to the default image.
        ImageView avatar = (ImageView) mContentView.findViewById(R.id.popup_member_avatar);
        if (!TextUtils.isEmpty(info.getAvatar())) {
            ImageLoader.getInstance().displayImage(info.getAvatar(), avatar);
        } else {
            avatar.setImageResource(R.drawable.live_stream_default_avatar);
        }
        setLevelIcon(R.id.popup_member_charm_level, LevelUtil.getCharmLevelDrawableRes(mContext, info.getGlevel()));
        setLevelIcon(R.id.popup_member_wealth_level, LevelUtil.getWealthLevelDrawableRes(mContext, info.getLevel()));
    }

    /**
     * Resource 0 hides the icon instead of showing an empty image.
     */
    private void setLevelIcon(int viewId, int res) {
        ImageView iv = (ImageView) mContentView.findViewById(viewId);
        if (res != 0) {
            iv.setImageResource(res);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * Reply handler for getUserInfo; anything but REQUEST_SUCCESS carrying a BaseResult is
     * ignored, and the current card stays as it is.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == StatusCode.REQUEST_SUCCESS && msg.obj instanceof BaseResult) {
                // The data is cast to UserInfo; null data is skipped.
                UserInfo info = (UserInfo) ((BaseResult) msg.obj).getData();
                if (info != null) {
                    // Filled in so actions carry the uuid that was asked for even when the reply
                    // omits it.
                    if (TextUtils.isEmpty(info.getUuid())) {
                        info.setUuid(mUuid);
                    }
                    mInfo = info;
                    setView(info);
                }
            }
        }
    };

    public void setOnclickOperListener(OnclickOperListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        if (!mPopup.isShowing()) {
            // Centred on screen.
            mPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close works even before any data arrives.
        if (id == R.id.popup_member_close) {
            dismiss();
            return;
        }
        // With no data yet or no listener, the tap does nothing and the card stays open.
        if (mInfo == null || mListener == null) {
            return;
        }
        OnclickOperListener.OperType type;
        if (id == R.id.popup_member_homepage) {
            type = OnclickOperListener.OperType.ToPersonalPage;
        } else if (id == R.id.popup_member_subscribe) {
            type = OnclickOperListener.OperType.Subscribe;
        } else if (id == R.id.popup_member_at) {
            type = OnclickOperListener.OperType.At;
        } else if (id == R.id.popup_member_report) {
            type = OnclickOperListener.OperType.Report;
        } else if (id == R.id.popup_member_silence) {
            type = OnclickOperListener.OperType.Silence;
        } else {
            return;
        }
        // The card closes first, then the action is handed over with the latest mInfo.
        dismiss();
        mListener.onclickOper(type, mInfo);
    }
}
