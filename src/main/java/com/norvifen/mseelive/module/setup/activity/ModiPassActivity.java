/*
 * Lets the user change the password through two fields, a save action, a show-password toggle and
 * a link to reset the password instead. Both text watchers apply one rule: save is enabled only
 * when both fields are non-empty after trimming and the new password has at least 6 characters.
 * Saving passes both strings through Utils.stringToMD5 and sends them with MyApi. The 80008 reply
 * closes the screen on success, or shows the server's error message on failure.
 */
package com.norvifen.mseelive.module.setup.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.module.login.activity.ResetPasswordActivity;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;
import com.norvifen.mseelive.view.TextWatcherImp;

public class ModiPassActivity extends BaseActivity {
	@ViewInject(id = R.id.modi_pass_old)
	private EditText modi_pass_old;
	@ViewInject(id = R.id.modi_pass_new)
	private EditText modi_pass_new;
	@ViewInject(id = R.id.modi_pass_isshow, click = "onClick")
	private ImageButton modi_pass_isshow;
	@ViewInject(id = R.id.modi_pass_get, click = "onClick")
	private TextView modi_pass_get;
	
	private MyApi myApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modi_pass);
		super.onCreate(savedInstanceState);
		setTitleName("修改密码");
		settingBtn.setVisibility(View.GONE);
		okTv.setVisibility(View.VISIBLE);
		okTv.setText("保存");
		// Save starts disabled, and only the watchers below enable it.
		okTv.setEnabled(false);
		myApi = new MyApi(mGetDataHandler);
	}

	@Override
	public void initView() {
		super.initView();
		// Each field needs its own watcher because editing either one can change the result. For
		// example, old "abc" with new "12345" is 5 characters and stays disabled, while new
		// "123456" enables save.
		modi_pass_old.addTextChangedListener(new TextWatcherImp() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				String oldp = modi_pass_old.getText().toString().trim();
				String newp = modi_pass_new.getText().toString().trim();
				if (!TextUtils.isEmpty(oldp) && !TextUtils.isEmpty(newp)
						&& newp.length() >= 6) {
					// Colour and enabled state change together, so the look always matches whether
					// a tap works.
					okTv.setTextColor(getResources().getColor(R.color.btn_status_clickable_normal));
					okTv.setEnabled(true);
				} else {
					okTv.setTextColor(getResources().getColor(R.color.edit_text_color_normal));
					okTv.setEnabled(false);
				}
			}
		});
		modi_pass_new.addTextChangedListener(new TextWatcherImp() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				String oldp = modi_pass_old.getText().toString().trim();
				String newp = modi_pass_new.getText().toString().trim();
				if (!TextUtils.isEmpty(oldp) && !TextUtils.isEmpty(newp)
						&& newp.length() >= 6) {
					okTv.setTextColor(getResources().getColor(R.color.btn_status_clickable_normal));
					okTv.setEnabled(true);
				} else {
					okTv.setTextColor(getResources().getColor(R.color.edit_text_color_normal));
					okTv.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void setActionBarRight() {
		showProgressDialog();
		// Values are trimmed as in the watchers, so spaces at either end are not part of what is
		// sent.
		String oldp = modi_pass_old.getText().toString().trim();
		String newp = modi_pass_new.getText().toString().trim();
		oldp = Utils.stringToMD5(oldp);
		newp = Utils.stringToMD5(newp);
		myApi.modiPass(oldp, newp);
	}
	
	@Override
	public void getDataForView(Message msg) {
		dismissProgressDialog();
		super.getDataForView(msg);
		switch (msg.arg1) {
		case 80008:
			ToastUtils.ToastS("修改密码成功。");
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void getDataError(Message msg) {
		dismissProgressDialog();
		super.getDataError(msg);
		switch (msg.arg1) {
		case 80008:
			// The error object is used only if it is a BaseResult, and its message only if
			// non-empty; otherwise a generic failure toast is shown.
			BaseResult<String> result = msg.obj instanceof BaseResult ? (BaseResult<String>) msg.obj : null;
			if (result != null && !TextUtils.isEmpty(result.getErrormsg())) {
				ToastUtils.ToastS(result.getErrormsg());
			} else {
				ToastUtils.ToastS("修改密码失败。");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.modi_pass_isshow:
			// The toggle does nothing while the new-password field is empty.
			if (!TextUtils.isEmpty(modi_pass_new.getText().toString().trim())) {
				// Compares the whole input type to VISIBLE_PASSWORD alone, so any other type is
				// switched to visible on the tap.
				if (modi_pass_new.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) { 
					// Hiding sets the text class and the password variation together.
					modi_pass_new.setInputType(InputType.TYPE_CLASS_TEXT //使密码输入框不可见
	                         | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					modi_pass_new.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); //使密码输入框可见
				}
			}
			break;
		case R.id.modi_pass_get:
			// Opens the reset screen and closes this one, so going back does not return here.
			Utils.startActivity(ModiPassActivity.this, ResetPasswordActivity.class);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
