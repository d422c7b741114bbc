/*
 * Shows the end-of-stream summary from the StreamEndEntity passed in the intent: a blurred cover
 * cropped to the screen, the stream duration, diamond and viewer counts, and either the host
 * layout or the guest layout with a follow button. Follow requests go through FollowApi and Weibo
 * server shares through StreamApi. Both use mGetDataHandler, so their outcomes return through
 * getDataForView and getDataError, keyed by msg.arg1. The hasSubscribe flag ties together
 * subscribe, handleFollowResult and updateSubscribeBtn. Other share targets go directly through
 * ShareAction, and umShareListener reports the result.
 */
package com.norvifen.mseelive.module.stream.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.stream.api.FollowApi;
import com.norvifen.mseelive.module.stream.api.StreamApi;
import com.norvifen.mseelive.module.stream.entity.ShareDocument;
import com.norvifen.mseelive.module.stream.entity.StreamEndEntity;
import com.norvifen.mseelive.utils.GBlurPic;
import com.norvifen.mseelive.utils.ImageUtil;
import com.norvifen.mseelive.utils.ShareDocumentUtil;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class LiveEndActivity extends BaseActivity {

    @ViewInject(id = R.id.live_end_bg)
    private ImageView coverBg;
    @ViewInject(id = R.id.live_end_tv_time)
    private TextView tvTime;
    @ViewInject(id = R.id.live_end_diamond_count)
    private TextView tvDiamondCount;
    @ViewInject(id = R.id.live_end_member_count)
    private TextView tvMemberCount;
    @ViewInject(id = R.id.live_end_subscribe, click = "onClick")
    private TextView tvSubscribe;
    @ViewInject(id = R.id.live_end_back, click = "onClick")
    private TextView tvBack;
    @ViewInject(id = R.id.live_end_share_sina, click = "onClick")
    private ImageView ivShareSina;
    @ViewInject(id = R.id.live_end_share_wxhy, click = "onClick")
    private ImageView ivShareWxhy;
    @ViewInject(id = R.id.live_end_share_wxpyq, click = "onClick")
    private ImageView ivShareWxpyq;
    @ViewInject(id = R.id.live_end_share_qq, click = "onClick")
    private ImageView ivShareQq;
    @ViewInject(id = R.id.live_end_share_qqkj, click = "onClick")
    private ImageView ivShareQqkj;
    @ViewInject(id = R.id.live_end_ok, click = "onClick")
    private TextView tvOkBtn;

    private StreamEndEntity mEndEntity;
    private StreamApi mStreamApi;
    private FollowApi mFollowApi;

    /**
     * Decides whether the next follow click sends follow (1) or unfollow (0). It is seeded from
     * the entity only on the guest path and changes only on a successful follow result.
     */
    private boolean hasSubscribe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_live_end);
        // The entity is assigned before super.onCreate, so it is already set if the base class
        // triggers initView during that call.
        mEndEntity = (StreamEndEntity) getIntent().getSerializableExtra("data");
        super.onCreate(savedInstanceState);
        hideActionBar();

        // Both APIs get the activity's handler, so their responses reach getDataForView and
        // getDataError below.
        mStreamApi = new StreamApi(mGetDataHandler);
        mFollowApi = new FollowApi(mGetDataHandler);

    }

    @Override
    public void initView() {
        setBlurImage();
        View guestView = findViewById(R.id.live_end_layout_guest);
        View hostView = findViewById(R.id.live_end_layout_host);
        // The duration is formatted from a string of seconds, and a non-numeric value throws here.
        tvTime.setText(getFormattedTime(mEndEntity.getTotalOnlineTime()));
        tvDiamondCount.setText(mEndEntity.getTotalDiamond());
        tvMemberCount.setText(getTotalOnlineMember(mEndEntity.getTotalOnlineMember()));


        // Only the guest branch reads the subscription state and styles the button, because the
        // subscribe button belongs to the guest layout.
        if (mEndEntity.isHost()) {
            hostView.setVisibility(View.VISIBLE);
            guestView.setVisibility(View.GONE);
        } else {
            hostView.setVisibility(View.GONE);
            guestView.setVisibility(View.VISIBLE);

            hasSubscribe = mEndEntity.isSubscribed();
            updateSubscribeBtn();
        }
    }


    /**
     * Counts of zero or below are shown as 1, and an empty input counts as zero. A non-numeric
     * input throws NumberFormatException.
     */
    private String getTotalOnlineMember(String input) {
        // Examples: "" becomes 0 and is raised to "1", "-3" becomes "1", and "25" stays "25".
        int member = Integer.valueOf(TextUtils.isEmpty(input) ? "0" : input);
        if (member <= 0) {
            member = 1;
        }
        return member + "";
    }

    /**
     * Whole hours come first, then the minutes left over. Seconds below one minute are dropped.
     * For example, 3725 seconds gives 3725/3600 = 1 hour and 125/60 = 2 minutes, and an empty
     * input gives 0 hours 0 minutes.
     */
    private String getFormattedTime(String input) {
        input = TextUtils.isEmpty(input) ? "0" : input;
        int seconds = Integer.valueOf(input);
        String text = "直播总时长 ";
        int hor = seconds / 3600;
        int min = seconds % 3600 / 60;
        return text + hor + "小时" + min + "分钟";
    }


    /**
     * The background falls back to black when the cover URL is empty or loading fails. On success
     * only the URI is used: blurImage reads the file back from the loader's disk cache and ignores
     * the bitmap it was handed.
     */
    private void setBlurImage() {
        if (!TextUtils.isEmpty(mEndEntity.getCover())) {
            imageLoader.loadImage(mEndEntity.getCover(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    coverBg.setImageResource(R.color.black);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    blurImage(imageUri);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            coverBg.setImageResource(R.color.black);
        }
    }

    private void blurImage(String path) {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);


        try {
            // The cached file is reduced with 300, 300 and blurred with 8 before cropping. Any
            // failure along the way, such as a missing cache entry, is caught below and leaves the
            // background unchanged.
            Bitmap bitmap = ImageUtil.reduce(imageLoader.getDiskCache().get(path).getPath(), 300, 300);
            GBlurPic gp = new GBlurPic(this);
            bitmap = gp.gBlurBitmap(bitmap, 8);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            float screenWidthToHeight = (float) metric.widthPixels / metric.heightPixels;
            float screenHeightToWidth = (float) metric.heightPixels / metric.widthPixels;
            float imageToScreenHeight = (float) h / metric.heightPixels;
            float imageToScreenWidth = (float) w / metric.widthPixels;

            // Crop the blurred image to the screen's aspect ratio
            if (imageToScreenHeight > imageToScreenWidth) {
                coverBg.setImageBitmap(Bitmap.createBitmap(bitmap,
                        0,
                        0,
                        w,
                        (int) (w * screenHeightToWidth)
                ));
            } else {
                coverBg.setImageBitmap(Bitmap.createBitmap(bitmap,
                        (int) ((w - (h * screenWidthToHeight)) / 2),
                        0,
                        (int) (h * screenWidthToHeight),
                        h));
            }
        } catch (Exception e) {
        }
    }

    private void subscribe() {
        // A click on a followed host sends type 0 (unfollow), otherwise type 1 (follow). The
        // button is disabled until handleFollowResult re-enables it, which blocks repeated
        // requests while one is pending.
        int type = hasSubscribe ? 0 : 1;
        mFollowApi.follow(type, mEndEntity.getHostId());

        tvSubscribe.setClickable(false);
    }

    private void updateSubscribeBtn() {
        if (hasSubscribe) {
            tvSubscribe.setBackgroundResource(R.drawable.live_end_subscribed);
            tvSubscribe.setText(R.string.stream_end_guest_subscribed);
        } else {
            tvSubscribe.setBackgroundResource(R.drawable.live_start_ok);
            tvSubscribe.setText(R.string.stream_end_guest_subscribe);
        }
    }


    /**
     * 进行分享，若为微博且已绑定微博token，则直接通过服务端分享
     */
    private void onShareClick(SHARE_MEDIA type) {
        // The Weibo shortcut depends only on a non-empty token on the current user. Any other
        // platform, or Sina without a token, goes through the client-side share.
        if (type == SHARE_MEDIA.SINA && hasBindWeibo()) {
            mStreamApi.shareToWeibo(mEndEntity.getLiveId(), 3);
        } else {
            performShare(type);
        }
    }

    private boolean hasBindWeibo() {
        String weiboToken = UserManager.getInstance().getUser().getWeiboToken();
        return !TextUtils.isEmpty(weiboToken);
    }

    private void performShare(SHARE_MEDIA type) {
        // Share text comes from share document type 3 and falls back to a string resource when the
        // document is null or its content is empty.
        ShareDocument shareDocument = ShareDocumentUtil.getShareDocument(LiveEndActivity.this, 3);
        String shareContent = "";
        if (shareDocument != null) {
            shareContent = shareDocument.getContent();
        }
        if (TextUtils.isEmpty(shareContent)) {
            shareContent = getString(R.string.share_default_document_type3);
        }

        // The share links to the live stream by its live id, and the cover URL is used as the
        // attached image.
        new ShareAction(LiveEndActivity.this)
                .setPlatform(type)
                .setCallback(umShareListener)
                .withText(shareContent)
                .withTargetUrl("http://www.live-app.example/app/share.html?live_id=" + mEndEntity.getLiveId())
                .withTitle(getString(R.string.app_name))
                .withMedia(new UMImage(LiveEndActivity.this, mEndEntity.getCover()))
                .share();

    }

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

    /**
     * The bundle's "type" decides which message appears: 1 is treated as a follow and anything
     * else as an unfollow. The flag and button change only on success. The button is re-enabled in
     * every case so the user can retry.
     */
    private void handleFollowResult(boolean isSuccess, Bundle bundle) {
        String text;
        int type = bundle.getInt("type");
        if (isSuccess) {
            if (type == 1) {
                hasSubscribe = true;
                text = "关注成功";
            } else {
                hasSubscribe = false;
                text = "已取消关注";
            }
            updateSubscribeBtn();
        } else {
            if (type == 1) {
                text = "关注失败";
            } else {
                text = "取消关注失败";
            }
        }
        ToastUtils.ToastS(text);
        tvSubscribe.setClickable(true);
    }

    @Override
    public void getDataForView(Message msg) {
        // The base handling runs first, then this screen reacts only to the follow code 90000 and
        // the share code 40010. Any other code is left to the base class.
        super.getDataForView(msg);
        switch (msg.arg1) {
            case 90000:
                handleFollowResult(true, msg.getData());
                break;
            case 40010:
                ToastUtils.ToastS("分享成功");
                break;
        }
    }

    @Override
    public void getDataError(Message msg) {
        // Same dispatch as getDataForView, but it reports failure: a failed follow leaves
        // hasSubscribe unchanged.
        super.getDataError(msg);
        switch (msg.arg1) {
            case 90000:
                handleFollowResult(false, msg.getData());
                break;
            case 40010:
                ToastUtils.ToastS("分享失败");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back and OK buttons both just close the screen. Each share icon maps to its
        // SHARE_MEDIA platform.
        switch (v.getId()) {
            case R.id.live_end_subscribe:
                subscribe();
                break;
            case R.id.live_end_back:
            case R.id.live_end_ok:
                finish();
                break;
            case R.id.live_end_share_sina:
                onShareClick(SHARE_MEDIA.SINA);
                break;
            case R.id.live_end_share_wxhy:
                onShareClick(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.live_end_share_wxpyq:
                onShareClick(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.live_end_share_qq:
                onShareClick(SHARE_MEDIA.QQ);
                break;
            case R.id.live_end_share_qqkj:
                onShareClick(SHARE_MEDIA.QZONE);
                break;
        }
    }
}
