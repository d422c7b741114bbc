/*
 * Prepares a host's live broadcast. On creation it asks the server to start a stream and shows the
 * user's cover, blurred and cropped to the screen's shape, as the background. Only when the server
 * reply carries a live entity do the share buttons and the start button get click handlers. The
 * Weibo button either toggles whether starting will also post to Weibo, when the user has a Weibo
 * token, or opens a normal share. Pressing start checks the entity, may request a Weibo post, and,
 * if the AV SDK context exists, fills CurLiveInfo, opens LiveStreamActivity and closes this
 * screen.
 */
package com.norvifen.mseelive.module.stream.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.stream.adapter.OnclickOperListener;
import com.norvifen.mseelive.module.stream.api.StreamApi;
import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.entity.CurLiveInfo;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.module.stream.entity.ShareDocument;
import com.norvifen.mseelive.utils.GBlurPic;
import com.norvifen.mseelive.utils.ImageUtil;
import com.norvifen.mseelive.utils.ShareDocumentUtil;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;
import com.norvifen.mseelive.view.DialogOkCancel;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Description： 发起直播Activity<br>
 */
public class LiveStartActivity extends BaseActivity
{
	@ViewInject(id = R.id.live_start_cover)
	private ImageView live_start_cover;

	/**
	 * Only the close button is bound at injection; the share and start views get listeners later
	 * in onStartStreamSuccess.
	 */
	@ViewInject(click = "onClick", id = R.id.live_start_close)
	private ImageButton live_start_close;

	@ViewInject(id = R.id.live_start_title)
	private EditText live_start_title;

	@ViewInject(id = R.id.live_start_ok)
	private TextView okBtn;

	@ViewInject(id = R.id.live_start_share_sina)
	private ImageView ivShareSina;
	@ViewInject(id = R.id.live_start_share_wxhy)
	private ImageView live_start_share_wxhy;
	@ViewInject(id = R.id.live_start_share_wxpyq)
	private ImageView live_start_share_wxpyq;
	@ViewInject(id = R.id.live_start_share_qq)
	private ImageView live_start_share_qq;
	@ViewInject(id = R.id.live_start_share_qqkj)
	private ImageView live_start_share_qqkj;

	/**
	 * hasBindWB is true when the user holds a Weibo token. isWbSelected decides whether onOkClick
	 * requests a Weibo post, and it can only be true while hasBindWB is true.
	 */
	private boolean hasBindWB = false;
	private boolean isWbSelected = true;

	private UserInfo mUser;
	private StreamApi mStreamApi;
	/**
	 * Stays null until the start-stream reply succeeds; onOkClick and performShare read its live
	 * id.
	 */
	private LiveEntity mLiveEntity;

	protected static final String TAG = LiveStartActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// initView's helpers dereference mUser, so it has to be set before anything calls
		// initView.
		mUser = UserManager.getInstance().getUser();

		setContentView(R.layout.activity_live_start);

		super.onCreate(savedInstanceState);

		// Results of this API reach getDataForView and getDataError, keyed by arg1; the start
		// request is case 40001.
		mStreamApi = new StreamApi(mGetDataHandler);
		mStreamApi.startStream("");// 发起直播

