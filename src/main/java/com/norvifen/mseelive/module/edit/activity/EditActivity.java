/*
 * Profile editing screen where each row opens a picker or editor for a result. onActivityResult
 * shows the new value, updates the in-memory user and saves only the changed field, with the
 * user's uuid, through UserManager. The live cover's review state is cached in SPUtils under the
 * cover URL itself: 0 means in review, -1 rejected and 1 approved. A cover-status request
 * refreshes that cache, and its answer arrives in getDataForView or getDataError tagged 70010 in
 * arg1. The check field tracks that request so onClick knows whether to wait, retry or allow a new
 * cover.
 */
package com.norvifen.mseelive.module.edit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.my.entity.MyCover;
import com.norvifen.mseelive.module.setup.activity.PhotoChooseActivity;
import com.norvifen.mseelive.utils.SPUtils;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;
import com.norvifen.mseelive.view.CircularImage;
import com.norvifen.mseelive.view.MyDialog;

import org.apache.http.util.TextUtils;

public class EditActivity extends BaseActivity {
	/**
	 * Request codes told apart in onActivityResult; each row uses its own code.
	 */
	private static int REQUEST_CODE_ICON = 1;
	private static int REQUEST_CODE_COVER = 2;
	private static int REQUEST_CODE_NICKNAME = 3;
	private static int REQUEST_CODE_SEX = 4;
	private static int REQUEST_CODE_SIGN = 5;

	/**
	 * Set to 0 whenever a status query is sent, to 1 once a status is known or is cached as final,
	 * and to -1 after a query fails so that the next cover tap retries.
	 */
	private int check = 0; // 0：正在检查直播封面中，1：已获取审核状态，-1：封面检查失败
	private UserInfo userinfo;

	@ViewInject(id = R.id.edit_icon)
	private CircularImage edit_icon;
	@ViewInject(id = R.id.edit_haibao)
	private ImageView edit_haibao;
	@ViewInject(id = R.id.edit_nickname)
	private TextView edit_nickname;
	@ViewInject(id = R.id.edit_sex)
	private TextView edit_sex;
	@ViewInject(id = R.id.edit_sign)
	private TextView edit_sign;
	@ViewInject(id = R.id.edit_haibao_tv)
	private TextView edit_haibao_tv;
	@ViewInject(id = R.id.edit_icon_rl, click = "onClick")
	private RelativeLayout edit_icon_rl;
	@ViewInject(id = R.id.edit_haibao_rl, click = "onClick")
	private RelativeLayout edit_haibao_rl;
	@ViewInject(id = R.id.edit_nickname_rl, click = "onClick")
	private RelativeLayout edit_nickname_rl;
	@ViewInject(id = R.id.edit_sex_rl, click = "onClick")
	private RelativeLayout edit_sex_rl;
	@ViewInject(id = R.id.edit_sign_rl, click = "onClick")
	private RelativeLayout edit_sign_rl;

	private MyApi myApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and userinfo are set before super.onCreate, so both are ready for any setup
		// the base class does there.
		setContentView(R.layout.activity_edit);
		userinfo = UserManager.getInstance().getUser();
		super.onCreate(savedInstanceState);
		setTitleName("编辑资料");
		settingBtn.setVisibility(View.GONE);
		myApi = new MyApi(mGetDataHandler);

