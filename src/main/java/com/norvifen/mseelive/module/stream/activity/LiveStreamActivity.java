/*
 * Runs one live-stream room screen, either watching a stream or broadcasting one, as chosen by the
 * "stream_type" intent extra. onCreate builds the helpers and views, and getData asks StreamApi
 * for the room detail. handleDetail then stores the room state, opens the WebSocket and either
 * plays the stream url, enters the AV room, or goes straight to the end page. Socket events,
 * player events, IM messages and API replies reach the views through mHandler, mPlayerHandler and
 * getDataForView, which update the chat list, member grid, hearts, diamond count and two
 * gift-animation lanes. A viewer leaves through memberQuitRoom and the host through
 * onHostConfirmQuit, whose stop-record callback reports the stream end before the end page opens.
 */
package com.norvifen.mseelive.module.stream.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.StreamRecordManager;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.emoj.emoji.Emojicon;
import com.norvifen.mseelive.module.emoj.emoji.People;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.hostpage.activity.HostPageActivity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.stream.adapter.ChatMessageAdapter;
import com.norvifen.mseelive.module.stream.adapter.EmojisPagerAdapter;
import com.norvifen.mseelive.module.stream.adapter.GiftAnimatorListener;
import com.norvifen.mseelive.module.stream.adapter.LiveMemberListAdapter;
import com.norvifen.mseelive.module.stream.adapter.OnclickOperListener;
import com.norvifen.mseelive.module.stream.adapter.StreamPagerAdapter;
import com.norvifen.mseelive.module.stream.api.FollowApi;
import com.norvifen.mseelive.module.stream.api.StreamApi;
import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.entity.CurLiveInfo;
import com.norvifen.mseelive.module.stream.entity.IMMessage;
import com.norvifen.mseelive.module.stream.entity.LiveInfoJson;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.module.stream.entity.Present;
import com.norvifen.mseelive.module.stream.entity.SendGiftResult;
import com.norvifen.mseelive.module.stream.entity.ShareDocument;
import com.norvifen.mseelive.module.stream.entity.StreamEndEntity;
import com.norvifen.mseelive.module.stream.entity.StreamRecord;
import com.norvifen.mseelive.module.stream.presenter.EnterLiveHelper;
import com.norvifen.mseelive.module.stream.presenter.LiveHelper;
import com.norvifen.mseelive.module.stream.presenter.viewinterface.EnterQuiteRoomView;
import com.norvifen.mseelive.module.stream.presenter.viewinterface.LiveView;
import com.norvifen.mseelive.module.stream.utils.SxbLog;
import com.norvifen.mseelive.module.stream.view.EmojGridView;
import com.norvifen.mseelive.module.stream.view.GiftEffectManager;
import com.norvifen.mseelive.module.stream.view.GivePresentPopup;
import com.norvifen.mseelive.module.stream.view.PeriscopeLayout;
import com.norvifen.mseelive.module.stream.view.StreamDonationPop;
import com.norvifen.mseelive.module.stream.view.StreamMemberProfilePop;
import com.norvifen.mseelive.module.stream.websocket.WSSystem;
import com.norvifen.mseelive.module.stream.websocket.WebSocketManager;
import com.norvifen.mseelive.module.stream.websocket.message.BaseWSBody;
import com.norvifen.mseelive.module.stream.websocket.message.BaseWSListBody;
import com.norvifen.mseelive.module.stream.websocket.message.WSBlackMember;
import com.norvifen.mseelive.module.stream.websocket.message.WSClickLight;
import com.norvifen.mseelive.module.stream.websocket.message.WSMember;
import com.norvifen.mseelive.module.stream.websocket.message.WSMessage;
import com.norvifen.mseelive.module.stream.websocket.message.WSPresent;
import com.norvifen.mseelive.utils.GBlurPic;
import com.norvifen.mseelive.utils.ImageUtil;
import com.norvifen.mseelive.utils.L;
import com.norvifen.mseelive.utils.ShareDocumentUtil;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;
import com.norvifen.mseelive.view.DialogOkCancel;
import com.norvifen.mseelive.view.ShareDialog;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.sdk.AVVideoCtrl;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tv.garvoza.live.media.LivePlayer;

/**
 * 直播间:观看与主播直播<br>
 * WebSocket接入：<br>
 * 成员进出,赠送礼物,禁言,点赞,关注,分享,系统消息<br>
 */
public class LiveStreamActivity extends BaseActivity implements	EnterQuiteRoomView, LiveView {
    
	private static final String TAG = LiveStreamActivity.class.getSimpleName();

    /**
     * Value of the "stream_type" extra for a viewer; it is also the default when the extra is
     * missing, so an intent without it opens the room for watching.
     */
    public static final int TYPE_WATCH = 1;

    /**
     * Broadcasting mode: getData shows the host controls and the host's own avatar, the title is
     * read from "live_title", and initStream creates a StreamRecord.
     */
    public static final int TYPE_BROADCAST = 2;

    /**
     * The constants from here to HANDLE_NEW_PRESENT_ANIMATION are what codes for mHandler; a code
     * does something only if it appears in the switch of mHandler.handleMessage.
     */
    private static final int REFRESH_CHAT = 256;

    private static final int UPDAT_WALL_TIME_TIMER_TASK = 257;

    private static final int REMOVE_CHAT_ITEM_TIMER_TASK = 258;

    private static final int UPDAT_MEMBER = 259;

    private static final int MEMBER_EXIT_COMPLETE = 260;
    
    private static final int CLOSE_VIDEO = 261;
    
    private static final int START_RECORD = 262;
    
	private static final int IM_HOST_LEAVE = 263;
    
	private static final int GET_ROOM_INFO = 264;
    
	private static final int REFRESH_PRAISE = 265;
    
	private static final int HIDE_INPUT_LAYOUT = 266;
	
	private static final int ADD_HEART = 267;
	
	private static final int NEW_MSG_COME = 268;
	
	private static final int NEW_HEART_COME = 269;
	
	private static final int ROOM_MEMBER_CHANGED = 270;
    
    /** 钻石数量发生变化 **/
    private static final int DIAMOND_COUNT_CHANGED = 271;
    
    /** 主播主动关闭直播间 **/
	private static final int CLOSE_STREAM = 272;
	
	/** 退出直播间 **/
	private static final int EXIT_ROOM = 273;
	
	private static final int NEW_PRESENT_COME = 274;
	
	private static final int HANDLE_NEW_PRESENT_ANIMATION = 275;
    
    /**
     * Beauty level passed to inputBeautyParam when beautify is on; enableBeautify sends 0 to turn
     * it off again.
     */
    private static final int BEAUTY_PARAM = 8;
	
	/**
	 * Set when the force-offline broadcast arrives; handleEndResult then logs out instead of
	 * showing the end page.
	 */
	private boolean isForceOffline = false;
	
	/** 是否使用第三方直播CDN **/
	private boolean mUseNodeMedia = true;
	
	/**
	 * Whether beautify is on; it starts false and becomes true in showVideoView only when
	 * AVVideoCtrl reports beauty support.
	 */
	private boolean mEnableBeautify = false;
	
	/**
	 * Whether the viewer follows the host; read from the detail reply, updated by
	 * handleFollowResult and passed on to the end page.
	 */
	private boolean hasSubscribeHost = false;
	
    /** 表情是否显示 **/
	private boolean hasEmotionShow = false;
	
    /** 表情的点集合 **/
	private List<ImageView> dots = new ArrayList<ImageView>();
	
	/**
	 * Top overlay that the keyboard listener hides while the keyboard or the emoji panel takes up
	 * space.
	 */
	private LinearLayout llTopLayout;
	
	private LinearLayout llHeader;
	
	@ViewInject(id = R.id.live_stream_surface, click = "onClick")
	private SurfaceView mSurfaceView;
	
	@ViewInject(id = R.id.av_video_glview, click = "onClick")
	private GLRootView mAVView;
	
	@ViewInject(id = R.id.live_stream_ib_stop, click = "onClick")
	private ImageButton ibStop;
    
    /**
     * Diamond counter in the header; it gets its click listener only in handleDetail, so tapping
     * it before the room detail arrives does nothing.
     */
    private LinearLayout llDimondCount;
    
    /**
     * Heart area; addHeart is called on it once per incoming heart, and tapping it closes the
     * input and sends a like.
     */
    private PeriscopeLayout funLayout;
    
    /** 系统消息 **/
    private TextView mSystemMsg;
    
    /** 消息列表 **/
    private ListView mMsgListView;
    
    /**
     * Row of audience avatars whose width and column count setMemberGridSize recomputes each time
     * mMembers changes.
     */
    private GridView memberGridView;
    
    private ImageView hostHeader;
    
    private TextView mAudienceNum;
    
    private TextView mDiamondNum;
    
    private ImageButton ibSubscribe;
    
    private ImageButton ibSwitch;
    
    private ImageButton ibBeauty;
    
    /** 闪光灯开关 **/
    private ImageButton ibTorch;
    
    private ImageButton ibShare;
    
    /** 礼物按钮 **/
    private ImageButton ibGift;
    
    /** 输入框显示按钮 **/
    private ImageButton ibInput;
    
    /** 点击显示表情显示按钮 **/
    private ImageButton ibEmotion;
    
    /** 表情发送按钮 **/
    private ImageButton ibEmojSend;
    
    /** 表情删除按钮 **/
    private ImageButton ibEmojDel;
    
    private TextView mMsgSendBtn;
    
    private EditText mMsgInput;
    
    private TextView mNewMsgNum;
    
    /** 输入框部分的布局 **/
    private LinearLayout llInputLayout;
    
    private LinearLayout llEmojLayout;
    
    private ViewPager mEmojPager;
    
    private LinearLayout llEmojDot;
    
    /** 关注 分享 点击点赞布局 **/
    private RelativeLayout rlFuncLayout;
    
    /** 直播中非公用布局:房主 **/
    private LinearLayout llHost;
    
    /** 直播中非公用布局:观众 **/
    private LinearLayout llAudience;
    
    /** 礼物列表布局 **/
    private LinearLayout llGiftLayout;
    
    /**
     * First gift lane; a lane counts as busy while its layout holds a child view.
     */
    private LinearLayout llGiftLayout1;
    
    /**
     * Second gift lane, fed from mPresentsQueueB.
     */
    private LinearLayout llGiftLayout2;
    
    /**
     * Pager with a blank page and the overlay page built in initView; swiping to the blank page
     * leaves only the video without controls.
     */
    @ViewInject(id = R.id.live_stream_vp_switch)
    private ViewPager mPager;//页卡内容 
    private StreamPagerAdapter mPagerAdapter;
    private View mMainView;
    private List<View> mViewList;//Tab页面列表
    
    private EmojisPagerAdapter mEmojisAdapter;
	
    /**
     * Same object as this, kept for use inside the anonymous listeners.
     */
    private Context mContext;

    /** 礼物消息队列 **/
    private LinkedList<WSPresent> mPresentsQueueA;
    
    /**
     * Second lane queue; like queue A, new items are pushed at the head and read from the tail, so
     * the oldest plays first.
     */
    private LinkedList<WSPresent> mPresentsQueueB;
    
    /**
     * Sender uuids assigned to lane A, so every later gift from the same sender queues behind its
     * earlier ones in the same lane.
     */
    private List<String> mUidQueueA;
    
    /**
     * Sender uuids assigned to lane B.
     */
    private List<String> mUidQueueB;
    
    /**
     * Backing list of mMemberAdapter; joins are inserted at index 0, exits are removed by uuid,
     * and page 1 of the member list replaces it.
     */
    private List<UserInfo> mMembers;
    
    /**
     * Uuids of the listed members, used to skip duplicate joins and repeated enter rows; it is a
     * synchronized set because isMsgValuable reads it inside the socket callback while handler
     * code writes it.
     */
    private Set<String> mMemberUids;
    
    /**
     * Local copy of silenced users; filled from the blacklist reply and kept in step by
     * updateBlackList, so silent() can choose between silencing and lifting it.
     */
    private List<UserInfo> mBlackList = new ArrayList<UserInfo>();
	
    private LiveMemberListAdapter mMemberAdapter;
    
    /**
     * Chat rows shown by mMessageAdapter; TIM text messages and WebSocket events both end up in
     * this list.
     */
    private List<IMMessage> mMessages;
    
    private ChatMessageAdapter mMessageAdapter;
	
	private DialogOkCancel dialog;
	
	private ShareDialog shareDialog;
    
	/**
	 * Logged-in user loaded in onInit; its uuid, avatar and nickname fill outgoing socket
	 * messages, and its storage token opens the socket.
	 */
	private UserInfo mUser;
	
	private String mLiveId;
	
	/** 主播ID **/
	private String mHostId;
	
	/**
	 * Socket address from the live detail, used by joinWebSocket.
	 */
	private String mWsSocketUrl;
	
    /**
     * One Gson instance parses incoming socket JSON through TypeToken types and serializes
     * outgoing messages.
     */
    private Gson mSocketGson = new Gson();
	
	private String mTitle;
	
	/**
	 * Chat group id from the detail; refreshChat keeps only TIM messages whose conversation peer
	 * equals it, and onNewMessage ignores messages while it is still null.
	 */
	private String mGroupId;
	
	/**
	 * Cover url from the detail, used for the blurred background and passed to the end page.
	 */
	private String mCover;
	
	/**
	 * TYPE_WATCH or TYPE_BROADCAST, read from the intent in initIntentData.
	 */
	private int mType;
	
	/**
	 * Last measured keyboard height in pixels, with the status bar already subtracted.
	 */
	private int keyBoardHeight;
    
	/**
	 * Room number from the detail; it is 0 until then, and getDonationList skips requests while it
	 * is not positive.
	 */
	private int mRoomId;
	
	/** 礼物动画管理 **/
	private GiftEffectManager mGiftEffectManager;
	
    private MyApi myApi;
    
	private StreamApi mStreamApi;
	
	private FollowApi mFollowApi;
	
	/**
	 * Kept between openings so that a combo in progress reuses the same popup, see
	 * showPresentDialog.
	 */
	private GivePresentPopup presentPop;
	
