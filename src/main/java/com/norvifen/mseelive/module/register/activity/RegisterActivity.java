/*
 * Registration screen where the user enters a phone number, password and verification code,
 * accepts the terms, requests a code and submits. Text watchers and the checkbox re-run
 * setBtnStatus, so the register button is clickable only while all three fields are non-blank and
 * the box is checked. The code button becomes clickable when the phone field holds exactly 11
 * characters. Requesting a code starts a 30-second countdown on the shared Timer and calls
 * RegisterApi. Replies arrive in getDataForView and getDataError and are told apart by msg.arg1:
 * 10000 finishes the screen on success, and 10001 only reports the code request. onDestroy cancels
 * the timer.
 */
package com.norvifen.mseelive.module.register.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.http.StatusCode;
import com.norvifen.mseelive.module.register.api.RegisterApi;
import com.norvifen.mseelive.module.splash.activity.WebViewActivity;
import com.norvifen.mseelive.utils.ChannelUtil;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;
import com.norvifen.mseelive.view.TextWatcherImp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description:注册页面
 */
public class RegisterActivity extends BaseActivity {

	private static final String TAG = RegisterActivity.class.getSimpleName();
	
	@ViewInject(id = R.id.et_input_phone_num)
	private EditText phone;
	@ViewInject(id = R.id.et_input_pwd)
	private EditText pwd;
	@ViewInject(id = R.id.et_input_vcode)
	private EditText vCode;
	@ViewInject(id = R.id.tv_service_protocol, click = "onClick")
	private TextView protocol;
	@ViewInject(id = R.id.register_cb)
	private CheckBox check;
	@ViewInject(id = R.id.btn_get_vcode, click = "onClick")
	private Button getCodeBtn;
	@ViewInject(id = R.id.btn_register, click = "onClick")
	private Button registBtn;
	
	private RegisterApi registerApi;
	/**
	 * One Timer serves the whole activity; each countdown schedules a fresh TimerTask, since a
	 * TimerTask cannot be scheduled twice.
	 */
	private Timer timer = new Timer();
	private TimerTask task;

	/**
	 * Read and changed only inside the runnable posted to the UI thread, apart from the reset to
	 * 30 in getMobileCodeRun.
	 */
	private int time = 0;// 获取验证码计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, so the base class's setup runs with the views
		// already inflated.
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
		setTitleName(getString(R.string.register_title));
		hideSettingBtn();
		
