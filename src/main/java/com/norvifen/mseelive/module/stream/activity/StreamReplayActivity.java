/*
 * Plays back a finished live session and lets the viewer follow the host, open the host's page,
 * donate or share. onInit asks StreamApi for the live detail. getDataForView hands the reply to
 * handleDetail, which fills the header views, attaches click listeners and starts the VideoView on
 * the stream URL. Once the player is prepared, a Timer posts MSG_UPDATE_PLAY_TIME every second to
 * mHandler, which refreshes the time labels and the seek bar on the main thread. Completion, pause
 * and destroy stop, keep or cancel that timer, and sharing goes through the Umeng share SDK.
 */
package com.norvifen.mseelive.module.stream.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.j256.ormlite.dao.Dao;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.hostpage.activity.HostPageActivity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.stream.adapter.OnclickOperListener;
import com.norvifen.mseelive.module.stream.api.FollowApi;
import com.norvifen.mseelive.module.stream.api.StreamApi;
import com.norvifen.mseelive.module.stream.entity.ShareDocument;
import com.norvifen.mseelive.module.stream.view.StreamDonationPop;
import com.norvifen.mseelive.utils.GBlurPic;
import com.norvifen.mseelive.utils.ImageUtil;
import com.norvifen.mseelive.utils.L;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;
import com.norvifen.mseelive.view.ShareDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 精彩回放
 *
 */
public class StreamReplayActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener {
    private static final String TAG = StreamReplayActivity.class
            .getSimpleName();

    /**
     * Taps reach onClick through the ViewInject click attribute, and onClick finishes the
     * activity.
     */
    @ViewInject(click = "onClick", id = R.id.stream_replay_ib_stop)
    private ImageButton ibStop;
    /**
     * There is no ViewInject click attribute here. Its listener is attached only in onPrepared, so
     * taps before the video is prepared do nothing.
     */
    @ViewInject(id = R.id.stream_replay_ib_play)
    private ImageButton ibPlay;
    @ViewInject(id = R.id.stream_replay_time_past)
    private TextView tvTimePast;
    /**
     * Despite the id, setPlayTime writes the total duration here, not a remaining time.
     */
    @ViewInject(id = R.id.stream_replay_time_remain)
    private TextView tvTimeAll;
    /**
     * Both values are percentages from 0 to 100: the primary progress is the playback position and
     * the secondary progress is the buffered amount.
     */
    @ViewInject(id = R.id.stream_replay_progress)
    private SeekBar sbProgress;
    @ViewInject(id = R.id.stream_replay_video)
    private VideoView mVideoView;
    @ViewInject(id = R.id.stream_replay_loading)
    private ProgressBar pbLoading;
    @ViewInject(id = R.id.stream_replay_error)
    private TextView tvError;

    /**
     * Holds the blurred cover image while the video loads; onPrepared hides it.
     */
    @ViewInject(id = R.id.stream_replay_bg)
    private ImageView mBg;
    @ViewInject(id = R.id.stream_replay_ib_share)
    private ImageButton ibShare;




    /**
     * The timer thread sends this what-code, and mHandler handles it on the main thread.
     */
    private final int MSG_UPDATE_PLAY_TIME = 1;

    private UserInfo mUser;
    /**
     * Read from the "live_id" intent extra and sent as the detail request.
     */
    private String mLiveId;
    /**
     * Set from the detail's uuid in handleDetail, so it stays null until the detail reply arrives.
     */
    private String mHostId;
    /**
     * Kept from the detail reply because sharing later needs its live id, stream URL and cover.
     */
    private LiveEntity mLiveEntity;
    /**
     * Null when no updates are scheduled; resetUpdateTimer and stopUpdateTimer keep at most one
     * timer alive.
     */
    private Timer mUpdateTimer;
    private StreamApi mStreamApi;
    private FollowApi mFollowApi;
    private StreamDonationPop donationPop;
    private ShareDialog shareDialog;

    /**
     * Taken from the detail reply and passed to the donation pop-up.
     */
    private int mRoomId;

