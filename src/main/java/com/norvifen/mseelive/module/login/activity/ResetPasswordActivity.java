/*
 * Lets a user reset a password using a phone number, a new password and a verification code. Text
 * watchers on the three fields keep the confirm button active only while all three are non-empty,
 * and the code button active only while the phone field holds 11 characters. Asking for a code
 * starts a 30-second countdown on the shared Timer and sends the request through RegisterApi.
 * Confirming validates the inputs, hashes the password with MD5 and sends the reset. Replies
 * arrive in getDataForView and getDataError, which close the progress dialog, toast the outcome
 * and either finish the screen or restore the code button.
 */
package com.norvifen.mseelive.module.login.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.module.register.api.RegisterApi;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;
import com.norvifen.mseelive.view.TextWatcherImp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 */
public class ResetPasswordActivity extends BaseActivity {

    @ViewInject(id = R.id.reset_pwd_et_phone)
    private EditText phone;
    @ViewInject(id = R.id.reset_pwd_et_new_pwd)
    private EditText newPwd;
    @ViewInject(id = R.id.reset_pwd_et_vcode)
    private EditText vCode;
    @ViewInject(click = "onClick", id = R.id.reset_pwd_btn_ok)
    private Button okBtn;
    @ViewInject(click = "onClick", id = R.id.reset_pwd_btn_vcode)
    private Button vcodeBtn;

    private RegisterApi mRegisterApi;

    /**
     * One Timer serves the activity's whole lifetime; onDestroy cancels it, and after that it
     * cannot schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Holds the current countdown task so that the tick itself or an error reply can cancel it; it
     * is null until the first code request.
     */
    private TimerTask task;