	/**
	 * Created in handleDetail, after mRoomId is known, because its constructor takes the room id.
	 */
	private StreamDonationPop donationPop;
	
	private StreamRecordManager mStreamRecordManager;
	
	/**
	 * Host-only record saved through StreamRecordManager: status 1 when created, status 2 once the
	 * stream starts, removed when the end reply arrives.
	 */
	private StreamRecord mStreamRecord;
	
	/**
	 * List shared with donationPop; its contents are replaced in place, so the popup sees the new
	 * entries after refresh.
	 */
	private List<UserInfo> mDonationData;
    
	private LiveHelper mLiveHelper;
    
    private QavsdkControl mQavsdkControl;
    
    /**
     * Detail entity; report and share read the live id and cover from it, so those actions need
     * the detail to have arrived.
     */
    private LiveEntity mLiveEntity;
    
    /**
     * Push url from pushSuccess; empty until then, and passed on to the server in
     * onStartStreamSuccess together with flvUrl.
     */
    private String rtmpUrl = "";
    
    private String flvUrl = "";
    
    private EnterLiveHelper mEnterRoomHelper;
    
    /** 推流ID **/
    private int pushRoomId = 0;
    
    /** 推流标识 **/
    private long mStreamChannelId;
    
    /**
     * Display metrics, read again on each video fit.
     */
    DisplayMetrics dm;
    
    @ViewInject(id = R.id.live_stream_iv_background)
    private ImageView mBackground;
	
	/**
	 * Shared player instance, used when the stream is pulled by url instead of through the AV SDK.
	 */
	private LivePlayer mLivePlayer;
	
	private WebSocketManager mWebSocketManager;
	
    /**
     * Source video width and height, taken from player event 1104.
     */
    float mSrcWidth;
    
    float mSrcHeight;
	
	/**
	 * Seconds since the host's camera opened, incremented by the mTotalTimeTimer thread; sent with
	 * stopStream and shown on the fallback end page.
	 */
	private int totalTime;
	
    /**
     * Created in startTimeTask and cancelled in stopTimeTask; its background thread runs the
     * increment.
     */
    private Timer mTotalTimeTimer;
    
    private TimerTask mTotalTimeTask;
    
    /**
     * Latest diamond total, kept so the fallback end page can show it.
     */
    private int mDiamondCount;
	
	/**
	 * Latest audience count, kept for the fallback end page; setOnlineMember never stores 0.
	 */
	private int mAudienceCount;
	
	/**
	 * Member list page; page 1 replaces the grid contents instead of appending to them.
	 */
	private int memberPage = 1;
	
	/**
	 * True while the chat list is scrolled to its last row; it decides whether a new message
	 * scrolls the list or increments the unread badge.
	 */
	private boolean mIsMsgLast = true;
	
	/**
	 * Only the first like of the session sends the heart-light event with the user's profile;
	 * later likes send the plain heart command.
	 */
	private boolean isFirstLike = true;
	
    /**
     * Wraps what and obj in a pooled Message so that callers on any thread hand their work to
     * mHandler, which runs it on the main thread where the activity, and so the handler, was
     * created.
     */
    @SuppressLint("HandlerLeak")
    private void sendMessageToHandler(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        mHandler.sendMessage(message);
    }
    
	/**
	 * A present event feeds the animation lanes and carries the new diamond total; both are posted
	 * through mHandler so views change on the main thread. A message without body or args is
	 * dropped.
	 */
	private void onPresentMessageReceived(WSMessage<BaseWSBody<WSPresent>> msg) {
		if (msg.body == null || msg.body.args == null) {
			return;
		}
		WSPresent present = msg.body.args;
		sendMessageToHandler(NEW_PRESENT_COME, present);
		// 更新当前钻石数量
        sendMessageToHandler(DIAMOND_COUNT_CHANGED, present.getNumDiamonds());
	}
    
	/**
	 * Picks a free lane directly: lane 1 when it is empty, otherwise lane 2 when that is empty;
	 * when both lanes show a gift, this present is not displayed.
	 */
	private synchronized void newPresentCome(WSPresent present) {
		if (llGiftLayout1.getChildCount() > 0) {
			if (llGiftLayout2.getChildCount() <= 0) {
				displayNormalGiftEffects(2, llGiftLayout2, present);
			}
			return;
		}
		displayNormalGiftEffects(1, llGiftLayout1, present);
	}
	
	private void onNewPresentCome(WSPresent present) {
		// This method keeps each sender in one lane: a sender already in lane A or B stays there.
		// A new sender joins the lane with fewer known senders, and a tie goes to A. push adds at
		// the head and the lanes are read with pollLast, so each lane plays oldest first. Both
		// lanes are poked afterwards. A lane that is already animating ignores the poke, and its
		// running animation pulls the next item when it ends.
		String fromUuid = present.getFromUuid();
		if (mUidQueueA.contains(fromUuid)) {
			mPresentsQueueA.push(present);
		} else if (mUidQueueB.contains(fromUuid)){
			mPresentsQueueB.push(present);
		} else {
			if (mUidQueueA.size() > mUidQueueB.size()) {
				mUidQueueB.add(fromUuid);
				mPresentsQueueB.push(present);
			} else {
				mUidQueueA.add(fromUuid);
				mPresentsQueueA.push(present);
			}
		}
		sendMessageToHandler(HANDLE_NEW_PRESENT_ANIMATION, 1);
		sendMessageToHandler(HANDLE_NEW_PRESENT_ANIMATION, 2);
	}
	
    /**
     * A missing body or args leaves the entity null, which hostCloseStream then replaces with
     * totals kept on the client.
     */
    private void onHostCloseStreamMessageReceived(WSMessage<BaseWSBody<StreamEndEntity>> msg) {
		StreamEndEntity entity = null;
		if (msg.body != null && msg.body.args != null) {
			entity = msg.body.args;
		}
		// Socket thread: leaving and the end page run on the main thread (CLOSE_STREAM).
		sendMessageToHandler(CLOSE_STREAM, entity);
    }
    
    /**
     * arg is 1 for a join and 2 for an exit; onRoomMemberChange treats any value other than 1 as
     * an exit.
     */
    private void onMemberChangedMessageReceived(int arg, int what, WSMember member) {
		Message memberCountMsg = Message.obtain();
		memberCountMsg.what = what;
		memberCountMsg.arg1 = arg;
		memberCountMsg.obj = member;
		mHandler.sendMessage(memberCountMsg);
    }
    
    /**
     * 是否为需要显示在消息列表中的WebSocket命令
     */
    private boolean isMessageSocket(int command) {
    	// Commands listed here become chat rows through newMessageCome; any other command changes
    	// state or posts to a handler without adding a row.
    	return (command == BaseWSBody.SOCKET_ENTER ||
    			command == BaseWSBody.SOCKET_PRESENT ||
    			command == BaseWSBody.SOCKET_CLICK_HEART_LIGHT ||
    			command == BaseWSBody.SOCKET_SILENT_USER ||
    			command == BaseWSBody.SOCKET_SUBSCRIBE ||
    			command == BaseWSBody.SOCKET_SHARE ||
    			command == BaseWSBody.SOCKET_SYSTEM);
    }
	
    /**
     * 接收WebSocket消息回调
     */
    private WebSocketManager.SocketOpCallBack mSocketCallBack = new WebSocketManager.SocketOpCallBack() {
		// Each chat command is parsed with its own TypeToken, wrapped as a typed IMMessage and
		// passed to newMessageCome, which can still drop it. Enter and present events also update
		// the member grid or the gift lanes.
		@SuppressWarnings("unchecked")
		public void onReceivedMessage(String data, int command) {
			IMMessage msg = null;
			if (isMessageSocket(command)) {
				switch (command) {
				case BaseWSBody.SOCKET_ENTER:// 成员加入
					Type enterType = new TypeToken<WSMessage<BaseWSListBody<WSMember>>>(){}.getType();
					WSMessage<BaseWSListBody<WSMember>> enter = mSocketGson.fromJson(data, enterType);
					msg = new IMMessage(enter);
					msg.setType(IMMessage.Type.Enter);
					// Only the first member of the list is used for the member grid and the
					// audience count.
					onMemberChangedMessageReceived(1, ROOM_MEMBER_CHANGED, enter.body.args.get(0));
					break;
				case BaseWSBody.SOCKET_CLICK_HEART_LIGHT:// 点击爱心
					Type heartType = new TypeToken<WSMessage<BaseWSBody<WSClickLight>>>(){}.getType();
					WSMessage<BaseWSBody<WSClickLight>> heart = mSocketGson.fromJson(data, heartType);
					msg = new IMMessage(heart);
					msg.setType(IMMessage.Type.HeartClickLight);
					break;
				case BaseWSBody.SOCKET_PRESENT:// 礼物消息
					Type presentType = new TypeToken<WSMessage<BaseWSBody<WSPresent>>>(){}.getType();
					WSMessage<BaseWSBody<WSPresent>> present = mSocketGson.fromJson(data, presentType);
					msg = new IMMessage(present);
					msg.setType(IMMessage.Type.Gift);
					// A present also feeds the gift lanes and the diamond counter, besides
					// producing its chat row.
					onPresentMessageReceived(present);
					break;
				case BaseWSBody.SOCKET_SYSTEM://系统消息
					Type systemType = new TypeToken<WSMessage<BaseWSBody<WSSystem>>>(){}.getType();
					WSMessage<BaseWSBody<WSSystem>> system = mSocketGson.fromJson(data, systemType);
					msg = new IMMessage(system);
					msg.setType(IMMessage.Type.System);
					break;
				case BaseWSBody.SOCKET_SILENT_USER:// 禁言
					Type silentType = new TypeToken<WSMessage<BaseWSBody<WSBlackMember>>>(){}.getType();
					WSMessage<BaseWSBody<WSBlackMember>> silent = mSocketGson.fromJson(data, silentType);
					msg = new IMMessage(silent);
					msg.setType(IMMessage.Type.Silent);
					break;
				case BaseWSBody.SOCKET_SUBSCRIBE:// 关注
					Type subscribeType = new TypeToken<WSMessage<BaseWSBody<WSMember>>>(){}.getType();
					WSMessage<BaseWSBody<WSMember>> subscribe = mSocketGson.fromJson(data, subscribeType);
					msg = new IMMessage(subscribe);
					msg.setType(IMMessage.Type.Subscribe);
					break;
				case BaseWSBody.SOCKET_SHARE:// 分享
					Type shareType = new TypeToken<WSMessage<BaseWSBody<WSMember>>>(){}.getType();
					WSMessage<BaseWSBody<WSMember>> share = mSocketGson.fromJson(data, shareType);
					msg = new IMMessage(share);
					msg.setType(IMMessage.Type.Share);
					break;
				}
				// The command is passed along so that isMsgValuable can drop enter rows for
				// members already in the grid.
				newMessageCome(command, msg);
			} else {
				switch (command) {
				case BaseWSBody.SOCKET_UPDATE_DONATION://刷新贡献榜
					// Only asks the server for a fresh donation list; the reply arrives in
					// getDataForView under code 40000 and refreshes the popup.
					getDonationList();
					break;
				case BaseWSBody.SOCKET_CLOSE_STREAM://直播关闭
					Type closeType = new TypeToken<WSMessage<BaseWSBody<StreamEndEntity>>>() {}.getType();
	        		WSMessage<BaseWSBody<StreamEndEntity>> close = mSocketGson.fromJson(data, closeType);
	        		onHostCloseStreamMessageReceived(close);
					break;
				case BaseWSBody.SOCKET_USER_EXIT://退出直播间
					Type exitType = new TypeToken<WSMessage<BaseWSListBody<WSMember>>>(){}.getType();
					WSMessage<BaseWSListBody<WSMember>> exit = mSocketGson.fromJson(data, exitType);
					IMMessage exitMsg = new IMMessage(exit);
					exitMsg.setType(IMMessage.Type.UserExit);
	        		// An exit changes the member grid and the audience count and adds no chat row.
	        		onMemberChangedMessageReceived(2, ROOM_MEMBER_CHANGED, exit.body.args.get(0));
					break;
				case BaseWSBody.SOCKET_CLICK_HEART_FROM_WEIBO://点赞数
					Type wbType = new TypeToken<WSMessage<BaseWSBody<Integer>>>() {}.getType();
					WSMessage<BaseWSBody<Integer>> wbMsg = mSocketGson.fromJson(data, wbType);
					Message clickHeartWB = Message.obtain();
					// The args integer is the number of hearts to float, so a value of 5 adds five
					// hearts.
					clickHeartWB.obj = wbMsg.body.args;
					clickHeartWB.what = NEW_HEART_COME;
					mHandler.sendMessage(clickHeartWB);
					break;
				case BaseWSBody.SOCKET_CLICK_HEART:// 点击屏幕
					Message clickHeart = Message.obtain();
					// A single tap by another viewer floats one heart.
					clickHeart.obj = 1;
					clickHeart.what = NEW_HEART_COME;
					mHandler.sendMessage(clickHeart);
					break;
				case BaseWSBody.SOCKET_ERROR_CLEAR_ROOM://直播被清除
					Type clearType = new TypeToken<WSMessage<BaseWSBody<StreamEndEntity>>>() {}.getType();
	        		WSMessage<BaseWSBody<StreamEndEntity>> clear = mSocketGson.fromJson(data, clearType);
	        		// Room clearing reuses the host-close path, so viewers reach the end page the
	        		// same way.
	        		onHostCloseStreamMessageReceived(clear);
					break;
				}
			}
		}
    };
    
	/** 未读消息数 **/
	private int mUnreadCount = 0;