    @ViewInject(click="onClick",id = R.id.live_stream_ib_subscribe)
    private ImageButton ibSubscribe;
    @ViewInject(id = R.id.live_stream_type)
    private TextView tvLiveType;
    @ViewInject(id = R.id.live_stream_dimond_num)
    private TextView tvDiamondNum;

    @ViewInject(id = R.id.live_stream_audience_num)
    private TextView tvAudienceNum;

    @ViewInject(id = R.id.live_stream_owner_header)
    private ImageView ivHostHeader;

    @ViewInject(id = R.id.live_stream_header_layout)
    private LinearLayout llHeader;
    @ViewInject(id = R.id.live_stream_ll_dimond_count)
    private LinearLayout llDiamond;



    /**
     * The layout is attached before super.onCreate, and onInit runs last, so the detail request
     * goes out only after the base setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_stream_replay);
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        onInit();
    }

    @Override
    public void initView() {
        // The error text starts hidden; only onError makes it visible.
        tvLiveType.setText("精彩回放");
        tvError.setVisibility(View.GONE);
    }

    /**
     * Only the video is paused here; the update timer keeps running, so the labels keep refreshing
     * while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlay();
    }

    /**
     * close stops the timer and releases the VideoView's player when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        close();
    }

    /**
     * 初始化视频播放
     */
    private void initVideo(String videoUrl) {
        // The listeners are attached before setVideoPath so that prepare, completion and error
        // events from this source all reach them. Calling start before preparation is allowed:
        // VideoView keeps it as the target state and begins playing once prepared.
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        sbProgress.setOnSeekBarChangeListener(this);
        mVideoView.setVideoPath(videoUrl);
        mVideoView.start();
    }




    /**
     * Runs once the source is ready. It sizes the view to the video, hides the spinner and
     * background, shows the pause icon, makes the play button clickable and starts the one-second
     * refresh timer.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            doVideoFixs(videoWidth, videoHeight);
            pbLoading.setVisibility(View.GONE);
            mBg.setVisibility(View.GONE);
            ibPlay.setImageResource(R.drawable.stream_replay_pause_btn);
            ibPlay.setOnClickListener(StreamReplayActivity.this);
            resetUpdateTimer();
            // Shows the spinner while the player rebuffers. Returning false marks the info event
            // as not consumed.
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what)

                    {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            pbLoading.setVisibility(View.VISIBLE);
                            L.v(TAG, "MEDIA_INFO_BUFFERING_START");
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            pbLoading.setVisibility(View.GONE);
                            L.v(TAG, "MEDIA_INFO_BUFFERING_END");
                            break;
                    }
                    return false;
                }
            });
        }
    };
    /**
     * Only user drags seek; programmatic setProgress calls from the timer arrive with fromUser
     * false and are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (fromUser) {
            // Turns the percentage into milliseconds, multiplying before dividing to keep
            // precision. For example, a 200000 ms video at progress 25 gives 200000 * 25 / 100 =
            // 50000 ms.
            int time = mVideoView.getDuration() * progress / 100;
            mVideoView.seekTo(time);
            updatePlayTime();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void onInit() {
        // The Umeng share config flag is set before any share action is built.
        Config.dialogSwitch=false;
        mUser = UserManager.getInstance().getUser();
        // Both APIs report through the same handler. getDataForView tells their replies apart by
        // msg.arg1: 40005 for the detail and 90000 for the follow result.
        mStreamApi = new StreamApi(mGetDataHandler);
        mFollowApi = new FollowApi(mGetDataHandler);
        mLiveId = getIntent().getStringExtra("live_id");
        mStreamApi.getLiveDetail(mLiveId);
    }
    private ShareDocument getShareDocument() {
        // Returns the first ShareDocument row whose type column equals 3. Returns null when there
        // is no such row or the query throws SQLException, and performShare then falls back to a
        // string resource.
        try {
            @SuppressWarnings("unchecked")
            Dao<ShareDocument, Integer> dao = mDatabaseHelper.getDao(ShareDocument.class);
            List<ShareDocument> query = dao.queryBuilder().where().eq("type", 3).query();
            if (query != null && query.size() > 0) {
                return query.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据视频的原始分辨率，调整view的尺寸
     *
     * @param srcWidth  视频原始宽
     * @param srcHeight 视频原始高
     */
    @SuppressLint("NewApi")
    private void doVideoFixs(float srcWidth, float srcHeight) {

        // Scales the video view so that it covers the whole screen instead of fitting inside it,
        // so one side can exceed the screen.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxWidth = dm.widthPixels;
        float maxHeight = dm.heightPixels;
        L.v(TAG, "maxWidth:" + maxWidth + ",maxHeight:" + maxHeight);
        L.v(TAG, "srcWidth:" + srcWidth + ",srcHeight:" + srcHeight);
        float fixWidth;
        float fixHeight;

        if (srcWidth < maxWidth && srcHeight >= maxHeight) {
            // The width is stretched to the screen width, and the source height is scaled by the
            // same factor.
            float ratio = maxWidth / srcWidth;
            fixWidth = maxWidth;
            fixHeight = srcHeight * ratio;
        } else if (srcWidth >= maxWidth && srcHeight < maxHeight) {
            // Here the height is stretched to the screen height and the width scaled by the same
            // factor. For a 1280x720 video on a 1080x1920 screen, ratio = 1920 / 720 ≈ 2.667,
            // which gives about 3413x1920.
            float ratio = maxHeight / srcHeight;
            fixHeight = maxHeight;
            fixWidth = srcWidth * ratio;
        } else {
            // When both sides are smaller, or both are at least the screen size, the larger of the
            // two ratios is used. A 640x360 video on 1080x1920 gives widthRatio ≈ 1.69 and
            // heightRatio ≈ 5.33, so the view becomes about 3413x1920.
            float widthRatio = maxWidth / srcWidth;
            float heightRatio = maxHeight / srcHeight;
            float maxRatio = Math.max(widthRatio, heightRatio);
            fixWidth = srcWidth * maxRatio;
            fixHeight = srcHeight * maxRatio;
        }
        L.v(TAG, "fixWidth:" + fixWidth + ",fixHeight:" + fixHeight);

        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        // The float sizes are cut to whole pixels by the int casts.
        lp.width = (int) fixWidth;
        lp.height = (int) fixHeight;
        mVideoView.setLayoutParams(lp);

    }