		// 检测封面是否正在审核中
		if (!TextUtils.isEmpty(userinfo.getLiveCover())) {

			// No cached entry or a cached 0 starts a status query, while a cached -1 or 1 is final
			// and needs none; any other cached value sets no text and leaves check at 0.
			if (!SPUtils.contains(userinfo.getLiveCover())) { // 刚进去时，没有检测过封面
				edit_haibao_tv.setText("点击修改海报");
				check = 0;
				myApi.getCoverStatus();
			} else { // 之前有检测过封面
				if (SPUtils.getInt(userinfo.getLiveCover()) == 0) { // 正在审核中
					edit_haibao_tv.setText("封面审核中");
					check = 0;
					myApi.getCoverStatus();
				} else if (SPUtils.getInt(userinfo.getLiveCover()) == -1) { // 审核失败
					edit_haibao_tv.setText("封面审核被拒,请重新上传");
					check = 1;
				} else if (SPUtils.getInt(userinfo.getLiveCover()) == 1) { // 封面审核通过
					edit_haibao_tv.setText("点击修改海报");
					check = 1;
				}
			}
		}
	}

	@Override
	public void initView() {
		super.initView();
		if (userinfo != null) {
			edit_nickname.setText(userinfo.getNickname());
			// Sex 0 shows female and any other value shows male; onActivityResult uses the same
			// mapping.
			if (userinfo.getSex() == 0) {
				edit_sex.setText("女");
			} else {
				edit_sex.setText("男");
			}
			edit_sign.setText(userinfo.getSignature());

			if (!TextUtils.isEmpty(userinfo.getAvatar())) {
				displayImage(userinfo.getAvatar(), edit_icon, true);
			}
			if (!TextUtils.isEmpty(userinfo.getLiveCover())) {
				displayImage(userinfo.getLiveCover(), edit_haibao, false);
			}

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.edit_icon_rl:
			Intent iconIntent = new Intent();
			iconIntent.setClass(this, PhotoChooseActivity.class);
			iconIntent.putExtra("from", 1);
			startActivityForResult(iconIntent, REQUEST_CODE_ICON);
			break;
		case R.id.edit_haibao_rl:
			// 当前没有封面
			if (TextUtils.isEmpty(userinfo.getLiveCover())) {
				// With no cover yet, nothing is under review, so picking a cover is always
				// allowed.
				Intent coverIntent = new Intent();
				coverIntent.setClass(this, PhotoChooseActivity.class);
				coverIntent.putExtra("from", 2);
				startActivityForResult(coverIntent, REQUEST_CODE_COVER);
			} else {
				// A cached non-zero status, approved or rejected, allows a new upload; for
				// example, a URL cached as -1 opens the photo chooser with from=2.
				if (SPUtils.contains(userinfo.getLiveCover())
						&& SPUtils.getInt(userinfo.getLiveCover()) != 0) {
					Intent coverIntent = new Intent();
					coverIntent.setClass(this, PhotoChooseActivity.class);
					coverIntent.putExtra("from", 2);
					startActivityForResult(coverIntent, REQUEST_CODE_COVER);
				} else { // 尚未检测过封面或者封面审核中
					// Here the status is unknown or in review. While a query is pending, only a
					// toast shows. After a failed query, the tap resends it. Once the status is
					// known, a cached 0 blocks changes.
					if (check == 0) {
						ToastUtils.ToastS("正在检查审核状态。");
					} else if (check == -1) {
						check = 0;
						myApi.getCoverStatus();
					} else if (check == 1) {
						if (SPUtils.getInt(userinfo.getLiveCover()) == 0) { // 正在审核中
							ToastUtils.ToastS("封面审核中不能继续修改封面。");
						}
					}
				}
			}
			break;
		case R.id.edit_nickname_rl:
			Intent nicknameIntent = new Intent();
			nicknameIntent.setClass(this, EditNickOrSignActivity.class);
			nicknameIntent.putExtra("isNick", true);
			// Nickname and signature share one editor; isNick selects which value it edits and
			// returns.
			nicknameIntent.putExtra("nickname", userinfo.getNickname());
			startActivityForResult(nicknameIntent, REQUEST_CODE_NICKNAME);
			break;
		case R.id.edit_sex_rl:
			Intent sexIntent = new Intent();
			sexIntent.setClass(this, EditSexActivity.class);
			sexIntent.putExtra("sex", userinfo.getSex());
			startActivityForResult(sexIntent, REQUEST_CODE_SEX);
			break;
		case R.id.edit_sign_rl:
			Intent signIntent = new Intent();
			signIntent.setClass(this, EditNickOrSignActivity.class);
			signIntent.putExtra("isNick", false);
			signIntent.putExtra("signature", userinfo.getSignature());
			startActivityForResult(signIntent, REQUEST_CODE_SIGN);
			break;
		default:
			break;
		}
	}

	@Override
	public void getDataForView(Message msg) {
		super.getDataForView(msg);
		dismissProgressDialog();
		// ResponseListener copies arg1 from the request's template message, so arg1 identifies
		// which request this result belongs to.
		switch (msg.arg1) {
		case 70010:
			BaseResult<MyCover> coverResult = (BaseResult<MyCover>) msg.obj;
			MyCover myCover = coverResult.getData();
			int status = myCover.getCoverStatus();
			// The status is cached under the current cover URL, so a later onCreate can skip the
			// query for the final states -1 and 1.
			if (status == 0) { // 封面审核中。
				edit_haibao_tv.setText("封面审核中");
				SPUtils.putInt(userinfo.getLiveCover(), 0);
			} else if (status == -1) { // 审核失败
				edit_haibao_tv.setText("封面审核被拒,请重新上传");
				SPUtils.putInt(userinfo.getLiveCover(), -1);
			} else if (status == 1) { // 封面可用
				edit_haibao_tv.setText("点击修改海报");
				SPUtils.putInt(userinfo.getLiveCover(), 1);
			}
			// Set even for an unknown status value, which leaves the text and the cache unchanged.
			check = 1;
			break;

		default:
			break;
		}
	}

	@Override
	public void getDataError(Message msg) {
		super.getDataError(msg);
		dismissProgressDialog();
		switch (msg.arg1) {
		case 70010:
			ToastUtils.ToastS("获取审核状态失败。");
			// Lets the next cover tap retry the query instead of showing the waiting toast.
			check = -1;
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK changes nothing; changedInfo starts with only the uuid,
		// so each update sends just the edited field.
		if (resultCode == RESULT_OK) {
			UserInfo changedInfo = new UserInfo();
			changedInfo.setUuid(userinfo.getUuid());

			if (requestCode == REQUEST_CODE_ICON) {
				String iconurl = data.getStringExtra("url");
				displayImage(iconurl, edit_icon, true);
				userinfo.setAvatar(iconurl);
				changedInfo.setAvatar(iconurl);
				UserManager.getInstance().updateUserInfo(changedInfo);
			}

			if (requestCode == REQUEST_CODE_COVER) {
				String coverurl = data.getStringExtra("url");
				displayImage(coverurl, edit_haibao, false);
				// Replacing an existing cover sends the new one to review. The old URL's cache
				// entry is removed and the new URL is cached as 0, so cover taps are blocked until
				// a query reports otherwise. A first cover is cached as 1 and can be changed again
				// at once.
				if (!TextUtils.isEmpty(userinfo.getLiveCover())) {

					edit_haibao_tv.setText("审核中，请耐心等待");
					SPUtils.remove(userinfo.getLiveCover());
					SPUtils.putInt(coverurl, 0);
					final MyDialog dialog = new MyDialog(EditActivity.this,
							null, "提交成功", "工作人员会在24小时内完成海报审核，在此之前您发布的直播海报仍为原海报图片");
					dialog.setOneBtn(true);
					dialog.setYesText("知道了");
					dialog.show();
				} else {
					edit_haibao_tv.setText("点击修改海报");
					SPUtils.putInt(coverurl, 1);
				}

				userinfo.setLiveCover(coverurl);
				changedInfo.setLiveCover(coverurl);
				UserManager.getInstance().updateUserInfo(changedInfo);
			}

			if (requestCode == REQUEST_CODE_NICKNAME) {
				String nickname = data.getStringExtra("nickname");
				edit_nickname.setText(nickname);
				userinfo.setNickname(nickname);
				changedInfo.setNickname(nickname);
				UserManager.getInstance().updateUserInfo(changedInfo);
			}

			if (requestCode == REQUEST_CODE_SEX) {
				// A missing sex extra defaults to 0, shown as female.
				int sex = data.getIntExtra("sex", 0);
				if (sex == 0) {
					edit_sex.setText("女");
				} else {
					edit_sex.setText("男");
				}
				userinfo.setSex(sex);
				// Sex goes through a separate update overload that takes the uuid, the new value
				// and two -1 arguments, rather than through changedInfo.
				UserManager.getInstance().updateUserInfo(
						changedInfo.getUuid(),
						sex, -1, -1);
			}

			if (requestCode == REQUEST_CODE_SIGN) {
				String signature = data.getStringExtra("signature");
				edit_sign.setText(signature);
				userinfo.setSignature(signature);
				changedInfo.setSignature(signature);
				UserManager.getInstance().updateUserInfo(changedInfo);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