		hideActionBar();
		Config.dialogSwitch = false;

	}

	@Override
	public void initView()
	{
		super.initView();
		setBlurImage();
		checkIsWeiboBind();
	}

	/**
	 * 检查是否授权新浪微博
	 */
	private void checkIsWeiboBind()
	{
		// A null or empty token counts as not bound, and then the Weibo post starts unselected.
		if (!TextUtils.isEmpty(mUser.getWeiboToken()))
		{
			// 已经授权
			hasBindWB = true;
			isWbSelected = true;
		} else
		{
			// 没有授权
			hasBindWB = false;
			isWbSelected = false;
		}
		updateWeiboBtn();
	}

	private void updateWeiboBtn()
	{
		// Every branch overwrites -1. Only a bound and selected state shows icon_share_sina3; all
		// other states show share_sina_btn.
		int res = -1;
		if (hasBindWB)
		{
			if (isWbSelected)
			{
				res = R.drawable.icon_share_sina3;
			} else
			{
				res = R.drawable.share_sina_btn;
			}
		} else
		{
			res = R.drawable.share_sina_btn;
		}
		ivShareSina.setImageResource(res);

	}

	private void setBlurImage()
	{
		Bitmap bitmap = null;
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		float nw = metric.widthPixels;
		float nh = metric.heightPixels;
		String cover = mUser.getLiveCover();
		if (!TextUtils.isEmpty(cover))
		{
			try
			{
				// The cover is read from the image loader's disk cache, reduced with bounds
				// 300x300, then blurred with radius 4 before cropping.
				bitmap = ImageUtil.reduce(
						imageLoader.getDiskCache().get(cover).getPath(), 300, 300);
				GBlurPic gBlurPic = new GBlurPic(this);
				bitmap = gBlurPic.gBlurBitmap(bitmap, 4f);
				int bw = bitmap.getWidth();
				int bh = bitmap.getHeight();

				float screenRatio = nw / nh; // 屏幕宽高比
				float vRatio = nh / nw; // 屏幕高宽比

				float imageHeightRatio = bh / nh; // 图片高度与屏幕高度之比
				float imageWidthRatio = bw / nw; // 图片宽度与屏幕宽度之比
				// The image is taller than the screen shape relative to its width, so full width
				// is kept and the height is cut to match the screen ratio. Example: a 300x300
				// blurred image on a 1080x1920 screen gives imageHeightRatio 0.156 and imageWidthRatio
				// 0.278, so the else branch runs instead.
				if (imageHeightRatio > imageWidthRatio)
				{
					// 按照宽度计算裁切
					int cropHeight = (int) (bw * vRatio);
					// This crop keeps the top rows, not the centre. Example: a 300x600 bitmap on
					// 1080x1920 gives 0.3125 > 0.278, and cropHeight = 300*1.777 = 533.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, cropHeight);
				} else
				{
					// 按照高度计算裁切
					float excessWidth = bw - bh * screenRatio;
					int cropWidth = (int) (bh * screenRatio);
					int cropX = (int) (excessWidth / 2.0f);
					bitmap = Bitmap.createBitmap(bitmap, cropX, 0, cropWidth, bh);
				}

				live_start_cover.setImageBitmap(bitmap);
			} catch (Exception e)
			{

			}
		}

	}

	private void startStream()
	{
		String title = live_start_title.getText().toString();

		QavsdkControl avControl = QavsdkControl.getInstance();

		boolean hasAVContext = avControl.hasAVContext();

		if (hasAVContext)
		{
			Intent intent = new Intent(this, LiveStreamActivity.class);
			intent.putExtra("live_id", mLiveEntity.getLiveId());
			intent.putExtra("title", title);
			intent.putExtra("stream_type", LiveStreamActivity.TYPE_BROADCAST);
			this.startActivity(intent);
			finish();
		} else
		{
			ToastUtils.ToastS(R.string.stream_start_error);
		}

	}

	/** 弹出提示对话框 */
	private void showAlertDialog()
	{
		String msg = getString(R.string.stream_start_check_network);
		String okBtnStr = getString(R.string.ok);

		// The message comes with one button string only.
		DialogOkCancel dialog = new DialogOkCancel(this, true, msg, null, okBtnStr);
		dialog.setOnclickOperListener(new OnclickOperListener()
		{

			@Override
			public void onclickOper(OperType operType, Object data)
			{
				switch (operType)
				{
				case LeftBtnClick:

					break;
				// Only the right button closes the screen; a left click just dismisses the dialog
				// and leaves the activity open.
				case RightBtnClick:

					finish();
					break;

				default:
					break;
				}
			}
		});
		dialog.show();
	}

	private void onOkClick()
	{
		// Without a live id and a group id the broadcast cannot go on, so the screen closes after
		// the toast.
		if (mLiveEntity == null
				|| TextUtils.isEmpty(mLiveEntity.getLiveId())
				|| TextUtils.isEmpty(mLiveEntity.getGroupId()))
		{
			ToastUtils.ToastS(R.string.stream_start_error);
			finish();
			return;
		}

		if (isWbSelected)
		{
			// Sent before the AV context check, so the Weibo request goes out even if the launch
			// below fails. Its reply comes back as case 40010.
			mStreamApi.shareToWeibo(mLiveEntity.getLiveId(), 2);
		}

		QavsdkControl avControl = QavsdkControl.getInstance();

		boolean hasAVContext = avControl.hasAVContext();


		if (hasAVContext)
		{
			String title = live_start_title.getText().toString();
			Intent intent = new Intent(this, LiveStreamActivity.class);
			intent.putExtra("live_id", mLiveEntity.getLiveId());
			intent.putExtra("stream_type", LiveStreamActivity.TYPE_BROADCAST);
			intent.putExtra("live_title", title);

				// CurLiveInfo is filled before startActivity so it already holds this broadcast
				// when the stream screen starts.
				setCurrentLiveInfo(title);


			this.startActivity(intent);
			finish();
		} else
		{
			ToastUtils.ToastS(R.string.stream_start_error);
			finish();
		}

	}

	private void setCurrentLiveInfo(String title)
	{
		// Marks the current user with status 1 and starts the member count at 1, the host alone.
		MySelfInfo.getInstance().setIdStatus(1);
		CurLiveInfo.setTitle(title);
		CurLiveInfo.setHostID(MySelfInfo.getInstance().getId());
		CurLiveInfo.setLiveId(mLiveEntity.getLiveId());
		CurLiveInfo.setHostAvatar(MySelfInfo.getInstance().getAvatar());
		CurLiveInfo.setHostName(MySelfInfo.getInstance().getNickName());
		CurLiveInfo.setRoomNum(MySelfInfo.getInstance().getMyRoomNum());
		CurLiveInfo.setChatRoomId(MySelfInfo.getInstance().getChatRoomId());
		CurLiveInfo.setMembers(1);
	}

	private void onStartStreamSuccess(LiveEntity result)
	{
		mLiveEntity = result;
		//分享
		ivShareSina.setOnClickListener(this);
		live_start_share_qq.setOnClickListener(this);
		live_start_share_qqkj.setOnClickListener(this);
		live_start_share_wxhy.setOnClickListener(this);
		live_start_share_wxpyq.setOnClickListener(this);
		okBtn.setOnClickListener(this);

	}

	private void onWeiboShareClick()
	{
		// When bound, a click only flips the selection. When not bound, it shares through the
		// Weibo platform without changing isWbSelected, so the icon stays unselected.
		if (hasBindWB)
		{
			// 已经授权
			isWbSelected = !isWbSelected;
		} else
		{
			// 没有授权,首先分享一下看看
			performShare(SHARE_MEDIA.SINA);
		}
		updateWeiboBtn();
	}

	/**
	 * Reports each share outcome with a short toast; it is passed to every ShareAction in
	 * performShare.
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
	public void getDataForView(Message msg)
	{
		super.getDataForView(msg);
		// The server-returned object is cast to BaseResult before its data is read as a
		// LiveEntity.
		switch (msg.arg1)
		{
		// A reply without a live entity is handled as a failed start.
		case 40001:// 发起直播
			LiveEntity result = (LiveEntity) ((BaseResult) msg.obj).getData();
			if (result == null) showAlertDialog();
			else onStartStreamSuccess(result);
			break;
		case 40010:
			// Case 40010 is the reply to shareToWeibo from onOkClick.
			ToastUtils.ToastL(R.string.stream_start_share);// 即将分享至新浪微博
			break;

		}
	}

	@Override
	public void getDataError(Message msg)
	{
		super.getDataError(msg);
		switch (msg.arg1)
		{
		case 40001:// 发起直播失败
			// A failed start request gets the same dialog as a reply with no entity; its right
			// button closes the screen.
			showAlertDialog();
			break;
		case 40010:
			String errMsg = getHttpReturnMsg(msg.obj, "");
			// Falls back to a local message when the server reply gives no text.
			if (TextUtils.isEmpty(errMsg))
			{
				errMsg = getString(R.string.stream_start_share_error);
			}
			ToastUtils.ToastS(errMsg);// 分享到新浪微博错误
			break;

		}
	}

	public void onClick(View v)
	{
		// Close comes through the injected click attribute; the other ids come through
		// setOnClickListener(this) in onStartStreamSuccess.
		switch (v.getId())
		{
		case R.id.live_start_close:
			this.finish();
			break;
		case R.id.live_start_share_sina:
			onWeiboShareClick();
			break;
		case R.id.live_start_share_wxhy:
			this.performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.live_start_share_wxpyq:
			this.performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.live_start_share_qq:
			this.performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.live_start_share_qqkj:
			this.performShare(SHARE_MEDIA.QZONE);
			break;
		case R.id.live_start_ok:
			onOkClick();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Umeng shares that go through another app deliver their result here, and forwarding it
		// lets umShareListener fire.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void performShare(SHARE_MEDIA platform) {
		//获取分享的文字内容
		String document = "";
		// Share text type 2 is used, with a local default string when there is no document or its
		// content is empty.
		ShareDocument shareDocument = ShareDocumentUtil.getShareDocument(this, 2);
		if(shareDocument != null) {
			document = shareDocument.getContent();
		}
		if(TextUtils.isEmpty(document)) {
			document = getString(R.string.share_default_document_type2);
		}

		// The target link carries mLiveEntity's live id, and the image is built from the user's
		// live cover.
		new ShareAction(this).setPlatform(platform)
				.setCallback(umShareListener)
				.withText(document)
				.withTargetUrl("http://www.live-app.example/app/share.html?live_id=" + mLiveEntity.getLiveId())
				.withTitle(getString(R.string.app_name))
				.withMedia(new UMImage(this, mUser.getLiveCover()))
				.share();
	}
}