    /**
     * Receives LivePlayer events by code, reposted from the player delegate; only 1001, which
     * hides the cover background, and 1104, which resizes the surface to the video, change the UI,
     * and the other codes are only logged.
     */
    private Handler mPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            /**
             * 视频播放相关
             */
            case 1000: {
                L.v(TAG, "正在连接视频 1000");
                break;
            }
            case 1001:{
                mBackground.setVisibility(View.GONE);
                L.v(TAG, "视频连接成功 1001");
                break;
            }
            case 1002: {
                L.v(TAG, "视频连接失败 1002");
                break;
            }
            case 1003: {
                L.v(TAG, "视频开始重连 1003");
                break;
            }
            case 1004: {
                L.v(TAG, "视频播放结束 1004");
                break;
            }
            case 1005: {
                L.v(TAG, "网络异常,播放中断 1005");
                break;
            }
            case 1103:
                L.v(TAG, "Stream EOF 1103");
                break;
            case 1104:// 视频尺寸,格式为 宽x高
                // The text has the form width x height, so "1280x720" gives 1280 and 720;
                // Integer.valueOf throws if either part is not a number.
                String[] info = msg.getData().getString("msg").split("x");
                mSrcWidth = Integer.valueOf(info[0]);
                mSrcHeight = Integer.valueOf(info[1]);
                doVideoFixs(mSrcWidth, mSrcHeight);
                break;
            }
        }
    };
	
    /**
     * Main-thread dispatcher for socket, IM, popup and UI events, keyed by the what codes above;
     * obj carries the payload, and arg1 carries the join or exit flag for member changes.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_CHAT:
            	TIMMessage message = (TIMMessage)msg.obj;
                showTextMessage(message);
                break;
            case HIDE_INPUT_LAYOUT:
            	hideInputLayout();
            	break;
            case ADD_HEART:
            	onHeartClick();
            	break;
            case NEW_MSG_COME:
            	IMMessage imMsg = (IMMessage)msg.obj;
            	processNewMessage(imMsg);
            	break;
            case NEW_HEART_COME:
            	int heartNum = (Integer)msg.obj;
            	onNewHeartCome(heartNum);
            	break;
            case ROOM_MEMBER_CHANGED:
            	WSMember member = (WSMember)msg.obj;
            	int changeType = msg.arg1;
            	onRoomMemberChange(changeType, member);
            	break;
            case DIAMOND_COUNT_CHANGED://钻石数量变化
            	int diamondCount = (Integer)msg.obj;
            	setDiamondNum(diamondCount);
            	break;
            case CLOSE_STREAM://主播关闭直播间
            	// Leaves the socket, IM and AV room first, then opens the end page with the server
            	// entity or, when that is null, with local totals.
            	memberQuitRoom();
            	hostCloseStream((StreamEndEntity)msg.obj);
            	break;
            case EXIT_ROOM://退出直播间
            	break;
            case NEW_PRESENT_COME://新的礼物
            	WSPresent newPresent = (WSPresent)msg.obj;
            	onNewPresentCome(newPresent);
            	break;
            case HANDLE_NEW_PRESENT_ANIMATION:
            	int type = (Integer)msg.obj;
            	// obj is the lane number, 1 or 2.
            	handleNormalAnimation(type);
				break;
            // GivePresentPopup receives this handler and posts the chosen present here, with its
            // counts in the message data.
            case GivePresentPopup.WHAT_SEND_PRESENT://送礼物
            	handleSendPresent(msg);
            	break;
            }
        }
    };
    
    private void handleSendPresent(Message msg) {
		Present p = (Present)msg.obj;
		Bundle data = msg.getData();
        sendPresent(p, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Keeps the screen on and sets the layout before super.onCreate; the helpers are created
    	// before onInit, which uses the views found in initView, so those must already exist.
    	// getData then starts the detail request that drives the rest of the setup.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	setContentView(R.layout.activity_live_stream);
        super.onCreate(savedInstanceState);
        hideActionBar();
		MseeLiveApplication.isInStreamRoom = true;
        mContext = this;
        mEnterRoomHelper = new EnterLiveHelper(this, this);
        mLiveHelper = new LiveHelper(this, this);
        registerReceiver();
        initIntentData();
        onInit();
        getData();
    }
    
    private void initIntentData() {
    	// Without the extra the room opens for watching.
    	mType = getIntent().getIntExtra("stream_type", TYPE_WATCH);
    	mLiveId = getIntent().getStringExtra("live_id");
    	if (mType == TYPE_BROADCAST) {
        	mTitle = getIntent().getStringExtra("live_title");
    	}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		QavsdkControl.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		QavsdkControl.getInstance().onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the url player, resets the room counters in CurLiveInfo and the application flag,
		// cancels the timer and releases the receiver and AV control. With isInStreamRoom false,
		// any later hostCloseStream call returns at once.
		super.onDestroy();
		if (mUseNodeMedia) {
			mLivePlayer.stopPlay();
		}
		MseeLiveApplication.isInStreamRoom = false;
		CurLiveInfo.setMembers(0);
		CurLiveInfo.setAdmires(0);
		CurLiveInfo.setCurrentRequestCount(0);
		stopTimeTask();
		unregisterReceiver();
        QavsdkControl.getInstance().clearVideoMembers();
        QavsdkControl.getInstance().onDestroy();
        clearCurrentLiveInfo();
        dismissProgressDialog();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A second intent for the same live replaces the current intent; a different live id only
		// shows a toast and this room keeps running.
		String liveId = intent.getStringExtra("live_id");
		if (CurLiveInfo.getLiveId().equals(liveId)) {
			setIntent(intent);
		} else {
			ToastUtils.ToastS("请先结束当前直播，再观看其它直播");
		}
	}
	
	@Override
	public void showVideoView(boolean isLocal, String id) {
		// For the local view of the host, starts push and record on mRoomId and applies beauty
		// level BEAUTY_PARAM; the beauty button appears only when the SDK reports support. A
		// remote id only gets its video marked as present.
		L.v(TAG, "showVideoView islocal:" + isLocal + ",id:" + id);
		mBackground.setVisibility(View.GONE);
		if (isLocal) {
		    if (MySelfInfo.getInstance().getIdStatus() == 1) {
		        mLiveHelper.startPush(mRoomId);
		        mLiveHelper.startRecord(mRoomId);
		        // 默认开启美颜
                mQavsdkControl.getAVContext().getVideoCtrl().inputBeautyParam(BEAUTY_PARAM);
                if (AVVideoCtrl.isEnableBeauty()) {
                	mEnableBeautify = true;
                    ibBeauty.setVisibility(View.VISIBLE);
                }
		    }
		    SxbLog.i(TAG, "showVideoView host :" + MySelfInfo.getInstance().getId());
            QavsdkControl.getInstance().setSelfId(MySelfInfo.getInstance().getId());
            QavsdkControl.getInstance().setLocalHasVideo(true, MySelfInfo.getInstance().getId());
            mLiveHelper.fixCamera();
        }else{
        	QavsdkControl.getInstance().setRemoteHasVideo(true, id, 1);
        }
	}
    
    /**
     * The host quits through the normal stop path, whose end reply then sees isForceOffline and
     * logs out; a viewer leaves and logs out at once.
     */
    private void onForceOffline() {
    	if (MySelfInfo.getInstance().getIdStatus() == 1) {
    		onHostConfirmQuit();
    	} else {
    		memberQuitRoom();
    		MseeLiveApplication.getInstance().logoutToLogin();
    	}
    }
    
    /**
     * 成员退出直播间
     */
    private void memberQuitRoom() {
        // The socket closes first so no more events arrive during teardown. A viewer using the url
        // player joined only the IM chat room, so only that is left; otherwise the AV room is
        // left.
        closeWebSocket();
        mLiveHelper.perpareQuitRoom();
        if (mUseNodeMedia) {
        	mEnterRoomHelper.quiteIMChatRoom();
        } else {
        	mEnterRoomHelper.quitLive();
        }
    }
    
    private void registerReceiver() {
        // Listens for the AV SDK actions handled in mBroadcastReceiver; onDestroy unregisters the
        // same receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.qcloud.suixinbo.ACTION_SURFACE_CREATED");
        intentFilter.addAction("com.tencent.qcloud.suixinbo.ACTION_HOST_ENTER");
        intentFilter.addAction("com.tencent.qcloud.suixinbo.ACTION_CAMERA_OPEN_IN_LIVE");
        intentFilter.addAction("com.tencent.qcloud.suixinbo.ACTION_SWITCH_VIDEO");
        intentFilter.addAction("com.tencent.qcloud.suixinbo.ACTION_HOST_LEAVE");
        intentFilter.addAction("com.tencent.qcloud.suixinbo.ACTION_ON_FORCE_OFFLINE");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }
    
    private void unregisterReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }
	
    private void startTimeTask() {
    	// Counts elapsed seconds: the first tick comes after 1000 ms and then one every 1000 ms,
    	// so a broadcast of 90 seconds ends with totalTime at about 90.
    	mTotalTimeTimer = new Timer();
        mTotalTimeTask = new TimerTask() {
            @Override
            public void run() {
            	totalTime++;
            }
        };
        mTotalTimeTimer.schedule(mTotalTimeTask, 1000, 1000);
    }
    
    private void stopTimeTask() {
    	// Null means the timer was never started, as for viewers; cancel also stops any future
    	// ticks.
    	if (mTotalTimeTimer != null) {
    		mTotalTimeTimer.cancel();
    	}
    }

    private void joinWebSocket(String wsAddr) {
		// Connects with the room number as a string and the user's storage token; incoming events
		// go to mSocketCallBack.
		mWebSocketManager = new WebSocketManager(wsAddr, mSocketCallBack);
		mWebSocketManager.startConnect("" + mRoomId, mUser.getStorageToken());
	}

    private boolean isTopActivity() {
        // Compares the class name of the top task's activity with this class's simple name, so IM
        // text is shown only while this screen is in front.
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().contains(TAG)) {
            isTop = true;
        }
        return isTop;
    }
    
	private void refreshChat(List<TIMMessage> messages) {
		// Keeps messages whose first element is text and whose conversation is this room's group,
		// and wraps each as a Text row; command 0 skips the enter filter in isMsgValuable.
		for (TIMMessage timMsg : messages) {
			if (timMsg.getElement(0) == null) {
				continue;
			}
			TIMElem element = timMsg.getElement(0);
			if (mGroupId.equals(timMsg.getConversation().getPeer()) && element.getType() == TIMElemType.Text) {
				IMMessage imMsg = new IMMessage();
				imMsg.setTimMsg(timMsg);
				imMsg.setTime(timMsg.timestamp());
				imMsg.setType(IMMessage.Type.Text);
				newMessageCome(0, imMsg);
			}
		}
	}

	private boolean isMsgValuable(int command, IMMessage imMsg) {
		// Rejects null messages, messages whose payload for their source is missing, and socket
		// enter events for uuids already in mMemberUids, such as members that the member list
		// request has already returned.
		if (imMsg == null) {
			return false;
		}
		if (imMsg.getFrom() == IMMessage.From.TIM && imMsg.getTimMsg() == null) {
			return false;
		}
		if (imMsg.getFrom() == IMMessage.From.WebSocket && imMsg.getWsMessage() == null) {
			return false;
		}
		// 已在成员列表中的成员不再显示进入消息
		if (imMsg.getFrom() == IMMessage.From.WebSocket && command == BaseWSBody.SOCKET_ENTER) {
			WSMessage<BaseWSListBody<WSMember>> enter = imMsg.getWsMessage();
			WSMember wsMember = enter.body.args.get(0);
			if (mMemberUids.contains(wsMember.uuid)) {
				return false;
			}
		}
		return true;
	}
	
	private void newMessageCome(int command, IMMessage imMsg) {
		// Accepted messages are posted as NEW_MSG_COME, so the list changes on the main thread.
		if (isMsgValuable(command, imMsg)) {
			Message message = Message.obtain();
			message.obj = imMsg;
			message.what = NEW_MSG_COME;
			mHandler.sendMessage(message);
		}
	}
	
    /************************************音视频************************************/

    /**
     * 广播接收者
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        // Three actions do something: surface created (the host opens camera and mic, enables
        // input and starts the timer), camera open (shows the own video or requests other views)
        // and force offline.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.v(TAG, "action:" + action);
            if (action.equals("com.tencent.qcloud.suixinbo.ACTION_SURFACE_CREATED")) {
                if (MySelfInfo.getInstance().getIdStatus() == 1) {//只有主播才打开摄像头
                	mLiveHelper.openCameraAndMic();
            		ibInput.setClickable(true);
                	startTimeTask();
                }

            } else if (action.equals("com.tencent.qcloud.suixinbo.ACTION_HOST_ENTER")) {

            } else if (action.equals("com.tencent.qcloud.suixinbo.ACTION_CAMERA_OPEN_IN_LIVE")) {
                // If the own id is in the list, only the local view is shown and the other ids in
                // the list are not requested.
                ArrayList<String> ids = intent.getStringArrayListExtra("ids");
                for (String id : ids) {
                    if (id.equals(MySelfInfo.getInstance().getId())) {
                        showVideoView(true, id);
                        return;
                    }
                }
                // The pending request count grows by the number of ids requested, so 1 pending
                // plus 2 new ids gives 3.
                int requestCount = CurLiveInfo.getCurrentRequestCount();
                mLiveHelper.RequestViewList(ids);
                CurLiveInfo.setCurrentRequestCount(requestCount + ids.size());

            } else if (action.equals("com.tencent.qcloud.suixinbo.ACTION_SWITCH_VIDEO")) {

            } else if (action.equals("com.tencent.qcloud.suixinbo.ACTION_HOST_LEAVE")) {

            } else if (action.equals("com.tencent.qcloud.suixinbo.ACTION_ON_FORCE_OFFLINE")) {
            	isForceOffline = true;
                onForceOffline();

            }
        }
    }; 

    @Override
    public void memberQuiteLive(String[] id) {}
    
    @Override
    public void memberJoinLive(final String[] ids) {
    	
    }
    
    @Override
	public void EnterRoomComplete(int id_status, boolean succ) {
        // The AV UI layer and the camera fix are set up even when entering failed; the TIM
        // listener on the chat room is set up only on success.
        mEnterRoomHelper.initAvUILayer(mAVView);
        mLiveHelper.fixCamera();
    	if (succ) {
			mLiveHelper.initTIMListener(CurLiveInfo.getChatRoomId());
    		if (id_status == 1) {
    			SxbLog.i(TAG, "createlive EnterRoomComplete host isSucc" + succ);
            } else {
    			SxbLog.i(TAG, "createlive EnterRoomComplete member isSucc" + succ);
    		}
    	}
    }

    @Override
	public void QuitRoomComplete(int id_status, boolean succ, LiveInfoJson liveinfo) {
    	Log.v(TAG, "QuitRoomComplete");
    }

    @Override
    public void showInviteDialog() {
    	
    }

    @Override
    public void hideInviteDialog() {
    	
    }
    
    @Override
    public void alreadyInLive(String[] ids) {
        for (String id : ids) {
            if (id.equals(MySelfInfo.getInstance().getId())) {
                QavsdkControl.getInstance().setSelfId(MySelfInfo.getInstance().getId());
                QavsdkControl.getInstance().setLocalHasVideo(true, MySelfInfo.getInstance().getId());
            } else {
                QavsdkControl.getInstance().setRemoteHasVideo(true, id, 1);
            }
        }
    }

    @Override
    public void pushSuccess(String rtmpUrl, String flvUrl) {
        // Stores the push urls for onStartStreamSuccess and sends the title the host entered
        // before going live.
        this.rtmpUrl = rtmpUrl;
        this.flvUrl = flvUrl;
        mStreamApi.updateStreamTitle(mTitle);
    }

    @Override
    public void stopPushSuccess() {
        L.v(TAG, "stopPushSuccess");
    }

    @Override
    public void recordSuccess() {
        L.v(TAG, "recordSuccess");
    }

    @Override
    public void stopRecordComplete(String vids, boolean success) {
        // Reports the end of the stream with the record ids and totalTime in seconds, so the
        // totals reflect the time since the camera opened.
        mStreamApi.stopStream(mLiveId, vids, 0, totalTime);
    }

    @Override
    public void onNewMessage(List<TIMMessage> list) {
        // mGroupId is null until the detail arrives; before that, and while another screen is on
        // top, incoming IM messages are skipped.
        if (isTopActivity() && mGroupId != null) {
            refreshChat(list);
        }
    }

    @Override
    public void joinChatRoomComplete(boolean success) {
        // Text input stays disabled from initView until the chat join succeeds or, for the host,
        // the surface is created.
        if (success) {
            ibInput.setClickable(true);
        } else {
            ToastUtils.ToastS(R.string.join_chat_room_failed);
        }
    }

    private void onHostConfirmQuit() {
    	// Closes the socket and stops push and record; the progress dialog stays until the screen
    	// is destroyed after the end reply or failure opens the end page.
    	showProgressDialog("退出中...");
    	closeWebSocket();
        mLiveHelper.perpareQuitRoom();
        mLiveHelper.stopPush(mRoomId);
        mLiveHelper.stopRecord(mRoomId);
    }
    
    private void onSwitchCamera() {
    	mLiveHelper.switchCamera();
    }
    
    @Override
    public void refreshUI(String id) {}
    
    @Override
    public void memberJoin(String id, String name) {  }

    @Override
    public void memberQuit(String id, String name) {}

    private void closeWebSocket() {
    	if (mWebSocketManager != null) {
    		mWebSocketManager.closeSocket();
    	}
    }
    
    private void onInit() {
    	// Must run after initView. The three API clients share mGetDataHandler, so their replies
    	// arrive in getDataForView and getDataError; then the gift queues, emoji pager, member
    	// grid, player and chat list are set up, in that order.
    	Config.dialogSwitch = false;
    	mUser = UserManager.getInstance().getUser();
		myApi = new MyApi(mGetDataHandler);
		mStreamApi = new StreamApi(mGetDataHandler);
		mFollowApi = new FollowApi(mGetDataHandler);
		mPresentsQueueA = new LinkedList<WSPresent>();
		mPresentsQueueB = new LinkedList<WSPresent>();
		mUidQueueA = new ArrayList<String>();
		mUidQueueB = new ArrayList<String>();
        intiEmojLayout();
    	initMemberGrid();
    	initStream();
    	initMsgList();
    }
    
    private void initStream() {
        mGiftEffectManager = new GiftEffectManager(this);
        mQavsdkControl = QavsdkControl.getInstance();
        // The soft keyboard starts hidden and resizes the window when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initNodeStream();
        mStreamRecordManager = StreamRecordManager.getInstance();
        if (mType == TYPE_BROADCAST) {
        	mStreamRecord = new StreamRecord();
        	mStreamRecord.setStatus(1);
        }
    }
    
    private void setBlurImage() {
        if (!TextUtils.isEmpty(mCover)) {
        	blurImage(mCover);
        }
    }
    
    private void blurImage(String cover) {
        // Downscales the cached cover, blurs it and crops it to the screen aspect: a bitmap
        // relatively taller than the screen keeps its top part of height w*H/W, otherwise a
        // centred strip of width h*W/H. For a 300x200 bitmap on 1080x1920, 0.104 < 0.278, so the
        // strip starts at x=93 and is 112 wide. Any exception leaves the background unchanged.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
		try {
			Bitmap bitmap = ImageUtil.reduce(imageLoader.getDiskCache().get(cover).getPath(), 300, 300);
	        Bitmap resultBitmap = new GBlurPic(LiveStreamActivity.this).gBlurBitmap(bitmap, 8);
	        int w = resultBitmap.getWidth();
	        int h = resultBitmap.getHeight();
	        float screenRatio = (float)metric.widthPixels/metric.heightPixels;
	        float screenRatioInverse = (float)metric.heightPixels/metric.widthPixels;
	        float bitmapHeightRatio = (float)h/metric.heightPixels;
	        float bitmapWidthRatio = (float)w/metric.widthPixels;
	        if (bitmapHeightRatio > bitmapWidthRatio) {
	        	mBackground.setImageBitmap(Bitmap.createBitmap(resultBitmap, 0, 0, w , (int)(w*screenRatioInverse)));
	        } else {
	        	mBackground.setImageBitmap(Bitmap.createBitmap(resultBitmap, (int)((w-h*screenRatio)/2), 0, (int)(h*screenRatio), h));
	        }
		} catch(Exception e) {}
    }
    
    private void getData() {
		// The detail request goes first and its reply drives handleDetail. The host's own avatar
		// is shown at once, while a viewer gets the host's avatar later from the detail.
		mStreamApi.getLiveDetail(mLiveId);
    	if (mType == TYPE_WATCH) {
	        llHost.setVisibility(View.GONE);
	        llAudience.setVisibility(View.VISIBLE);
    	} else {// 主播
    		mTitle = getIntent().getStringExtra("live_title");
	        llHost.setVisibility(View.VISIBLE);
	        llAudience.setVisibility(View.GONE);
	        setHeaderView(mUser.getAvatar());
    	}
    }
    
    private void initNodeStream() {
    	// Events from the player are copied into a Message, with the text under "msg", and
    	// forwarded to mPlayerHandler so they are handled on the main thread.
    	mLivePlayer = LivePlayer.getSharedInstance(getApplicationContext());
        mLivePlayer.setUIView(mSurfaceView);
		// 设置缓存区间
		mLivePlayer.setBufferTime(200);
		mLivePlayer.setMaxBufferTime(1000);
		mLivePlayer.setDelegate(new LivePlayer.LivePlayerDelegate() {
			
			@Override
			public void onEventCallback(int event, String msg) {
                Message message = new Message();
                Bundle b = new Bundle();
                b.putString("msg", msg);
                message.setData(b);
                message.what = event;
                mPlayerHandler.sendMessage(message);
			}
		});
    }
    
    /**
     * fix视频画面,使其不拉伸
     * */
    private void doVideoFix() {
		// Fits the video inside the screen and keeps its aspect: for 640x360 on 1080x1920, 1.78 >
		// 0.56, so the width becomes 1080 and the height 360*1080/640 = 607.
		dm = getResources().getDisplayMetrics();
		float maxWidth = dm.widthPixels;
		float maxHeight = dm.heightPixels;
		float fixWidth, fixHeight;
        if (mSrcWidth / mSrcHeight <= maxWidth / maxHeight) {
        	fixWidth = (mSrcWidth * maxHeight)/mSrcHeight;
        	fixHeight = maxHeight;
        } else {      
        	fixWidth = maxWidth;
        	fixHeight = (mSrcHeight * maxWidth)/mSrcWidth;
        }
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = (int) fixWidth;
        lp.height = (int) fixHeight;
        mSurfaceView.setLayoutParams(lp);

    }
    
    /**
     * fix视频画面,使其不拉伸
     * */
    @SuppressLint("NewApi")
	private void doVideoFixs(float srcWidth, float srcHeight) {
		// Scales the surface so the video covers the screen. For 640x360 on 1080x1920 the last
		// branch applies: the ratios are 1.6875 and 5.33, the larger one wins, and the result
		// 3413x1920 overflows the screen at the sides.
		dm = getResources().getDisplayMetrics();
		float maxWidth = dm.widthPixels;
		float maxHeight = dm.heightPixels;
		float fixWidth, fixHeight;
		// This branch scales the source height by the width ratio.
		if (srcWidth < maxWidth && srcHeight >= maxHeight) {
			float ratio = maxWidth/srcWidth;
			fixWidth = maxWidth;
			fixHeight = srcHeight * ratio;
		} else if (srcWidth >= maxWidth && srcHeight < maxHeight) {
			// A source at least as wide as the screen but shorter than it is scaled to the screen
			// height, so 1200x800 on 1080x1920 scales by 2.4 to 2880x1920.
			float ratio = maxHeight/srcHeight;
			fixHeight = maxHeight;
			fixWidth = srcWidth * ratio;
		} else {
			float widthRatio = maxWidth/srcWidth;
			float heightRatio = maxHeight/srcHeight;
			float maxRatio = Math.max(widthRatio, heightRatio);
			fixWidth = srcWidth * maxRatio;
			fixHeight = srcHeight * maxRatio;
		}
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = (int) fixWidth;
        lp.height = (int) fixHeight;
        mSurfaceView.setLayoutParams(lp);

    }

    /**
     * 设置主播头像
     */
    private void setHeaderView(String headerUrl) {
    	displayImage(headerUrl, hostHeader, true);
    }

    private void initMemberGrid() {
    	// The grid starts with zero columns and grows as members arrive from the list request or
    	// from join events.
    	mMembers = new ArrayList<UserInfo>();
    	mMemberUids = Collections.synchronizedSet(new HashSet<String>());
    	setMemberGridSize(mMembers.size());
    	mMemberAdapter = new LiveMemberListAdapter(this, mMembers);
    	memberGridView.setAdapter(mMemberAdapter);
    	mMemberAdapter.notifyDataSetChanged();
    	memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfo info = (UserInfo)mMemberAdapter.getItem(position);
				showMemberDialog(info.getUuid(), info);
			}
		});
    }
    
    private void getMemberList() {
    	mStreamApi.getMemberList(mRoomId, memberPage);
    }
    
    private void setMemberGridSize(int size) {
		// Each column takes 39dp plus 2dp of spacing, so the grid width grows with the member
		// count; with 3 members and dip2px giving 78 and 4, the width is 3*78 + 3*4 = 246 px.
		int width = Utils.dip2px(39);
		int hoSpacing = Utils.dip2px(2);
    	memberGridView.setColumnWidth(width);
    	memberGridView.setHorizontalSpacing(hoSpacing);
    	ViewGroup.LayoutParams params = memberGridView.getLayoutParams();
    	params.width = width*size + hoSpacing*size;
    	memberGridView.setLayoutParams(params);
    	memberGridView.setNumColumns(size);
    }
    
    private void initDonationPop() {
    	// The popup shares mDonationData, and its listener switch handles no operation types.
    	mDonationData = new ArrayList<UserInfo>();
    	donationPop = new StreamDonationPop(this, mDonationData, mRoomId);
    	donationPop.setOnclickOperListener(new OnclickOperListener() {
			@Override
			public void onclickOper(OperType type, Object obj) {
				switch(type) {
				
				}
			}
		});
    }
    
    private void getDonationList() {
    	// The server's donation update can arrive before the detail; the guard skips the request
    	// while mRoomId is still 0.
    	if (mRoomId > 0) {
    		mStreamApi.getDonationList("" + mRoomId);
    	}
    }
    
    private void addEnterMessage() {
        // Builds a local enter row for the current user, in the same shape as a socket enter
        // event, so the adapter can render it like the others.
        WSMessage<BaseWSListBody<WSMember>> wsMsg = new WSMessage<BaseWSListBody<WSMember>>();
		IMMessage msg = new IMMessage(wsMsg);
    	BaseWSListBody<WSMember> body = new BaseWSListBody<WSMember>();
    	body.command = BaseWSBody.SOCKET_ENTER;
    	List<WSMember> members = new ArrayList<WSMember>();
    	WSMember member = new WSMember();
    	member.uuid = mUser.getUuid();
    	member.avatar = mUser.getAvatar();
    	member.nickname = mUser.getNickname();
    	member.room_id = mUser.getRoomId();
    	member.glevel = mUser.getGlevel();
    	member.level = mUser.getLevel();
    	members.add(member);
    	body.args = members;
    	wsMsg.op = WSMessage.OP_DISTRIBUTE_MESSAGE_ELV;
    	wsMsg.seq = 1;
    	wsMsg.ver = WSMessage.WS_VER;
    	wsMsg.body = body;
		msg.setType(IMMessage.Type.Enter);
		mMessages.add(msg);
		mMessageAdapter.notifyDataSetChanged();
    }
    
    private void addNotificationMessage() {
        // Adds a fixed notice from resources as a Notification row; initMsgList calls it last, so
        // the notice is the first row of the chat.
        WSMessage<BaseWSBody<String>> wsMsg = new WSMessage<BaseWSBody<String>>();
		IMMessage msg = new IMMessage(wsMsg);
    	BaseWSBody<String> body = new BaseWSBody<String>();
    	body.command = 9003;
    	body.args = getString(R.string.live_stream_msg_notification);
    	wsMsg.op = WSMessage.OP_DISTRIBUTE_MESSAGE_ELV;
    	wsMsg.seq = 1;
    	wsMsg.ver = WSMessage.WS_VER;
    	wsMsg.body = body;
		msg.setType(IMMessage.Type.Notification);
		mMessages.add(msg);
		mMessageAdapter.notifyDataSetChanged();
    }
    
    private void initMsgList() {
    	// Tapping a name in a row opens that user's profile popup; touching the list closes the
    	// input but returns false, so the list still scrolls.
    	mMessages = new ArrayList<IMMessage>();
    	mMessageAdapter = new ChatMessageAdapter(this, mMessages);
    	mMsgListView.setAdapter(mMessageAdapter);
    	mMsgListView.setSelection(mMessages.size() - 1);
    	mMessageAdapter.setOnclickOperListener(new OnclickOperListener() {
			@Override
			public void onclickOper(OperType type, Object obj) {
				String uuid = (String)obj;
				showMemberDialog(uuid, null);
			}
		});
    	mMsgListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputLayout();
				return false;
			}
		});
    	mMsgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last row is visible when the first visible index plus the visible count
				// equals the total, for example rows 8 and 9 of 10; the unread badge is then
				// cleared.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					mUnreadCount = 0;
					mNewMsgNum.setVisibility(View.GONE);
					mIsMsgLast = true;
				} else {
					mIsMsgLast = false;
				}
			}
		});
        addNotificationMessage();
    }
    
    private void intiEmojLayout() {
		// Installs the keyboard listener, gives focus to the function layout when the overlay page
		// is selected, and fills the emoji pager with one dot per page.
		setOnKeyBoardChangeListener();
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                if(position == 1)
                    rlFuncLayout.requestFocus();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        mEmojisAdapter = new EmojisPagerAdapter(mContext, Arrays.asList(People.DATA), mEmojiconListener);
        mEmojPager.setAdapter(mEmojisAdapter);
        mEmojPager.setCurrentItem(0, false);
        mEmojPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.size(); i++) {
					if (i == position) {
						dots.get(i).setBackgroundResource(R.drawable.popup_givegift_point_selected);
					} else {
						dots.get(i).setBackgroundResource(R.drawable.popup_givegift_point_unselected);
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageScrollStateChanged(int state) { }
		});
        setEmojDots();
    }
    
    private void setEmojDots() {
    	// Expects the emoji adapter to have at least one page, because dot 0 is marked as
    	// selected.
    	llEmojDot.removeAllViews();
    	dots.clear();
    	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.leftMargin = Utils.dip2px(5);
    	for (int i = 0; i < mEmojisAdapter.getCount(); i++) {
    		ImageView iv = new ImageView(mContext);
    		iv.setBackgroundResource(R.drawable.popup_givegift_point_unselected);
			llEmojDot.addView(iv, llp);
			dots.add(iv);
    	}
    	dots.get(0).setBackgroundResource(R.drawable.popup_givegift_point_selected);
    }
    
	private EmojGridView.OnEmojiconClickedListener mEmojiconListener = new EmojGridView.OnEmojiconClickedListener()
	{
		@Override
		public void onEmojiconClicked(Emojicon emojicon)
		{
	        // With no cursor the emoji is appended; otherwise it replaces the selected range,
	        // which may be empty, so a cursor at 1 in "hi" puts it between the h and the i.
	        if(mMsgInput != null && emojicon != null)
	        {
	            int start = mMsgInput.getSelectionStart();
	            int end = mMsgInput.getSelectionEnd();
	            if (start < 0)
	                mMsgInput.append(emojicon.getEmoji());
	            else
	                mMsgInput.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
	        }
		}

	};
    
    private void setOnKeyBoardChangeListener() {
		// On each layout pass, the keyboard height is the screen height minus the visible frame
		// and the status bar. With a 1920 screen, 1000 visible and a 72 status bar, the result 848
		// counts as an open keyboard and the top layout hides; 100 px or less without the emoji
		// panel counts as closed.
		final View rootView = getWindow().getDecorView().getRootView();
		rootView.getRootView().getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								Rect r = new Rect();
								rootView.getWindowVisibleDisplayFrame(r);
								int screenHeight = getUsableScreenHeight();
								int heightDifference = screenHeight
										- (r.bottom - r.top);
								int resourceId = mContext
										.getResources()
										.getIdentifier(
												"status_bar_height",
												"dimen", "android");
								if (resourceId > 0) {
									heightDifference -= mContext
											.getResources()
											.getDimensionPixelSize(resourceId);
								}
								if (heightDifference <= 100
										&& !hasEmotionShow) {
									llTopLayout.setVisibility(View.VISIBLE);
								} else {
									keyBoardHeight = heightDifference;
                                    llTopLayout.setVisibility(View.GONE);
								}
							}
						});
    }
    
    private int getUsableScreenHeight() {
        // API 17 and above read the display metrics; older versions use the root view's height.
        int heightPixels = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            heightPixels = metrics.heightPixels;
        } else {
        	heightPixels = getWindow().getDecorView().getRootView().getHeight();
        }
    	return heightPixels;
    }
    
    private synchronized void onNewHeartCome(int heartNum) {
    	// Adds one heart per count; zero, a negative count or a missing layout adds nothing.
    	if (funLayout != null && heartNum > 0) {
    		for (int i = 0; i < heartNum; i++) {
    			funLayout.addHeart();
    		}
    	} else {
    		return;
    	}
    }

	private int getHeartClickNum(){
		// A value from 1 to 6, used to pick the heart name sent with the first like.
		return new Random().nextInt(6)+1;
	}
	
	private void onHeartClick() {
        // Only viewers with an open socket send likes; the host's taps only close the input.
        if (mWebSocketManager != null && mType == TYPE_WATCH) {
			String heartJson;
			if (isFirstLike) {
	        	WSMessage<BaseWSBody<WSClickLight>> heartLight = new WSMessage<BaseWSBody<WSClickLight>>();
	        	heartLight.op = WSMessage.OP_SEND_MESSAGE;
	        	heartLight.seq = 1;
	        	heartLight.ver = WSMessage.WS_VER;
	        	BaseWSBody<WSClickLight> body = new BaseWSBody<WSClickLight>();
	        	WSClickLight light = new WSClickLight();
	        	light.avatar = mUser.getAvatar();
	        	light.roomid = "" + mUser.getRoomId();
	        	light.uuid = mUser.getUuid();
	        	light.nickname = mUser.getNickname();
	        	light.heart = "Live_Zan_" + getHeartClickNum();
	        	body.command = BaseWSBody.SOCKET_CLICK_HEART_LIGHT;
	        	body.args = light;
	        	heartLight.body = body;
				heartJson = mSocketGson.toJson(heartLight);
				isFirstLike = false;
			} else {
		        WSMessage<BaseWSBody<String>> heartMsg = new WSMessage<BaseWSBody<String>>();
		        heartMsg.op = WSMessage.OP_SEND_MESSAGE;
		        heartMsg.seq = 1;
		        heartMsg.ver = WSMessage.WS_VER;
		        BaseWSBody<String> body = new BaseWSBody<String>();
		        body.command = BaseWSBody.SOCKET_CLICK_HEART;
		        body.args = mUser.getUuid();
		        heartMsg.body = body;
				heartJson = mSocketGson.toJson(heartMsg);
			}
            mWebSocketManager.sendMessage(heartJson);
        }
    }

	private void onRoomMemberChange(int type, WSMember member) {
		// The online count is taken from each join or exit event. A join with an unknown uuid goes
		// to the top of the grid; an exit removes the first member with that uuid and drops the
		// uuid. The grid is resized either way.
		setOnlineMember(member.online_member);
		if (type == 1) {
			if (!mMemberUids.contains(member.uuid)) {
				UserInfo user = new UserInfo();
				user.setAvatar(member.avatar);
				user.setNickname(member.nickname);
				user.setUuid(member.uuid);
				user.setGlevel(member.glevel);
				user.setLevel(member.level);
				mMembers.add(0, user);
				mMemberUids.add(member.uuid);
			}
		} else if (mMemberUids.contains(member.uuid)) {
			int index = -1;
			for (int i = 0; i < mMembers.size(); i++) {
				UserInfo userInfo = mMembers.get(i);
				if (userInfo.getUuid().equals(member.uuid)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				mMembers.remove(index);
			}
			mMemberUids.remove(member.uuid);
		}

		setMemberGridSize(mMembers.size());
		mMemberAdapter.notifyDataSetChanged();
	}
    
	private boolean isNextLianAnimation(WSPresent next, WSPresent current) {
		// True only when the next present continues the same sender's combo on the same gift with
		// a count exactly one higher: 3 then 4 continues, while 3 then 5 or a different gift
		// starts a new display.
		if (next == null) {
			return false;
		}
		if (!next.getFromUuid().equals(current.getFromUuid())) {
			return false;
		}
		if (next.getGiftId() != current.getGiftId()) {
			return false;
		}
		if (next.getGiftLianCount() - current.getGiftLianCount() != 1) {
			return false;
		}
		return true;
	}
	
    private LinkedList<WSPresent> getQueueByType(int type) {
    	if (type == 1) {
			return mPresentsQueueA;
		} else {
			return mPresentsQueueB;
		}
    }
    
	private WSPresent peekNextPresent(int type) {
		// Reads the oldest entry without removing it, since push adds at the head.
		LinkedList<WSPresent> queue = getQueueByType(type);
		if (queue == null || queue.size() == 0) {
			Log.v("Robin", "getNextPresent type:" + type +",queue size 0");
			return null;
		}
		return queue.peekLast();
	}

	private WSPresent pollNextPresent(int type) {
		// Removes and returns the oldest entry, or null when the lane is empty.
		LinkedList<WSPresent> queue = getQueueByType(type);
		if (queue == null || queue.size() == 0) {
			Log.v("Robin", "getNextPresent type:" + type +",queue size 0");
			return null;
		}
		return queue.pollLast();
	}

	private void handleNormalAnimation(int type) {
		// Starts the oldest queued present of the given lane when that lane's layout is empty.
		LinkedList<WSPresent> queue = null;
		if (type == 1) {
			queue = mPresentsQueueA;
		} else {
			queue = mPresentsQueueB;
		}
		if (queue.size() == 0) {
			return;
		}
		LinearLayout layout = null;
		if (type == 1) {
			layout = llGiftLayout1;
		} else {
			layout = llGiftLayout2;
		}
		if (layout.getChildCount() <= 0) {
			WSPresent current = queue.pollLast();
			displayNormalGiftEffects(type, layout, current);
		}
	}

	private void processNewMessage(IMMessage imMsg) {
		// Rows always join the list; when the user has scrolled up, the badge counts them instead
		// of scrolling, and from the 100th unread row on it shows 99+.
		mMessages.add(imMsg);
		if (!mIsMsgLast) {
			mUnreadCount++;
			if (mUnreadCount > 99) {
				mNewMsgNum.setText("99+");
			} else {
				mNewMsgNum.setText(String.valueOf(mUnreadCount));
			}
			mNewMsgNum.setVisibility(View.VISIBLE);
		}
		mMessageAdapter.notifyDataSetChanged();
		if (mIsMsgLast && mMsgListView.getCount() > 1) {
			mMsgListView.setSelection(mMsgListView.getCount() - 1);
		}
	}
	
    private void sendPresent(Present p, Bundle data) {
    	// Reads the counts that GivePresentPopup put into the message data and sends them with the
    	// room id, live id and gift id.
    	int presentNum = data.getInt("present_num");
    	int lianCount = data.getInt("lian_count");
    	int numType = data.getInt("num_type");
    	mStreamApi.givePresent("" + mRoomId, mLiveId, p.getGiftId() + "", presentNum, numType, lianCount);
    }
    
	private void hostCloseStream(StreamEndEntity entity) {
		// Returns once the room has been left; otherwise it fills a missing entity from the local
		// counters (120 diamonds become "120"), adds the host and follow data, and replaces this
		// screen with the end page.
		if (!MseeLiveApplication.isInStreamRoom) {
			return;
		}
		if (entity == null) {
			entity = new StreamEndEntity();
			entity.setLiveId(mLiveId);
	    	entity.setTotalDiamond(mDiamondCount + "");
	    	entity.setTotalOnlineMember(mAudienceCount + "");
	    	entity.setTotalOnlineTime(totalTime + "");
		}
    	entity.setSubscribed(hasSubscribeHost);
		entity.setHost(mType == TYPE_BROADCAST);
		entity.setCover(mCover);
    	entity.setHostId(mHostId);
        Intent intent = new Intent(this, LiveEndActivity.class);
        intent.putExtra("data", entity);
        startActivity(intent);
        finish();
	}
	
    private void showTextMessage(TIMMessage timMessage) {
        Log.w(TAG, "showTextMessage ");
    	// Unlike processNewMessage, this always scrolls to the bottom and never counts as unread.
    	IMMessage msg = new IMMessage(timMessage);
		msg.setTime(timMessage.timestamp());
		msg.setSenderId(msg.getSenderId());
		msg.setType(IMMessage.Type.Text);
		mMessages.add(msg);
		mMessageAdapter.notifyDataSetChanged();
		if (mMsgListView.getCount() > 1) {
			mMsgListView.setSelection(mMsgListView.getCount() - 1);
		}
    }
	
	@Override
	public void refreshText(TIMMessage timMsg) {
		// A null message means sending failed and shows a toast; otherwise the row is added
		// through the handler.
		if (timMsg == null) {
			ToastUtils.ToastS("消息发送失败");
			return;
		}
		Message msg = new Message();
		msg.what = REFRESH_CHAT;
		msg.obj = timMsg;
		mHandler.sendMessage(msg);
	}
	
	@Override
    public void refreshThumbUp() {
    	
    }
    
    @Override
    public boolean showInviteView(String id) {
    	return false;
    }

    @Override
    public void cancelMemberView(String id) { }

    @Override
    public void readyToQuit() {
    }

    @Override
    public void cancelInviteView(String id){}

    /************************************view数据加载************************************/
    /**
     * 初始化查看直播观众数量等控件
     */
    @Override
    public void initView(){
    	// Page 0 is blank and page 1 holds the overlay, and the pager starts on the last page;
    	// taps on the overlay close the input and send a like.
    	mMainView = LayoutInflater.from(this).inflate(R.layout.include_live_stream_bottom_layout, null);
    	
    	View blank = new View(this);
    	mViewList = new ArrayList<View>();
    	mViewList.add(blank);
    	mViewList.add(mMainView);
    	mPagerAdapter = new StreamPagerAdapter(mViewList);
    	mPager.setAdapter(mPagerAdapter);
    	mPagerAdapter.notifyDataSetChanged();
    	mPager.setCurrentItem(mViewList.size() - 1);
    	
    	mMainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(HIDE_INPUT_LAYOUT);
				mHandler.sendEmptyMessage(ADD_HEART);
			}
		});
    	
    	llDimondCount = (LinearLayout)mMainView.findViewById(R.id.live_stream_ll_dimond_count);
    	llTopLayout = (LinearLayout)mMainView.findViewById(R.id.live_stream_top_layout);
    	llHeader = (LinearLayout)mMainView.findViewById(R.id.live_stream_header_layout);
        llTopLayout.setOnClickListener(this);
		llGiftLayout = (LinearLayout)mMainView.findViewById(R.id.live_stream_ll_gift_list);
			llGiftLayout1 = (LinearLayout)mMainView.findViewById(R.id.live_stream_ll_gift_1);
			llGiftLayout2 = (LinearLayout)mMainView.findViewById(R.id.live_stream_ll_gift_2);
		
		llInputLayout = (LinearLayout)mMainView.findViewById(R.id.live_stream_ll_input_layout);
		llInputLayout.setOnClickListener(this);
			llEmojLayout = (LinearLayout)mMainView.findViewById(R.id.live_stream_ll_emoj);
            mEmojPager = (ViewPager)mMainView.findViewById(R.id.live_stream_emojis_pager);
            llEmojDot = (LinearLayout)mMainView.findViewById(R.id.live_stream_emojis_ll_dot);
        rlFuncLayout = (RelativeLayout)mMainView.findViewById(R.id.live_stream_rl_funtion_layout);
		llAudience = (LinearLayout)mMainView.findViewById(R.id.live_stream_ll_audience);
		llHost = (LinearLayout)mMainView.findViewById(R.id.live_stream_ll_host);
        	funLayout = (PeriscopeLayout) mMainView.findViewById(R.id.live_stream_fun_layout);
        	funLayout.setOnClickListener(this);

		mSystemMsg = (TextView)mMainView.findViewById(R.id.live_stream_system_msg);
		mMsgListView = (ListView)mMainView.findViewById(R.id.live_stream_lv_msg_list);
		memberGridView = (GridView)mMainView.findViewById(R.id.live_stream_audiences);
		hostHeader = (ImageView)mMainView.findViewById(R.id.live_stream_owner_header);
		mAudienceNum = (TextView)mMainView.findViewById(R.id.live_stream_audience_num);
		mDiamondNum = (TextView)mMainView.findViewById(R.id.live_stream_dimond_num);
		ibSubscribe = (ImageButton)mMainView.findViewById(R.id.live_stream_ib_subscribe);
    	ibSubscribe.setOnClickListener(this);
    	ibSwitch = (ImageButton)mMainView.findViewById(R.id.live_stream_ib_switch_camera);
    	ibSwitch.setOnClickListener(this);
    	ibSwitch.setVisibility(View.GONE);
    	ibBeauty = (ImageButton)mMainView.findViewById(R.id.live_stream_ib_beautify);
    	ibBeauty.setOnClickListener(this);
    	ibTorch = (ImageButton)mMainView.findViewById(R.id.live_stream_ib_torch);
    	ibTorch.setOnClickListener(this);
    	ibShare = (ImageButton)mMainView.findViewById(R.id.live_stream_ib_share);
    	ibShare.setOnClickListener(this);
		ibGift = (ImageButton)mMainView.findViewById(R.id.live_stream_ib_gift);
		ibGift.setOnClickListener(this);
		ibInput = (ImageButton)mMainView.findViewById(R.id.live_stream_ib_inputmsg);
		ibInput.setOnClickListener(this);
		// Input stays disabled until the chat room is joined or the host's surface is created.
		ibInput.setClickable(false);
		ibEmotion = (ImageButton)mMainView.findViewById(R.id.live_stream_ib_emotion);
		ibEmotion.setOnClickListener(this);
		ibEmojSend = (ImageButton)mMainView.findViewById(R.id.live_stream_emojs_iv_send);
		ibEmojSend.setOnClickListener(this);
		ibEmojDel = (ImageButton)mMainView.findViewById(R.id.live_stream_emojs_iv_del);
		ibEmojDel.setOnClickListener(this);
        mMsgSendBtn = (TextView)mMainView.findViewById(R.id.live_stream_tv_send);
        mMsgSendBtn.setOnClickListener(this);

        mMsgInput = (EditText)mMainView.findViewById(R.id.live_stream_et_input);
        mMsgInput.setOnClickListener(this);
        mNewMsgNum = (TextView)mMainView.findViewById(R.id.live_stream_new_unread_num);
    }
    
    public boolean isInputVisible() {
		// Closes the input when it is open and returns true; otherwise returns false and changes
		// nothing.
		if (llInputLayout.getVisibility() == View.VISIBLE) {
			hideInputLayout();
			return true;
		}
    	return false;
    }
    
    /**
     * 显示输入框
     * */
    private void showInputLayout(String text) {
        // Opens the keyboard, hides the function row and the stop button, and prefills any given
        // text with the cursor at its end, for example "@name " for a mention.
        Utils.openKeyboard(mMsgInput);
        llInputLayout.setVisibility(View.VISIBLE);
        llInputLayout.requestFocus();
        rlFuncLayout.setVisibility(View.GONE);
        ibStop.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(text)) {
        	mMsgInput.setText(text);
        	mMsgInput.setSelection(text.length());
        }
    }

	/**
     * 隐藏输入框
     * */
    private void hideInputLayout() {
        // Also hides the emoji panel and resets its toggle icon, so the next opening starts on the
        // keyboard.
        Utils.closeKeyboard(mMsgInput);
        llInputLayout.setVisibility(View.GONE);
        rlFuncLayout.setVisibility(View.VISIBLE);
        ibStop.setVisibility(View.VISIBLE);
        llEmojLayout.setVisibility(View.GONE);
        ibEmotion.setImageResource(R.drawable.selector_live_stream_emotion);
        hasEmotionShow = false;
    }
	
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes every key-up; back closes the input first, so only a second back
		// press quits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (llInputLayout.getVisibility() == View.VISIBLE) {
				hideInputLayout();
			} else {
				quitLiveByPurpose();
			}
		}
		return true;
	}

    
    private void quitLiveByPurpose() {
		// The host must confirm in a dialog before the stop path runs; a viewer leaves and closes
		// the screen at once.
		if (MySelfInfo.getInstance().getIdStatus() == 1) {
			hostCloseAlertDialog();
		} else {
			memberQuitRoom();
			finish();
		}
    }
    
    /**
     * 主播结束直播弹窗
     */
    private void hostCloseAlertDialog() {
		String title = getString(R.string.live_stream_dialog_stop_title);
		// Only the right button goes on to onHostConfirmQuit; the left one just closes the dialog.
		dialog = new DialogOkCancel(this, false, title, null, null);
		dialog.setOnclickOperListener(new OnclickOperListener() {
			@Override
			public void onclickOper(OperType type, Object obj) {
				switch(type) {
				case LeftBtnClick:
					dialog.dismiss();
					break;
				case RightBtnClick:
					dialog.dismiss();
					onHostConfirmQuit();
					break;
				}
			}
		});
		dialog.show();
    }
    /**
     * 用户弹窗
     * */
    private void showMemberDialog(String uuid, UserInfo info) {
    	// The flag, chosen from the room mode and the uuid, decides what the popup offers: a
    	// viewer sees the host, another member or themselves, and the host sees themselves or
    	// another member. An empty uuid opens nothing.
    	hideInputLayout();
    	if (!TextUtils.isEmpty(uuid)) {
    		int flag = StreamMemberProfilePop.FLAG_WATCH_HOST;
    		if (mType == TYPE_WATCH) {
    			if (mHostId.equals(uuid)) {
    				flag = StreamMemberProfilePop.FLAG_WATCH_HOST;
    			} else if (!mUser.getUuid().equals(uuid)){
    				flag = 2;
    			} else {
    				flag = StreamMemberProfilePop.FLAG_SELF;
    			}
    		} else {
    			if (mUser.getUuid().equals(uuid)) {
    				flag = StreamMemberProfilePop.FLAG_SELF;
    			} else {
    				flag = StreamMemberProfilePop.FLAG_HOST_WATCH_OTHER;
    			}
    		}
        	StreamMemberProfilePop pop = new StreamMemberProfilePop(this, uuid, info, flag);
        	pop.setOnclickOperListener(new OnclickOperListener() {
    			@Override
    			public void onclickOper(OperType type, Object obj) {
    				UserInfo member = ((UserInfo)obj);
    				switch(type) {
    				case ToPersonalPage:
    					personalPage(member.getUuid());
    					break;
    				case Subscribe:
    					// A followed member is unfollowed with type 0; otherwise the member is
    					// followed with type 1.
    					int subType = member.getIsFollowed() == 1 ? 0 : 1;
    					subscribe(subType, member.getUuid());
    					break;
    				case Report:
    					report();
    					break;
    				case At:
    					String atText = "@" + member.getNickname() + " ";
    					showInputLayout(atText);
    					break;
    				case Silence:
    					silent(member);
    					break;
    				}
    			}
    		});
        	pop.show(mMainView);
    	}
    }
    
    private void personalPage(String uuid) {
    	Intent intent = new Intent(this, HostPageActivity.class);
    	intent.putExtra("uuid", uuid);
    	startActivity(intent);
    }
    
    private void getBlackList() {
    	myApi.getBlackList(0);
    }
    
    private boolean isMemberSilented(String uuid) {
    	// Linear scan of the local blacklist by uuid.
    	if (mBlackList == null || mBlackList.size() == 0) return false;
    	for(UserInfo user : mBlackList) {
    		if (user.getUuid().equals(uuid)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    private void silent(UserInfo member) {
    	String uuid = member.getUuid();
        // Type 1 silences and type 0 lifts it, chosen from the local blacklist.
        int type = 1;
        if (isMemberSilented(uuid)) {
        	type = 0;
    	}
    	myApi.black(type, member);
    }
    
    private void report() {
    	mStreamApi.reportLive(mLiveEntity.getLiveId());
    }
    
    private void showOrHideDonationPop() {
    	// Toggles the donation popup; the popup is created in handleDetail, so this needs the
    	// detail first.
    	if (donationPop.isShowing()) {
    		donationPop.dismiss();
    	} else {
    		donationPop.show(mMainView);
    	}
    }
    
    private void showPresentDialog() {
    	// While GivePresentPopup.isLian is set, the existing popup is shown again instead of a new
    	// one, so a combo in progress continues.
    	if (!GivePresentPopup.isLian) {
    		presentPop = new GivePresentPopup(this, mHandler);
    	}
    	presentPop.show(mMainView);
    }
    
    private void sendMsg() {
    	// Input that is blank after trimming is not sent; the field is cleared before sending.
    	String content = mMsgInput.getText().toString().trim();
    	if (!TextUtils.isEmpty(content)) {
	        mMsgInput.setText("");
			mLiveHelper.sendMessage(content);    	
    	}
    }
    
    private void toggleFlashMode() {
    	// Only the back camera toggles the torch; the callback's result picks the icon, which is
    	// set through runOnUiThread.
    	boolean frontCamera = mLiveHelper.isFrontCamera();
    	if (!frontCamera) {
            mLiveHelper.toggleFlashLight(new LiveHelper.LiveCallBack() {
                @Override
                public void callBack(int type, Object obj) {
                    final boolean flashLightOn = (Boolean)obj;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int iconRes = flashLightOn ? R.drawable.selector_live_stream_torch :
                                R.drawable.selector_live_stream_closetorch;
                            ibTorch.setImageResource(iconRes);
                        }
                    });
                }
            });
    	}
    }
    
    private void enableBeautify() {
        // On supported devices flips between level BEAUTY_PARAM and 0 and swaps the icon; on other
        // devices only the off icon is shown.
        int res = R.drawable.selector_live_stream_closebeautify;
        boolean enableBeauty = AVVideoCtrl.isEnableBeauty();
        if (enableBeauty) {
            mEnableBeautify = !mEnableBeautify;
            int beautyLevel = mEnableBeautify ? BEAUTY_PARAM : 0;
            mQavsdkControl.getAVContext().getVideoCtrl().inputBeautyParam(beautyLevel);
            if (mEnableBeautify) {
            	res = R.drawable.selector_live_stream_beautify;
            }
            ibBeauty.setImageResource(res);
        } else {
            ibBeauty.setImageResource(R.drawable.selector_live_stream_closebeautify);
        }
    }
	
	private void displayNormalGiftEffects(final int type, final LinearLayout layout, final WSPresent present) {
		// Takes an effect view for the present from GiftEffectManager, replaces the lane's content
		// with it and hides the combo counter until the zoom step starts.
		final GiftEffectManager.EffectViewHolder holder = mGiftEffectManager.getEffectHolder(present);
		layout.removeAllViews();
		holder.llContinue.setVisibility(View.INVISIBLE);
		layout.addView(holder.root);
		startAnimation(type, present, holder, layout);
	}

	
	private void checkAndPlayNextAnimation(int type, LinearLayout layout, WSPresent present, GiftEffectManager.EffectViewHolder holder, boolean isFormerLian) {
		// Plays the next queued present in the same lane, or empties the lane so
		// handleNormalAnimation sees it as free again.
		WSPresent nextPresent = pollNextPresent(type);
		if (nextPresent != null) {
			displayNormalGiftEffects(type, layout, nextPresent);
		} else {
			layout.removeAllViews();
		}
	}
	
	
	
	private void displayLianGiftEffects(final int type, final LinearLayout layout, final WSPresent present, final GiftEffectManager.EffectViewHolder holder) {
		// Plays only the combo counter zoom, 800 ms from 3x down to 1x with a bounce, then moves
		// on to the next queued present.
		ObjectAnimator   scaleXOA = ObjectAnimator.ofFloat(holder.llContinue, "scaleX", 3,1);
		ObjectAnimator   scaleYOA = ObjectAnimator.ofFloat(holder.llContinue, "scaleY", 3,1);
        scaleYOA.addListener(new GiftAnimatorListener(type, present.getGiftLianCount()){
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
        });
		AnimatorSet scaleSet = new AnimatorSet();
		scaleSet.playTogether(scaleXOA, scaleYOA);
		scaleSet.setInterpolator(new BounceInterpolator());
		scaleSet.setDuration(800);
		scaleSet.addListener(new GiftAnimatorListener(type){
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				holder.llContinue.setVisibility(View.VISIBLE);
				mGiftEffectManager.addContinue(present.getGiftLianCount(), holder.llContinue);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				checkAndPlayNextAnimation(type, layout, present, holder, true);
			}
		});
		
		scaleSet.start();
	}
	
	private AnimatorSet getEnterAnimator(View root) {
		// 进场动画：从左往右
		ObjectAnimator enterTrans = ObjectAnimator.ofFloat(root, "translationX", -300, 0);
		// 进场动画：透明度
		ObjectAnimator enterAlpha = ObjectAnimator.ofFloat(root, "alpha", 0, 1);
		enterAlpha.setDuration(500);
		enterAlpha.setInterpolator(new AccelerateInterpolator());
		// 进场动画集和
		AnimatorSet enterSet = new AnimatorSet();
		enterSet.playTogether(enterAlpha, enterTrans);
		return enterSet;
	}
	
	private AnimatorSet getScaleAnimator(View root) {
		// Zooms the view from 3x down to 1x over 800 ms with a bounce.
		ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(root, "scaleX", 3,1);
		ObjectAnimator scaleYOA = ObjectAnimator.ofFloat(root, "scaleY", 3,1);
		AnimatorSet scaleSet = new AnimatorSet();
		scaleSet.playTogether(scaleXOA, scaleYOA);
		scaleSet.setInterpolator(new BounceInterpolator());
		scaleSet.setDuration(800);
		return scaleSet;
	}
	
	private AnimatorSet getExitAnimator(View root) {
		// 离场动画
		AnimatorSet leaveSet = new AnimatorSet();
		ObjectAnimator leaveOA = ObjectAnimator.ofFloat(root, "translationX", 0, -200);
		ObjectAnimator leaveAlpha = ObjectAnimator.ofFloat(root, "alpha", 1, 0);
		leaveSet.playTogether(leaveOA, leaveAlpha);
		leaveSet.setDuration(500);
		leaveSet.setStartDelay(1000);
		return leaveSet;
	}
	

	private void displayPresentAnimation(final int layouttype, final WSPresent current, WSPresent next, final GiftEffectManager.EffectViewHolder holder) {
		// Chooses the steps from the lane state and the next present: an empty lane needs an
		// entry, and a present not continued by the next one needs an exit. Enter plus zoom ends
		// by calling onAnimEnd for the next combo step; the sets with an exit clear the lane at
		// the end. When the lane is busy and the next present continues the combo, the set has no
		// steps.
		LinearLayout layout = null;
		if (layouttype == 1) {
			layout = llGiftLayout1;
		} else {
			layout = llGiftLayout2;
		}
		boolean needEnterAnim = false;
		boolean needExitAnim = false;
		GiftEffectManager.EffectViewHolder viewHolder = mGiftEffectManager.getEffectHolder(current);
		if (layout.getChildCount() == 0) {
			needEnterAnim = true;
		} 
		if (isNextLianAnimation(next, current)) {
			viewHolder = holder;
		} else {
			needExitAnim = true;
		}
		AnimatorSet scaleSet = getScaleAnimator(holder.llContinue);
		AnimatorSet enterSet = getEnterAnimator(holder.root);
		AnimatorSet exitSet  = getExitAnimator(holder.root);
		enterSet.addListener(new GiftAnimatorListener(viewHolder){
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mGiftEffectManager.addContinue(current.getGiftLianCount(), this.viewHolder.llContinue);
				this.viewHolder.llContinue.setVisibility(View.VISIBLE);
			}
		});
		final LinearLayout layout1 = layout;
		exitSet.addListener(new GiftAnimatorListener(viewHolder){
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				onAnimEnd(layouttype, this.viewHolder);
				if (holder != null) {
					holder.root.setVisibility(View.INVISIBLE);
				}
				layout1.removeAllViews();
			}
		});
		AnimatorSet set = new AnimatorSet();
		if (needEnterAnim && !needExitAnim) {
			scaleSet.addListener(new GiftAnimatorListener(viewHolder){
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					onAnimEnd(layouttype, this.viewHolder);
				}
			});
			set.playSequentially(enterSet, scaleSet);
		} else if (!needEnterAnim && needExitAnim) {
			set.playSequentially(scaleSet, exitSet);
		} else if (needEnterAnim && needExitAnim) {
			set.playSequentially(enterSet, scaleSet, exitSet);
		}
		set.start();
	}
	
	private void onAnimEnd(int layouttype, GiftEffectManager.EffectViewHolder holder) {
		// Takes the next present of the lane and plays it, peeking at the one after it to decide
		// whether the view stays for a combo.
		WSPresent currPresent = pollNextPresent(layouttype);
		if (currPresent != null) {
			WSPresent nextPresent = peekNextPresent(layouttype);
			displayPresentAnimation(layouttype, currPresent, nextPresent, holder);
		}
	}
	
	private void startAnimation(
			final int layoutType,
			final WSPresent current,
			final GiftEffectManager.EffectViewHolder holder,
			final LinearLayout layout) {
		// 进场动画：从左往右
		ObjectAnimator enterTrans = ObjectAnimator.ofFloat(holder.root, "translationX", -300, 0);
		// 进场动画：透明度
		ObjectAnimator enterAlpha = ObjectAnimator.ofFloat(holder.root, "alpha", 0, 1);
		enterAlpha.setDuration(500);
		enterAlpha.setInterpolator(new AccelerateInterpolator());
		// 进场动画集和
		AnimatorSet enterSet = new AnimatorSet();
		enterSet.playTogether(enterAlpha, enterTrans);

		// 离场动画集和
		AnimatorSet leaveSet = new AnimatorSet();
		ObjectAnimator leaveOA = ObjectAnimator.ofFloat(holder.root, "translationX", 0, -200);
		ObjectAnimator leaveAlpha = ObjectAnimator.ofFloat(holder.root, "alpha", 1, 0);
		leaveSet.playTogether(leaveOA, leaveAlpha);
		leaveSet.setDuration(500);
		leaveSet.setStartDelay(1000);
		leaveSet.addListener(new GiftAnimatorListener(layoutType) {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				checkAndPlayNextAnimation(type, layout, current, holder, false);
			}
		});
		
		// 数字动画
		ObjectAnimator   scaleXOA = ObjectAnimator.ofFloat(holder.llContinue, "scaleX", 3,1);
		ObjectAnimator   scaleYOA = ObjectAnimator.ofFloat(holder.llContinue, "scaleY", 3,1);
		
        scaleYOA.addListener(new GiftAnimatorListener(layoutType, current.getGiftLianCount()){
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// The counter shows the combo count when its zoom starts.
				mGiftEffectManager.addContinue(lianCount, holder.llContinue);
			}
        });
        
		AnimatorSet scaleSet = new AnimatorSet();
		scaleSet.playTogether(scaleXOA, scaleYOA);
		scaleSet.setInterpolator(new BounceInterpolator());
		scaleSet.setDuration(800);
		scaleSet.addListener(new GiftAnimatorListener(layoutType) {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				holder.llContinue.setVisibility(View.VISIBLE);
			}
		});
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(enterSet, scaleSet, leaveSet);
		// 执行动画
		set.start();
	}

    private void showShareDialog() {
    	// Only the Share operation from the dialog is acted on.
    	shareDialog = new ShareDialog(this, new OnclickOperListener() {
			@Override
			public void onclickOper(OperType type, Object obj) {
				if (type == OperType.Share) {
					SHARE_MEDIA share = (SHARE_MEDIA)obj;
					onShareClick(share);
				}
			}
		});
    	shareDialog.show(mMainView);
    }
    
    private boolean hasBindWeibo() {
    	return !TextUtils.isEmpty(mUser.getWeiboToken());
    }
    
    private void onShareClick(SHARE_MEDIA share) {
    	// For SHARE_MEDIA.SINA with a bound token, the share goes through StreamApi; every other
    	// case shares through the client SDK.
    	if (share == SHARE_MEDIA.SINA && hasBindWeibo()) {
    		mStreamApi.shareToWeibo(mLiveEntity.getLiveId(), 3);
    	} else {
    		performShare(share);
    	}
    }
    
	private UMShareListener umShareListener = new UMShareListener() {
		// A successful client share is also announced to the room through the socket.
		@Override
		public void onResult(SHARE_MEDIA platform) {
			onSubscribeOrShareSuccess(BaseWSBody.SOCKET_SHARE);
            ToastUtils.ToastS("分享成功");
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.ToastS("分享失败");
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.ToastS("分享已取消");
		}
	};
    
    private void performShare(SHARE_MEDIA platform) {
    	// Uses the configured share text for type 3 when there is one, else a default string, with
    	// the app name as title and the live cover as image.
    	ShareDocument document = ShareDocumentUtil.getShareDocument(this, 3);
    	String content = "";
    	if (document != null) {
    		content = document.getContent();
    	}
    	if (TextUtils.isEmpty(content)) {
    		content = getString(R.string.share_default_document_type3);
    	}
    	new ShareAction(this).setPlatform(platform).setCallback(umShareListener)
        .withText(content)
        .withTargetUrl("http://www.live-share.example/app/share.html?live_id=" + mLiveId)//分享url 
        .withTitle(getString(R.string.app_name))//分享标题 
        .withMedia(new UMImage(this, mLiveEntity.getLiveCover()))//分享图片
        .share();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Forwarded so that the share SDK can deliver the results of the screens it opened to
    	// umShareListener.
    	UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    
    private void subscribe(int type, String uuid) {
    	mFollowApi.follow(type, uuid);
    }

    @Override
    public void onClick(View v) {
        // Clicks from the overlay and the stop button arrive here; several cases post
        // HIDE_INPUT_LAYOUT and then ADD_HEART, so a tap on empty space closes the input and sends
        // a like.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.live_stream_ib_stop:
        	quitLiveByPurpose();
        	break;
        case R.id.live_stream_bottom_layout:
        	hideInputLayout();
        	break;
        case R.id.live_stream_fun_layout:
        	mHandler.sendEmptyMessage(HIDE_INPUT_LAYOUT);
			mHandler.sendEmptyMessage(ADD_HEART);
            break;
        case R.id.live_stream_top_layout:
        	mHandler.sendEmptyMessage(HIDE_INPUT_LAYOUT);
			mHandler.sendEmptyMessage(ADD_HEART);
            break;
        case R.id.live_stream_ib_inputmsg:
        	showInputLayout(null);
            break;
        case R.id.live_stream_ib_gift:
        	showPresentDialog();
        	break;
        case R.id.live_stream_ib_share:
        	showShareDialog();
        	break;
        case R.id.live_stream_ib_torch:
        	toggleFlashMode();
        	break;
        case R.id.live_stream_ib_beautify:
        	enableBeautify();
        	break;
        case R.id.live_stream_ib_switch_camera:
        	onSwitchCamera();
        	break;
        case R.id.live_stream_ib_emotion:
        	onEmotionClick();
        	break;
        case R.id.live_stream_tv_send:
        case R.id.live_stream_emojs_iv_send:
        	sendMsg();
        	break;
        case R.id.live_stream_et_input:
        	// Tapping the text field while the emoji panel is open switches back to the keyboard.
        	mMsgInput.requestFocus();
        	if (hasEmotionShow) {
        		onEmotionClick();
        	}
        	break;
        case R.id.live_stream_emojs_iv_del:
        	onEmotionDelClick();
        	break;
        case R.id.live_stream_header_layout://主播信息
        	showMemberDialog(mHostId, null);
        	break;
        case R.id.live_stream_ib_subscribe://关注主播
        	subscribe(1, mHostId);
        	break;
        case R.id.live_stream_ll_dimond_count://砖石数量
        	mHandler.sendEmptyMessage(HIDE_INPUT_LAYOUT);
        	showOrHideDonationPop();
        	break;
        }
    }
    
    /**
     * 模拟软键盘删除键
     */
    private void onEmotionDelClick() {
        // Sends a delete key event to the field so it deletes as the soft keyboard's delete key
        // would.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        mMsgInput.dispatchKeyEvent(event);
    }
    
    private void onEmotionClick() {
    	// Toggles between the emoji panel and the keyboard; the icon shows the mode that the next
    	// tap switches to.
    	hasEmotionShow = !hasEmotionShow;
    	int res;
    	if (hasEmotionShow) {
    		res = R.drawable.selector_live_stream_keyboard;
            llEmojLayout.setVisibility(View.VISIBLE);
            Utils.closeKeyboard(mMsgInput);
		} else {
			res = R.drawable.selector_live_stream_emotion;
            llEmojLayout.setVisibility(View.GONE);
            Utils.openKeyboard(mMsgInput);
		}
    	ibEmotion.setImageResource(res);
    }
    
    private void onStartStreamSuccess(LiveEntity entity) {
        L.v(TAG, "STREAM_LIVE_START "
        		+ "liveId:" + entity.getLiveId()
        		+ ",roomId:" + mRoomId
        		+ ",rtmpUrl:" + rtmpUrl
        		+ ",flvUrl:" + flvUrl);
        // Moves the host's record to status 2 with the live, room, channel and push-room ids,
        // saves it, then sends the push urls to the server.
        mLiveEntity = entity;
		mStreamRecord.setLiveId(entity.getLiveId());
		mStreamRecord.setRoomId(mRoomId);
		mStreamChannelId = mLiveHelper.getStreamChannelId();
		pushRoomId = mLiveHelper.getPushRoomId();
		mStreamRecord.setStreamChannelId(mStreamChannelId);
		mStreamRecord.setPushRoomId(pushRoomId);
		mStreamRecord.setStatus(2);
		mStreamRecordManager.saveRecord(mStreamRecord);
		L.v("Robin", "mStreamRecord:"+mStreamRecord.toString());
    	mStreamApi.setStreamCallBack(entity.getLiveId(), mRoomId + "", rtmpUrl, flvUrl);
    }
    
    private void startNodePlay(LiveEntity entity) {
    	// Shows the surface for the player, hides the AV view, starts playing the stream url and
    	// joins the IM chat group.
    	mSurfaceView.setVisibility(View.VISIBLE);
    	mAVView.setVisibility(View.GONE);
        mLivePlayer.startPlay(entity.getStreamUrl());
        mLiveHelper.initTIMListener(CurLiveInfo.chatRoomId);
        mEnterRoomHelper.joinIM(CurLiveInfo.chatRoomId);
    }
    
    private void setCurrentLiveInfo(LiveEntity entity) {
        // Copies the detail into fields and CurLiveInfo; the member count is stored one higher
        // than the reported online count, so 10 becomes 11.
        mLiveEntity = entity;
        mHostId = entity.getUuid();
        mGroupId = entity.getGroupId();
        mRoomId = entity.getRoomId();
        mCover = entity.getLiveCover();
        mWsSocketUrl = entity.getWsAddr();
        CurLiveInfo.setHostID(entity.getUuid());
        CurLiveInfo.setLiveId(entity.getLiveId());
        CurLiveInfo.setHostName(entity.getNickname());
        CurLiveInfo.setHostAvatar(entity.getAvatar());
        CurLiveInfo.setRoomNum(entity.getRoomId());
        CurLiveInfo.setChatRoomId(entity.getGroupId());
        CurLiveInfo.setMembers(entity.getOnlineMember() + 1);
    }
    
    private void clearCurrentLiveInfo() {
        // Empties the CurLiveInfo values set by setCurrentLiveInfo, so a later room does not start
        // with old values.
        CurLiveInfo.setHostID("");
        CurLiveInfo.setLiveId("");
        CurLiveInfo.setHostName("");
        CurLiveInfo.setHostAvatar("");
        CurLiveInfo.setRoomNum(0);
        CurLiveInfo.setChatRoomId("");
        CurLiveInfo.setMembers(0);
    }
    
    /**
     * 处理直播详情
     */
    private void handleDetail(LiveEntity entity) {
    	// Runs once the detail arrives: fills the state and header, opens the socket, enables the
    	// header and diamond clicks and loads the members. A viewer of a live room plays the url
    	// stream or falls back to the AV room, and a viewer of an ended room gets the end page.
    	// The host enters the AV room and loads the blacklist.
    	setCurrentLiveInfo(entity);
    	setHeaderView(entity.getAvatar());
    	setBlurImage();
    	setOnlineMember(entity.getOnlineMember());
    	setDiamondNum(entity.getNumDiamonds());
    	// 连接WebSocket
    	joinWebSocket(mWsSocketUrl);
    	llDimondCount.setOnClickListener(this);
    	llHeader.setOnClickListener(this);
        initDonationPop();
		getMemberList();
        if (mType == TYPE_WATCH) {//普通观众
        	hasSubscribeHost = entity.getIsFollowed() == 1;
        	int liveStatus = entity.getLiveStatus();
        	// Only status 1 counts as live; any other status ends the visit at once.
        	if (liveStatus == 1) {
        		if (mUseNodeMedia && !TextUtils.isEmpty(mLiveEntity.getStreamUrl())) {
        			startNodePlay(entity);
        		} else {
        			mUseNodeMedia = false;
        			mEnterRoomHelper.startEnterRoom();
        		}
            	if (hasSubscribeHost) {
        			ibSubscribe.setVisibility(View.GONE);
            	} else {
        			ibSubscribe.setVisibility(View.VISIBLE);
            	}
        	} else {
        		closeWebSocket();
        		StreamEndEntity endEntity = new StreamEndEntity();
        		endEntity.setLiveId(mLiveId);
        		endEntity.setTotalDiamond(entity.getNumDiamonds() + "");
        		endEntity.setTotalOnlineMember(entity.getTotalOnlineMember());
        		endEntity.setTotalOnlineTime(entity.getTotalOnlineTime());
        		hostCloseStream(endEntity);
        	}
        } else {//主播
			ibSubscribe.setVisibility(View.GONE);
            mEnterRoomHelper.startEnterRoom();
            getBlackList();
        }
    }
    
    private void setOnlineMember(int num) {
    	// Negative values are ignored, and 0 is shown as 1.
    	if (num >= 0) {
    		if (num == 0) {
    			num = 1;
    		}
    		mAudienceCount = num;
    		mAudienceNum.setText(num + "");
    	}
    }
    
    private void setDiamondNum(int diamond) {
    	// Negative values are ignored; a valid value is stored and shown with its label.
    	if (diamond >= 0) {
			mDiamondCount = diamond;
			mDiamondNum.setText("美钻 " + diamond);
    	}
    }
    
    private void handleFollowResult(Bundle bundle) {
    	// Type 1 means the request was a follow; any other type is reported as an unfollow.
    	int type = bundle.getInt("type");
    	if (type == 1) {
            ToastUtils.ToastS("关注成功");
    	} else {
            ToastUtils.ToastS("已取消关注");
    	}
    	String uuid = bundle.getString("uuid");
		// Only a result for the host changes the follow button; only a follow (type 1) broadcasts
		// the 9015 follow message.
		if (uuid.equals(mHostId)) {
			hasSubscribeHost = type == 1;
			ibSubscribe.setVisibility(hasSubscribeHost ? View.GONE : View.VISIBLE);
			if (hasSubscribeHost) onSubscribeOrShareSuccess(BaseWSBody.SOCKET_SUBSCRIBE);
		}
    }
	
	private void onSubscribeOrShareSuccess(int command) {
		// Builds a member message with the user's profile and room for the given command and sends
		// it through the socket opened in handleDetail.
		WSMessage<BaseWSBody<WSMember>> shareMsg = new WSMessage<BaseWSBody<WSMember>>();
		shareMsg.op = WSMessage.OP_SEND_MESSAGE;
		shareMsg.seq = 1;
		shareMsg.ver = WSMessage.WS_VER;
		WSMember member = new WSMember();
		member.avatar = mUser.getAvatar();
		member.nickname = mUser.getNickname();
		member.uuid = mUser.getUuid();
		member.room_id = mRoomId;
		BaseWSBody<WSMember> body = new BaseWSBody<WSMember>();
		body.command = command;
		body.args = member;
		shareMsg.body = body;
		String json = mSocketGson.toJson(shareMsg);
		mWebSocketManager.sendMessage(json);
	}
    
    private void handleEndResult(StreamEndEntity entity) {
		// Drops the saved record and leaves the AV room; after a forced offline the user is logged
		// out, otherwise the end page shows the server's totals.
		mStreamRecordManager.removeRecord(mLiveId);
		mEnterRoomHelper.quitLive();
        if (isForceOffline) {
        	finish();
        	MseeLiveApplication.getInstance().logoutToLogin();
        } else {
        	hostCloseStream(entity);
        }
    }
    
    private void sendSilentMessage(UserInfo member) {
    	// The silenced user's nickname and uuid go into blackname and owner, and the sender uuid
    	// is a fixed value.
    	WSMessage<BaseWSBody<WSBlackMember>> msg = new WSMessage<BaseWSBody<WSBlackMember>>();
    	BaseWSBody<WSBlackMember> body = new BaseWSBody<WSBlackMember>();
    	WSBlackMember bMember = new WSBlackMember();
    	msg.op = WSMessage.OP_SEND_MESSAGE;
    	msg.seq = 1;
    	msg.ver = WSMessage.WS_VER;
    	msg.body = body;
    	bMember.blackname = member.getNickname();
    	bMember.owner = member.getUuid();
    	bMember.uuid = "SystemMessage01";
    	bMember.roomid = mRoomId + "";
    	body.command = BaseWSBody.SOCKET_SILENT_USER;
    	body.args = bMember;
    	String silentMsg = mSocketGson.toJson(msg);
    	mWebSocketManager.sendMessage(silentMsg);
    }
    
    private void handleSilentResult(Bundle b) {
    	// The local blacklist always follows the result, but only a silence (type 1) is announced
    	// to the room.
    	int type = b.getInt("type");
    	UserInfo member = (UserInfo) b.getSerializable("member");
    	updateBlackList(type, member);
    	if (type == 1) {
    		sendSilentMessage(member);
    	}
    }
    
    private void updateBlackList(int type, UserInfo member) {
        // Any type other than 1 removes the first entry with the same uuid; type 1 appends the
        // member.
        if (type != 1) {
        	int index = -1;
        	for (int i = 0; i < mBlackList.size(); i++) {
        		UserInfo m = mBlackList.get(i);
        		if (m.getUuid().equals(member.getUuid())) {
        			index = i;
        			break;
        		}
        	}
        	if (index != -1) {
        		mBlackList.remove(index);
        	}
        } else {
        	mBlackList.add(member);
        }
    }
    
    private void updateCoins(SendGiftResult result) {
        // A negative coin count from the server is not written to the stored user.
        if (result.getNumCoins() >= 0) {
        	UserManager.getInstance().updateUserInfoField(mUser.getUuid(), "num_coins", result.getNumCoins());
        }
    }
    
    private void setMemberUids(List<UserInfo> list) {
		// Adds each uuid of a member page to the set used for duplicate checks.
		for (UserInfo userInfo : list) {
			mMemberUids.add(userInfo.getUuid());
		}
    }
    
    @Override
    public void getDataForView(Message msg) {
    	// The base class sees each reply first; the request code in arg1 then picks the handling.
    	super.getDataForView(msg);
        switch (msg.arg1) {
        case 40000:// 贡献榜
        	@SuppressWarnings("unchecked")
    		BaseListResult<UserInfo> dList = (BaseListResult<UserInfo>)((BaseResult)msg.obj).getData();
        	if (dList != null) {
	    		if (dList.getListContent() != null) {
	    			List<UserInfo> list = dList.getListContent();
	    			mDonationData.clear();
		        	mDonationData.addAll(list);
		        	donationPop.refresh();
	    		}
        	}
        	break;
        case 40002:// 成员列表
        	@SuppressWarnings("unchecked")
    		BaseListResult<UserInfo> data = (BaseListResult<UserInfo>)((BaseResult)msg.obj).getData();
        	// Page 1 clears the grid even when the reply has no list.
        	if (memberPage == 1) {
        		mMembers.clear();
        	}
        	if (data != null) {
        		if (data.getListContent() != null) {
        			List<UserInfo> list = data.getListContent();
        			mMembers.addAll(list);
        			setMemberUids(list);
        	    	setMemberGridSize(mMembers.size());
        	    	mMemberAdapter.notifyDataSetChanged();
        		}
        	}
        	break;
        case 40005:// 直播详情
        	LiveEntity detail = (LiveEntity)((BaseResult)msg.obj).getData();
        	handleDetail(detail);
        	break;
        case 40003:
        	L.v(TAG, "STREAM_CALL_BACK success");
        	break;
        case 40009:// 开始直播
        	LiveEntity entity = (LiveEntity)((BaseResult)msg.obj).getData();
        	onStartStreamSuccess(entity);
        	break;
        case 40004:// 结束直播
        	StreamEndEntity endEntity = (StreamEndEntity)((BaseResult)msg.obj).getData();
        	handleEndResult(endEntity);
        	break;
        case 40008:// 送礼物
        	SendGiftResult result = (SendGiftResult)((BaseResult)msg.obj).getData();
        	updateCoins(result);
        	break;
        case 40006:// 举报
        	String reportMsg = getHttpReturnMsg(msg.obj, "举报成功");
        	ToastUtils.ToastS(reportMsg);
        	break;
        case 40010:// 分享到微博
        	onSubscribeOrShareSuccess(BaseWSBody.SOCKET_SHARE);
        	ToastUtils.ToastS("分享成功");
        	break;
        case 70006:// 黑名单
        	@SuppressWarnings("unchecked")
    		BaseListResult<UserInfo> blackListResult = (BaseListResult<UserInfo>)((BaseResult)msg.obj).getData();
    		// An empty list keeps the previous local blacklist.
    		List<UserInfo> memberList = blackListResult.getListContent();
        	if (memberList != null && memberList.size() > 0) {
        		mBlackList.clear();
        		mBlackList.addAll(memberList);
        	}
        	break;
        case 90000:// 关注
        	Bundle bundle = msg.getData();
        	handleFollowResult(bundle);
        	break;
        case 80003:// 禁言
        	Bundle gagData = msg.getData();
        	handleSilentResult(gagData);
        	break;
        }
    }
    
    @Override
    public void getDataError(Message msg) {
    	super.getDataError(msg);
        // A failed start closes the room; a failed stop still opens the end page with local
        // totals; the other failures only log or show a toast.
        switch (msg.arg1) {
        case 40003:
        	L.v(TAG, "STREAM_CALL_BACK failed");
        	break;
        case 40009:
        	ToastUtils.ToastS("直播创建失败，请重试");
        	finish();
        	break;
        case 40004:
        	// A null entity makes hostCloseStream use the local counters.
        	hostCloseStream(null);
			L.v(TAG, "ARG_STREAM_STOP failed");
        	break;
        case 40008:
        	L.v(TAG, "ARG_STREAM_GIVE_PRESENT failed");
        	String giftMsg = getHttpReturnMsg(msg.obj, "送礼失败");
        	ToastUtils.ToastS(giftMsg);
        	break;
        case 40006:
        	L.v(TAG, "ARG_STREAM_REPORT failed");
        	break;
        case 40005:
        	L.v(TAG, "ARG_STREAM_DETAIL failed");
        	break;
        case 80003:
        	L.v(TAG, "ARG_USER_GAG failed");
        	break;
        case 40010:
        	ToastUtils.ToastS("分享失败");
        	break;
        }
    }
}