		registerApi = new RegisterApi(mGetDataHandler);
	}

	/**
	 * 功能：初始化布局
	 */
	@Override
	public void initView() {

		super.initView();
		
		// Starts unclickable because the phone field starts empty.
		getCodeBtn.setClickable(false);

		phone.addTextChangedListener(new TextWatcherImp() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				setBtnStatus();

				// Counts untrimmed characters of any kind, so any 11-character entry enables the
				// button; a 12th character disables it again.
				if (s.length() == 11) {
					getCodeBtn.setClickable(true);
					getCodeBtn
							.setBackgroundResource(R.drawable.selector_register_get_vcode);
				} else {
					getCodeBtn.setClickable(false);
					getCodeBtn
							.setBackgroundResource(R.drawable.shape_regist_getvcode_unclickable);
				}
			}
		});

		pwd.addTextChangedListener(new TextWatcherImp() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				super.onTextChanged(s, start, before, count);
				setBtnStatus();
			}
		});

		vCode.addTextChangedListener(new TextWatcherImp() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				super.onTextChanged(s, start, before, count);
				setBtnStatus();
			}
		});

		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				setBtnStatus();
			}
		});
	}

	/**
	 * 功能：注册按钮状态管理
	 */
	private void setBtnStatus() {
		// Trimming makes whitespace-only input count as empty.
		String phoneStr = phone.getText().toString().trim();
		String pwdStr = pwd.getText().toString().trim();
		String vcode = vCode.getText().toString().trim();
		boolean checked = check.isChecked();
		if (TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(pwdStr)
				|| TextUtils.isEmpty(vcode) || !checked) {
			registBtn.setBackgroundResource(R.drawable.shape_btn_unclickable_radius5);
			registBtn.setTextColor(Color.rgb(102, 102, 102));
			registBtn.setClickable(false);
		} else {
			registBtn.setBackgroundResource(R.drawable.selector_register_ok_btn);
			registBtn.setTextColor(Color.WHITE);
			registBtn.setClickable(true);
		}
	}

	/**
	 * 30秒倒计时获取短信验证码
	 */
	private void getMobileCodeRun() {
		// setEnabled is used here, separate from the setClickable toggling done by the phone
		// watcher.
		getCodeBtn.setEnabled(false);

		task = new TimerTask() {

			@Override
			public void run() {
				// TimerTask.run executes on the Timer's background thread, so view changes are
				// posted to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 剩余重发秒数
						if (time <= 0) {
							getCodeBtn.setEnabled(true);
							getCodeBtn
									.setText(getString(R.string.register_get_vcode));
							getCodeBtn
									.setBackgroundResource(R.drawable.selector_register_get_vcode);
							// Cancels only this task; the shared Timer keeps running and can take
							// the next countdown.
							task.cancel();
						} else {
							getCodeBtn
									.setBackgroundResource(R.drawable.shape_regist_getvcode_unclickable);
							// 更新剩余验证码秒数
							String str = String.format(getString(R.string.register_reget_vcode),time);
							getCodeBtn.setText(str);
						}

						time--;
					}
				});
			}
		};

		time = 30;
		// First tick at once, then one every 1000 ms.
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 功能：获取验证码按钮事件处理
	 */
	private void getVCode() {
		// 30秒的倒数
		getMobileCodeRun();

		String tel = phone.getText().toString();
		registerApi.getVCode(tel, 1);
	}

	/**
	 * 功能：注册
	 */
	private void doRegister() {

		String phoneStr = phone.getText().toString().trim();
		String pwdStr = pwd.getText().toString().trim();
		String vcode = vCode.getText().toString().trim();

		// Checks run in order and only the first failure is shown as a toast.
		if (TextUtils.isEmpty(phoneStr)) {
			ToastUtils.ToastS(getString(R.string.register_phone_cannt_null));
		} else if (TextUtils.isEmpty(pwdStr)) {
			ToastUtils.ToastS(getString(R.string.register_pwd_cannt_null));
		} else if (TextUtils.isEmpty(vcode)) {
			ToastUtils.ToastS(getString(R.string.register_vcode_cannt_null));
		} else if (!Utils.checkPattern(
				"^1\\d{10}$", phoneStr)) {
			ToastUtils.ToastS(getString(R.string.register_error_phone_number));
		} else if (!Utils.checkPattern(
				"^[0-9A-Za-z]{6,20}$", pwdStr)) {
			ToastUtils.ToastS(getString(R.string.register_error_pwd));
		} else if (!check.isChecked()) {
			ToastUtils
					.ToastS(getString(R.string.register_agreeto_protocol));
		} else {
			showProgressDialog();
			
			// The password is replaced by Utils.stringToMD5's result, so the raw text is not what
			// goes to registAcount.
			pwdStr = Utils.stringToMD5(pwdStr);
			String channel = ChannelUtil.getChannel(this);
			String device = Utils.getDeviceId(this);
			
			registerApi.registAcount(phoneStr, pwdStr, vcode,
					channel, device);
		}
	}

	/**
	 * 功能：更新View
	 */
	@Override
	public void getDataForView(Message msg) {
		super.getDataForView(msg);

		// Called for every reply, whichever request it answers.
		dismissProgressDialog();

		switch (msg.arg1) {
		case 10000:
			ToastUtils
					.ToastS(getString(R.string.register_success_dologin));
			finish();

			break;

		case 10001:
			ToastUtils
					.ToastS(getString(R.string.register_sending_vcode));

			break;
		}

	}

	@Override
	public void getDataError(Message msg) {

		super.getDataError(msg);

		dismissProgressDialog();

		switch (msg.arg1) {
		case 10000: {

			// -1 stands in when the reply object is not a BaseResult; it then gets the generic
			// failure message unless a StatusCode constant is also -1.
			long errorCode = msg.obj instanceof BaseResult ? ((BaseResult<?>) msg.obj).getErrorcode() : -1;
			String error = "";

			if (errorCode == StatusCode.ERROR_PHONE_NUM_ALREADY_USED) {
				error = getString(R.string.register_failed_duplicate_account);
			} else if (errorCode == StatusCode.ERROR_VCODE_WRONG) {
				error = getString(R.string.register_error_vcode);
			} else {
				error = getString(R.string.register_failed);
			}
			
			// Password and code are cleared after a failed registration, and setBtnStatus then
			// returns the register button to unclickable.
			pwd.setText("");
			vCode.setText("");
			setBtnStatus();

			ToastUtils.ToastS(error);

			break;
		}
		case 10001: {

			ToastUtils
					.ToastS(getString(R.string.register_send_vcode_failed));

			// task is null if no code was ever requested. Cancelling it stops the countdown so the
			// button can be restored at once, and the next request resets time to 30.
			if (null != task) {
				task.cancel();
			}
			getCodeBtn.setEnabled(true);
			getCodeBtn.setText(getString(R.string.register_get_vcode));
			getCodeBtn
					.setBackgroundResource(R.drawable.selector_register_get_vcode);

			break;
		}

		}
	}

	/**
	 * 功能：点击事件处理
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_get_vcode:
			getVCode();
			break;
		case R.id.btn_register:
			doRegister();
			break;
		case R.id.tv_service_protocol:
			Intent intent = new Intent(this, WebViewActivity.class);
			// Opens the user agreement page in WebViewActivity under a fixed title.
			intent.putExtra("webUrl", "http://www.streamapp.example/app/agreement.html");
			intent.putExtra("webTitle", "用户协议");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer drops any running countdown so no more ticks post to the destroyed
		// activity; after this the Timer can no longer schedule tasks.
		timer.cancel();
	}
}