    /**
     * Seconds left in the countdown; once set, it is read and decremented only inside the runnable
     * posted to the UI thread.
     */
    private int time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_pwd);
        super.onCreate(savedInstanceState);

        setTitleName(getString(R.string.reset_pwd_title));
        this.hideSettingBtn();

        mRegisterApi = new RegisterApi(mGetDataHandler);
    }

    @Override
    public void initView() {
        super.initView();

        // Starts unclickable because the phone field is empty; only an 11-character entry makes it
        // clickable below.
        vcodeBtn.setClickable(false);

        phone.addTextChangedListener(new TextWatcherImp() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                super.onTextChanged(s, start, before, count);
                setBtnStatus();
                // Counts raw, untrimmed characters: 10 digits leave the button disabled, the 11th
                // enables it, and a 12th disables it again.
                if (s.length() == 11) {
                    vcodeBtn.setClickable(true);
                    vcodeBtn.setBackgroundResource(R.drawable.selector_reset_pwd_getvcode);
                } else {
                    vcodeBtn.setClickable(false);
                    vcodeBtn.setBackgroundResource(R.drawable.shape_reset_pwd_getvcode_unclickable);
                }
            }
        });

        newPwd.addTextChangedListener(new TextWatcherImp() {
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
    }

    /**
     * Restyles okBtn and makes it clickable only when phone, password and code are all non-empty
     * after trimming; formats are checked later, in doResetPwd.
     */
    private void setBtnStatus() {
        String phoneStr = phone.getText().toString().trim();
        String pwdStr = newPwd.getText().toString().trim();
        String vcode = vCode.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(pwdStr) && !TextUtils.isEmpty(vcode)) {
            okBtn.setBackgroundResource(R.drawable.selector_register_ok_btn);
            okBtn.setTextColor(Color.WHITE);
            okBtn.setClickable(true);
        } else {
            okBtn.setBackgroundResource(R.drawable.shape_btn_unclickable_radius5);
            okBtn.setTextColor(Color.rgb(0x66, 0x66, 0x66));
            okBtn.setClickable(false);
        }
    }

    /**
     * 定时器控制获取验证码显示读秒
     */
    private void getMobileCodeRun() {
        vcodeBtn.setEnabled(false);
        task = new TimerTask() {

            @Override
            public void run() {
                // The TimerTask runs on the Timer's background thread, so view changes are posted
                // to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (time <= 0) {
                            vcodeBtn.setEnabled(true);
                            vcodeBtn.setText(getString(R.string.reset_pwd_get_vcode));
                            vcodeBtn.setBackgroundResource(R.drawable.selector_reset_pwd_getvcode);
                            task.cancel();
                        } else {
                            vcodeBtn.setBackgroundResource(R.drawable.shape_reset_pwd_getvcode_unclickable);
                            String str = String
                                    .format(getString(R.string.reset_pwd_reget_vcode),
                                            time);
                            vcodeBtn.setText(str);
                        }
                        // Decrements on every tick, including the one that cancels the task, so
                        // time ends at -1.
                        time--;
                    }
                });
            }
        };
        // time is set before scheduling with no delay, so the first tick shows 30 at once. Each
        // second it drops by one, and the 31st tick finds 0, re-enables the button, restores its
        // text and cancels the task.
        time = 30;
        timer.schedule(task, 0, 1000);
    }

    private void getVCode() {
        getMobileCodeRun();

        // The countdown is started before the request goes out; the phone text is passed without
        // trimming.
        String tel = phone.getText().toString();
        mRegisterApi.getVCode(tel, 2);
    }

    private void doResetPwd() {
        String phoneStr = phone.getText().toString().trim();
        String pwdStr = newPwd.getText().toString().trim();
        String vcode = vCode.getText().toString().trim();

        // Must be a 1 followed by exactly 10 digits: 13812345678 passes, while 23812345678 or a
        // 10-digit number fails and shows a toast.
        if (!Utils.checkPattern("^1\\d{10}$", phoneStr)) {
            ToastUtils.ToastS(getString(R.string.register_error_phone_number));
            return;
        }

        // Accepts 6 to 20 ASCII letters or digits: abc123 passes, while abc12 or abc_123 fails.
        if (!Utils.checkPattern("^[0-9A-Za-z]{6,20}$", pwdStr)) {
            ToastUtils.ToastS(getString(R.string.register_error_pwd));
            return;
        }

        // 发送重置密码的请求
        showProgressDialog();
        // Only the MD5 digest of the trimmed password is sent, not the typed text.
        pwdStr = Utils.stringToMD5(pwdStr);
        mRegisterApi.resetPwd(phoneStr, pwdStr, vcode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.reset_pwd_btn_vcode:
                getVCode();
                break;
            case R.id.reset_pwd_btn_ok:
                doResetPwd();
                break;
            default:
                break;
        }
    }

    @Override
    public void getDataForView(Message msg) {
        super.getDataForView(msg);
        dismissProgressDialog();
        // arg1 picks the branch; any other code is ignored once the dialog is closed.
        switch (msg.arg1) {
            case 10001:
                String vcode = getString(R.string.register_sending_vcode);
                String vcodeMsg = getHttpReturnMsg(msg.obj, vcode);
                ToastUtils.ToastS(vcodeMsg);
                break;
            case 30000:
                String reset = getString(R.string.reset_success_dologin);
                String resetMsg = getHttpReturnMsg(msg.obj, reset);
                ToastUtils.ToastS(resetMsg);
                // finish() closes this activity after the success toast is queued.
                finish();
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
            case 10001:
                ToastUtils.ToastS(getString(R.string.register_send_vcode_failed));
                // task is null if no countdown was ever started; cancelling stops the ticks so
                // they cannot overwrite the restored button.
                if (task != null) {
                    task.cancel();
                }
                vcodeBtn.setEnabled(true);
                vcodeBtn.setText(getString(R.string.reset_pwd_get_vcode));
                vcodeBtn.setBackgroundResource(R.drawable.selector_reset_pwd_getvcode);
                break;
            case 30000:
                ToastUtils.ToastS(getString(R.string.reset_pwd_failed));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no tick touches the views of a destroyed activity.
        timer.cancel();
    }
}
