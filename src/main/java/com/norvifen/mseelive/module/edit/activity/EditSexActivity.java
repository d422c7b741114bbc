/*
 * Shows the current sex as a check mark and saves a changed choice to the server. A tap moves the
 * mark at once and sends the new value with the stored nickname and signature. Success returns it
 * as the result, and failure moves the mark back to the starting value.
 */
package com.norvifen.mseelive.module.edit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;

/**
 * Picks the sex (extra "sex": 0 女, 1 男). Choosing the other one saves it on the server through
 * /user/modiinfo and hands it back as "sex".
 */
public class EditSexActivity extends BaseActivity {

	@ViewInject(id = R.id.sex_man_rl, click = "onClick")
	private RelativeLayout sex_man_rl;
	@ViewInject(id = R.id.sex_woman_rl, click = "onClick")
	private RelativeLayout sex_woman_rl;
	@ViewInject(id = R.id.sex_man_check)
	private ImageView sex_man_check;
	@ViewInject(id = R.id.sex_woman_check)
	private ImageView sex_woman_check;

	/**
	 * sex is the value the page opened with and is restored on failure; newSex is the value last
	 * sent and is returned on success.
	 */
	private int sex;
	private int newSex;
	private MyApi myApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_sex);
		// A missing extra counts as 0.
		sex = getIntent().getIntExtra("sex", 0);
		super.onCreate(savedInstanceState);
		setTitleName("性别");
		settingBtn.setVisibility(View.GONE);
		myApi = new MyApi(mGetDataHandler);
	}

	@Override
	public void initView() {
		super.initView();
		showChecked(sex);
	}

	private void showChecked(int s) {
		// 0 marks the woman row; any other value, not just 1, marks the man row.
		sex_man_check.setVisibility(s == 0 ? View.INVISIBLE : View.VISIBLE);
		sex_woman_check.setVisibility(s == 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sex_man_rl:
			save(1);
			break;
		case R.id.sex_woman_rl:
			save(0);
			break;
		default:
			break;
		}
	}

	private void save(int s) {
		// Picking the value that is already set closes the page without a request.
		if (s == sex) {
			finish();
			return;
		}
		newSex = s;
		// The mark moves before the server answers; getDataError moves it back.
		showChecked(s);
		UserInfo user = UserManager.getInstance().getUser();
		showProgressDialog();
		// Nickname and signature are sent unchanged from the stored user, with "" for null.
		myApi.modiinfo(user.getNickname() == null ? "" : user.getNickname(), s + "",
				user.getSignature() == null ? "" : user.getSignature(), EditNickOrSignActivity.TYPE_SEX);
	}

	@Override
	public void getDataForView(Message msg) {
		super.getDataForView(msg);
		dismissProgressDialog();
		if (msg.arg1 == 80001) {
			Intent data = new Intent();
			data.putExtra("sex", newSex);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void getDataError(Message msg) {
		super.getDataError(msg);
		dismissProgressDialog();
		if (msg.arg1 == 80001) {
			showChecked(sex);
			ToastUtils.ToastS(getHttpReturnMsg(msg.obj, "保存失败，请稍后再试。"));
		}
	}
}