    /**
     * 更新播放时间
     */
    private void updatePlayTime() {
        // Both values are in milliseconds and are read straight from the VideoView on each timer
        // tick or user seek.
        int allTime = mVideoView.getDuration();
        int playTime = mVideoView.getCurrentPosition();
        setPlayTime(playTime, allTime);
    }

    /**
     * 设置播放时间
     *
     * @param playTime 播放时间
     * @param allTime  总时间
     */
    private void setPlayTime(int playTime, int allTime) {
        tvTimePast.setText(getPlayTime(playTime));
        tvTimeAll.setText(getPlayTime(allTime));
    }

    /**
     * 获取视频播放时间字符串
     *
     * @param playTimeMs 播放时间（单位：毫秒）
     */
    private String getPlayTime(int playTimeMs) {
        // Zero or negative times, such as the -1 duration VideoView reports before preparation,
        // show as "00:00".
        String playTimeText = "00:00";
        if (playTimeMs > 0) {
            playTimeText = formatPlayTime(playTimeMs);
        }
        return playTimeText;
    }

    /**
     * 处理时间
     *
     * @return mm:ss 格式的时间字符串
     */
    private String formatPlayTime(long time) {
        // A new formatter is built on every call. The UTC zone makes the epoch-based Date format
        // as elapsed time; a local offset would otherwise shift the minutes. The "mm" field wraps
        // at an hour, so 3725000 ms (1 h 2 min 5 s) prints as "02:05".
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(time));
    }

    /**
     * 更新播放进度
     */
    private void updatePlayProgress() {
        int allTime = mVideoView.getDuration();
        int playTime = mVideoView.getCurrentPosition();
        int loadProgress = mVideoView.getBufferPercentage();
        // The duration check avoids dividing by zero or by -1 before the length is known. For
        // example, 45000 ms played of 180000 ms gives 45000 * 100 / 180000 = 25.
        int progress = allTime > 0 ? playTime * 100 / allTime : 0;
        setProgress(progress, loadProgress);
    }

    /**
     * 设置进度条
     *
     * @param progress     播放进度百分比，范围[0,100]
     * @param loadProgress 加载进度百分比，范围[0,100]
     */
    private void setProgress(int progress, int loadProgress) {
        // Both values are clamped to [0, 100] before they reach the seek bar, so an out-of-range
        // position or buffer value cannot push it past its ends.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        if (loadProgress < 0) {
            loadProgress = 0;
        }
        if (loadProgress > 100) {
            loadProgress = 100;
        }
        sbProgress.setProgress(progress);
        sbProgress.setSecondaryProgress(loadProgress);
    }

    /**
     * 播放完成
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // At the end the timer stops and the video is rewound to 0. The labels show 00:00
            // against the full length, and a later play tap goes through goOnPlay, which restarts
            // the timer.
            ibPlay.setImageResource(R.drawable.selector_stream_replay_play);
            stopUpdateTimer();
            sbProgress.setProgress(0);
            mVideoView.seekTo(0);
            setPlayTime(0, mVideoView.getDuration());
        }
    };

    /**
     * 播放出错
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and the completion listener is not called for this error.
            tvError.setVisibility(View.VISIBLE);
            return true;
        }
    };

    /**
     * 暂停播放
     */
    private void pausePlay() {
        // The null check covers calls before the view is bound. The icon switches to "play" only
        // when something was actually playing; the timer is left as it is.
        if (mVideoView != null && mVideoView.isPlaying()) {
            ibPlay.setImageResource(R.drawable.selector_stream_replay_play);
            mVideoView.pause();
        }
    }

    /**
     * 继续播放
     */
    private void goOnPlay() {
        // The timer is restarted here because onCompletion stopped it; resetUpdateTimer cancels
        // any timer still running, so repeated resumes keep only one.
        mVideoView.start();
        resetUpdateTimer();
    }

    /**
     * 关闭播放器
     */
    private void close() {
        // The timer is cancelled first so that no further refresh messages query the VideoView
        // after its player is released.
        stopUpdateTimer();
        mVideoView.pause();
        mVideoView.stopPlayback();
    }

    /**
     * 重置播放时间和进度条更新定时器
     */
    private void resetUpdateTimer() {
        // Any earlier timer is cancelled first. With a delay of 0, the first refresh comes at
        // once, then every 1000 ms. The TimerTask runs on the Timer's own thread, so it only posts
        // a message and never touches views.
        stopUpdateTimer();
        mUpdateTimer = new Timer();
        final int TIME_UPDATE_PLAY_TIME = 1000;
        mUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_UPDATE_PLAY_TIME);
            }
        }, 0, TIME_UPDATE_PLAY_TIME);
    }

    /**
     * 停止播放时间和进度条更新定时器
     */
    private void stopUpdateTimer() {
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
    }

    /**
     * Created with the no-argument constructor while the activity's fields are set up, so it is
     * bound to the main thread's Looper and may update views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PLAY_TIME:
                    updatePlayTime();
                    updatePlayProgress();
                    break;
            }
        }

        ;
    };

    /**
     * Needs mHostId, which handleDetail sets before calling this method.
     */
    private void setView(LiveEntity detail) {
        setBlurImage(detail.getLiveCover());
        displayImage(detail.getAvatar(), ivHostHeader, true);
        int onlineMember = detail.getOnlineMember();
        // A negative count leaves the label's existing text unchanged; the diamond count below is
        // handled the same way.
        if (onlineMember >= 0) {
            tvAudienceNum
                    .setText(String.valueOf(onlineMember));
        }
        UserInfo user = UserManager.getInstance().getUser();
        // The follow button is hidden on the user's own replay and when isFollowed is 1, and shown
        // in every other case.
        if (!user.getUuid().equals(mHostId)) {
            if (detail.getIsFollowed() == 1) {
                ibSubscribe.setVisibility(View.GONE);
            } else {
                ibSubscribe.setVisibility(View.VISIBLE);
            }
        } else {
            ibSubscribe.setVisibility(View.GONE);
        }
        int numDiamonds = detail.getNumDiamonds();
        if (numDiamonds >= 0) {
            tvDiamondNum.setText("美钻 " + numDiamonds);
        }
    }

    private void setBlurImage(String cover) {
        // With an empty cover URL no background is made, and mBg keeps whatever the layout gives
        // it.
        if (!TextUtils.isEmpty(cover)) {
            imageLoader.loadImage(cover, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String cover, View view,
                                              Bitmap loadedImage) {
                    // The delivered bitmap is not used. blurImage reads the loader's disk-cached
                    // file for this URI instead.
                    blurImage(cover);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    private void blurImage(String cover) {
        // Reads the real display size for the crop below, downsizes the cached cover with
        // ImageUtil.reduce (300, 300), then blurs it with GBlurPic at 8f.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        try {
            Bitmap bitmap = ImageUtil.reduce(imageLoader.getDiskCache()
                    .get(cover).getPath(), 300, 300);
            GBlurPic gbp = new GBlurPic(this);
            Bitmap resultBitmap = gbp.gBlurBitmap(bitmap, 8f);
            int w = resultBitmap.getWidth();
            int h = resultBitmap.getHeight();
            // The blurred bitmap is cropped to the screen's aspect ratio. On a 1080x1920 screen,
            // screenWidthToHeight = 0.5625 and screenHeightToWidth ≈ 1.778.
            float screenWidthToHeight = (float) metric.widthPixels / metric.heightPixels;
            float screenHeightToWidth = (float) metric.heightPixels / metric.widthPixels;
            float imageToScreenHeight = (float) h / metric.heightPixels;
            float imageToScreenWidth = (float) w / metric.widthPixels;
            // If the image is relatively taller than the screen, the full width is kept and the
            // height is cut from the top to the screen's proportion. Otherwise the full height is
            // kept and a centred strip of screen width is cut out. For a 300x400 image on
            // 1080x1920, 400/1920 ≈ 0.208 is not greater than 300/1080 ≈ 0.278, so the strip is
            // 400 * 0.5625 = 225 wide, starting at x = (300 - 225) / 2 = 37.
            if (imageToScreenHeight > imageToScreenWidth) {
                mBg.setImageBitmap(Bitmap.createBitmap(resultBitmap, 0, 0, w,
                        (int) (w * screenHeightToWidth)));
            } else {
                mBg.setImageBitmap(Bitmap.createBitmap(resultBitmap,
                        (int) ((w - h * screenWidthToHeight) / 2), 0,
                        (int) (h * screenWidthToHeight), h));
            }

        } catch (Exception e) {
        }
    }

    private void handleDetail(LiveEntity detail) {
        // The host id and room id are stored before setView runs, because setView compares the
        // current user with mHostId.
        mLiveEntity = detail;
        mHostId = detail.getUuid();
        mRoomId = detail.getRoomId();
        // Only a live status of 3 leads to playback; any other status closes the activity at once.
        // The header, diamond and share listeners are attached only on this path.
        if (detail.getLiveStatus() == 3) {
            setView(detail);
            String streamUrl = detail.getStreamUrl();
            llHeader.setOnClickListener(this);
            llDiamond.setOnClickListener(this);
            ibShare.setOnClickListener(this);
            initVideo(streamUrl);
        } else {
            finish();
        }
    }

    private void onPlayBtnClicked() {
        int res;
        // pausePlay already sets the play icon; setting the resource again here covers the resume
        // branch too.
        if (mVideoView.isPlaying()) {
            pausePlay();
            res = R.drawable.selector_stream_replay_play;
        } else {
            goOnPlay();
            res = R.drawable.stream_replay_pause_btn;
        }
        ibPlay.setImageResource(res);
    }

    private void subscribe(int type, String uuid) {
        // The follow reply comes back in getDataForView under code 90000, with the uuid in the
        // message bundle.
        mFollowApi.follow(type, uuid);
    }

    private void handleFollowResult(Bundle bundle) {
        // The button is hidden only when the followed uuid matches the host shown now.
        String uuid = bundle.getString("uuid");
        if (uuid.equals(mHostId)) {
            ibSubscribe.setVisibility(View.GONE);
        }

    }

    private void showDonationDialog() {
        // The pop-up gets an empty user list and the room id from the detail, and is anchored to
        // the play button.
        List<UserInfo> list = new LinkedList<UserInfo>();
        donationPop = new StreamDonationPop(this, list, mRoomId);
        donationPop.show(ibPlay);
    }

    private void showShareDialog() {
        // The dialog's callback acts only on OperType.Share, and for that type obj is cast to a
        // SHARE_MEDIA platform.
        shareDialog = new ShareDialog(this, new OnclickOperListener() {
            @Override
            public void onclickOper(OperType type, Object obj) {
                if (type == OperType.Share) {
                    SHARE_MEDIA share = (SHARE_MEDIA)obj;
                    onShareClick(share);
                }
            }
        });
        shareDialog.show(ibPlay);
    }

    private boolean hasBindWeibo() {
        // The user counts as bound to Weibo when the stored Weibo token is non-empty.
        return !TextUtils.isEmpty(mUser.getWeiboToken());
    }

    private void onShareClick(SHARE_MEDIA share) {
        // A Sina share by a user with a bound token goes through the server's shareToWeibo call
        // with the live id and type 3. Every other platform, and Sina without a token, is shared
        // through the Umeng ShareAction.
        if (share == SHARE_MEDIA.SINA && hasBindWeibo()) {
            mStreamApi.shareToWeibo(mLiveEntity.getLiveId(), 3);
        } else {
            performShare(share);
        }
    }

    private void performShare(SHARE_MEDIA platform) {
        ShareDocument shareDocument = getShareDocument();
        // The stored document's text is used when it is non-empty; otherwise the
        // share_default_document_type3 string is used.
        String content = "";
        if (shareDocument != null) {
            content = shareDocument.getContent();
        }
        if (TextUtils.isEmpty(content))  {
            content = getString(R.string.share_default_document_type3);
        }
        // The stream URL is the share link, the app name is the title and the live cover is the
        // image; umShareListener reports the outcome.
        new ShareAction(this)
                .setPlatform(platform)
                .setCallback(umShareListener)
                .withText(content)
                .withTargetUrl(mLiveEntity.getStreamUrl())
                .withTitle(getString(R.string.app_name))
                .withMedia(new UMImage(this, mLiveEntity.getLiveCover()))
                .share();
    }
 private void toPersonalPage() {
       // Opens the host's page, passing the host uuid under the "uuid" extra.
       Intent intent = new Intent(this, HostPageActivity.class);
  			intent.putExtra("uuid", mHostId);
  			startActivity(intent);
    }


    @Override
    public void getDataForView(Message msg) {
        super.getDataForView(msg);
        // Codes other than 40005 and 90000 are left to the base class's handling alone.
        switch (msg.arg1) {
            case 40005: {
                @SuppressWarnings("unchecked")
                BaseResult<LiveEntity> result = (BaseResult<LiveEntity>) msg.obj;
                handleDetail(result.getData());
                break;
            }
            case 90000: {
                handleFollowResult(msg.getData());
                break;
            }
        }
    }

    @Override
    public void getDataError(Message msg) {
        super.getDataError(msg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The play button only reaches here after onPrepared attaches the listener. The header,
        // diamond and share views only reach here after handleDetail attaches theirs.
        switch (v.getId()) {
            case R.id.stream_replay_ib_play:
                onPlayBtnClicked();
                break;
            case R.id.stream_replay_ib_stop:
                finish();
                break;

            case R.id.stream_replay_ib_share:
                showShareDialog();
                break;

            case R.id.live_stream_header_layout:
                toPersonalPage();
                break;
            case R.id.live_stream_ib_subscribe:
                // Follows the current host with type 1.
                subscribe(1, mHostId);
                break;
            case R.id.live_stream_ll_dimond_count:
                showDonationDialog();

                break;
        }
    }
    /**
     * Shows a short toast for each share outcome: success, failure or cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so the share SDK gets the results of the platform
        // screens it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
