/*
 * Runs the login screen, with phone-and-password login and Sina Weibo, QQ and WeChat login through
 * the Umeng social SDK. Phone login passes the typed password through Utils.stringToMD5 and sends
 * it with LoginApi.login. Third-party login first runs an OAuth verify, stores the platform id and
 * token, then fetches the platform profile and sends everything gathered in thirdParams with
 * thirdplatformLogin. Replies come back through getDataForView and getDataError: a login reply
 * persists the user, fills MySelfInfo and asks MyApi for the profile, and the profile reply starts
 * the IM login through LoginHelper, whose outcome arrives at LoginSucc or LoginFail.
 */
package com.norvifen.mseelive.module.login.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.login.api.LoginApi;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.register.activity.RegisterActivity;
import com.norvifen.mseelive.module.splash.activity.WebViewActivity;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.module.stream.presenter.LoginHelper;
import com.norvifen.mseelive.module.stream.presenter.viewinterface.LoginView;
import com.norvifen.mseelive.utils.ChannelUtil;
import com.norvifen.mseelive.utils.L;
import com.norvifen.mseelive.utils.SPUtils;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to LoginHelper as its LoginView, so the IM login outcome reaches this activity through
 * LoginSucc and LoginFail.
 */
public class LoginActivity extends BaseActivity implements LoginView {
    public static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Login type codes saved under the "login_type" preference whenever a login starts; onClick
     * sets mLoginType to one of them before each start.
     */
    public static final int LOGIN_TYPE_PHONE = 0;
    public static final int LOGIN_TYPE_SINA = 1;
    public static final int LOGIN_TYPE_QQ = 2;
    public static final int LOGIN_TYPE_WEIXIN = 3;
    @ViewInject(id = R.id.login_rl)
    private RelativeLayout login_rl;
    @ViewInject(click = "onClick", id = R.id.et_login_phone)
    private EditText phone;
    @ViewInject(click = "onClick", id = R.id.iv_login_phone_del)
    private ImageView phoneDel;
    @ViewInject(click = "onClick", id = R.id.et_login_pwd)
    private EditText pwd;
    @ViewInject(click = "onClick", id = R.id.iv_login_pwd_del)
    private ImageView pwdDel;
    @ViewInject(id = R.id.pb_login_progress)
    private ProgressBar progress;
    @ViewInject(click = "onClick", id = R.id.tv_login_btn)
    private TextView loginBtn;
    @ViewInject(click = "onClick", id = R.id.tv_login_phone_regist)
    private TextView regist;
    @ViewInject(click = "onClick", id = R.id.tv_login_forget_pwd)
    private TextView forgetPwd;
    @ViewInject(click = "onClick", id = R.id.tv_platform_weibo)
    private ImageView platformWeibo;
    @ViewInject(click = "onClick", id = R.id.tv_platform_qq)
    private ImageView platformQQ;
    @ViewInject(click = "onClick", id = R.id.tv_platform_weixin)
    private ImageView platformWeixin;
    @ViewInject(click = "onClick", id = R.id.login_sevice_protocol)
    private TextView protocol;
    /**
     * Label passed to UMGameAgent.onProfileSignIn; startLogin sets the normal-login label only
     * after validation passes, while onClick sets a platform label before third-party login.
     */
    private String mLoginMode;
    /**
     * Holds the hashed form, not the typed text; onLoginSuccess saves it under "password" together
     * with username.
     */
    private String password;
    private String username;
    private LoginHelper mLoginHelper;
    private int mLoginType = LOGIN_TYPE_PHONE;
    private UMShareAPI mShareAPI;
    /**
     * Request for thirdplatformLogin, built over three steps: startThirdLogin creates it,
     * onAuthSuccess adds third_id and third_token, and onGetPlatformInfoSuccess adds nickname,
     * avatar, sex, channel and idfa, seven keys in all.
     */
    private HashMap<String, String> thirdParams;
    /**
     * Receives the result of doOauthVerify; only onComplete moves the flow on, while error and
     * cancel just show a toast and leave the screen as it was.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            onAuthSuccess(share_media, i, map);
            L.v(TAG, "授权成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ToastUtils.ToastS("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            ToastUtils.ToastS("取消授权");
        }
    };
    private LoginApi mLoginApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        mLoginHelper = new LoginHelper(this, this);
        // Both LoginApi here and MyApi in onLoginSuccess are given mGetDataHandler, so their
        // replies come back through the base activity's handler to getDataForView or getDataError.
        mLoginApi = new LoginApi(mGetDataHandler);
        mShareAPI = UMShareAPI.get(this);
        Config.dialogSwitch = false;
    }

    @Override
    public void initView() {
        // 添加下划线
        protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocol.getPaint().setAntiAlias(true);

        // Shows the clear icon only while the field has text, so there is always something for it
        // to clear.
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    phoneDel.setVisibility(View.GONE);
                } else {
                    phoneDel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Gaining focus recomputes the icon from the current text; losing focus always hides it.
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String str = phone.getText().toString();
                    if (TextUtils.isEmpty(str)) {
                        phoneDel.setVisibility(View.GONE);
                    } else {
                        phoneDel.setVisibility(View.VISIBLE);
                    }
                } else {
                    phoneDel.setVisibility(View.GONE);
                }
            }
        });

        // Same clear-icon rules as the phone field, applied to the password field and its icon.
        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    pwdDel.setVisibility(View.GONE);
                } else {
                    pwdDel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String str = pwd.getText().toString();
                    if (TextUtils.isEmpty(str)) {
                        pwdDel.setVisibility(View.GONE);
                    } else {
                        pwdDel.setVisibility(View.VISIBLE);
                    }
                } else {
                    pwdDel.setVisibility(View.GONE);
                }
            }
        });

        // Touching the background closes the keyboard; returning false leaves the touch unconsumed
        // so other handling still sees it.
        login_rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.closeKeyboard(v);
                return false;
            }
        });
    }

    private void setLoginBtnStatus(boolean isLoading) {
        if (isLoading) {
            loginBtn.setClickable(!isLoading);
            phone.setEnabled(!isLoading);
            pwd.setEnabled(!isLoading);
        } else {
            loginBtn.setClickable(isLoading);
            phone.setEnabled(isLoading);
            pwd.setEnabled(isLoading);
        }
    }

    /**
     * Saves the login type before validating, so the preference changes even when validation fails
     * and no request goes out.
     */
    private void startLogin() {
        SPUtils.putInt("login_type", mLoginType);
        username = phone.getText().toString();
        password = pwd.getText().toString();
        password = Utils.stringToMD5(password);
        // The password check reads the field text, not the hash, so an empty field is still caught
        // after hashing.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.ToastS("手机号不能为空");
        } else if (TextUtils.isEmpty(pwd.getText())) {
            ToastUtils.ToastS("密码不能为空");
        } else {
            showProgressDialog("登录中...");
            mLoginMode = "普通登录";
            // Sends phone number, hashed password and device id; the progress dialog stays up
            // until a reply reaches getDataForView or getDataError.
            mLoginApi.login(username, password, Utils.getDeviceId(this));
        }
    }

    /**
     * 启动第三方登录
     */
    private void startThirdLogin(SHARE_MEDIA platform) {
        // Creates a fresh map for each attempt, before authorizing, because onAuthSuccess writes
        // into it and values from an earlier platform must not carry over.
        SPUtils.putInt("login_type", mLoginType);
        thirdParams = new HashMap<>();
        mShareAPI.doOauthVerify(this, platform, umAuthListener);
    }

    /**
     * 获取第三方登录的用户信息成功
     */
    private void onGetPlatformInfoSuccess(SHARE_MEDIA platform, int action, Map<String, String> map) {
        // Sex defaults to "1" and stays so for any platform not in the switch; each listed
        // platform maps its own gender field to "1" or "0".
        String thirdNickname = "";
        String thirdAvatar = "";
        String thirdSex = "1";
        switch (platform) {
            case SINA:
                // The Sina profile is a JSON string under "result". A JSONException is only
                // printed and keeps what was set before it, e.g. a missing "gender" key leaves
                // nickname and avatar filled and sex at "1".
                String json = map.get("result");
                try {
                    JSONObject object = new JSONObject(json);
                    thirdNickname = (String) object.get("screen_name");
                    thirdAvatar = (String) object.get("profile_image_url");
                    String gender = (String) object.get("gender");
                    // Only "m" counts as male; any other gender string gives "0".
                    if ("m".equals(gender)) {
                        thirdSex = "1";
                    } else {
                        thirdSex = "0";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case WEIXIN:
                thirdNickname = map.get("nickname");
                thirdAvatar = map.get("headimgurl");
                String genderWx = map.get("sex");
                // WeChat reports sex as a string; only "1" maps to "1", and any other value,
                // including null, maps to "0".
                if ("1".equals(genderWx)) {
                    thirdSex = "1";
                } else {
                    thirdSex = "0";
                }
                break;
            case QQ:
                thirdNickname = map.get("screen_name");
                thirdAvatar = map.get("profile_image_url");
                String genderQQ = map.get("gender");
                // QQ gives gender as the Chinese word for male; any other value, including null,
                // maps to "0".
                if ("男".equals(genderQQ)) {
                    thirdSex = "1";
                } else {
                    thirdSex = "0";
                }
                break;
        }
        thirdParams.put("third_nickname", thirdNickname);
        thirdParams.put("third_avatar", thirdAvatar);
        thirdParams.put("third_sex", thirdSex);
        // The dialog appears only once the profile is in hand, so it covers just the server login
        // call.
        showProgressDialog("登录中...");
        String channel = ChannelUtil.getChannel(LoginActivity.this);
        thirdParams.put("channel", channel);
        thirdParams.put("idfa", Utils.getDeviceId(LoginActivity.this));
        // The reply arrives in getDataForView or getDataError like a phone login reply, so both
        // paths continue through onLoginSuccess.
        mLoginApi.thirdplatformLogin(thirdParams);
    }

    /**
     * QQ and Sina return the user id under "uid", WeChat under "openid"; any other platform leaves
     * it empty. The id and token go to preferences and thirdParams, then the profile is fetched,
     * and if that fetch errors or is cancelled the flow stops with no message.
     */
    private void onAuthSuccess(SHARE_MEDIA platform, int action, Map<String, String> map) {
        String uid = "";
        String thirdToken = map.get("access_token");
        if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.SINA) {
            uid = map.get("uid");
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            uid = map.get("openid");
        }
        SPUtils.putString("third_id", uid);
        SPUtils.putString("third_token", thirdToken);
        thirdParams.put("third_id", uid);
        thirdParams.put("third_token", thirdToken);
        mShareAPI.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                onGetPlatformInfoSuccess(share_media, i, map);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * 判断微信是否存在
     */
    private boolean checkWeiXinExistence() {
        // Scans every installed package for the WeChat package name; the loop keeps going after a
        // match, so the result is true if at least one entry matches.
        boolean weixinInstalled = false;
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < packageInfos.size(); i++) {
            String name = packageInfos.get(i).packageName;
            if (TextUtils.equals("com.tencent.mm", name)) {
                weixinInstalled = true;
            }
        }
        return weixinInstalled;
    }

    /**
     * 跳转到web页面，查看用户使用协议
     */
    private void toWebViewActivity() {
        // Passes the agreement page address and its title as the webUrl and webTitle extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webUrl", "http://www.streamapp.example/app/agreement.html");
        intent.putExtra("webTitle", "用户协议");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Every branch that starts a login sets mLoginType first, because startLogin and
        // startThirdLogin save it to preferences.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_login_phone_del:
                phone.setText("");
                break;
            case R.id.iv_login_pwd_del:
                pwd.setText("");
                break;
            case R.id.tv_login_btn:
                mLoginType = LOGIN_TYPE_PHONE;
                startLogin();
                break;
            case R.id.tv_login_phone_regist:
                Utils.startActivity(this, RegisterActivity.class);
                break;
            case R.id.tv_login_forget_pwd:
                Utils.startActivity(LoginActivity.this, ResetPasswordActivity.class);
                break;
            case R.id.tv_platform_weibo:
                mLoginType = LOGIN_TYPE_SINA;
                mLoginMode = "微博登录";
                startThirdLogin(SHARE_MEDIA.SINA);
                break;
            case R.id.tv_platform_qq:
                mLoginType = LOGIN_TYPE_QQ;
                mLoginMode = "QQ登录";
                startThirdLogin(SHARE_MEDIA.QQ);
                break;
            case R.id.tv_platform_weixin:
                // WeChat installation is checked before anything changes, so when it is missing
                // mLoginType and mLoginMode keep their previous values.
                if (!mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.ToastS(getString(R.string.weixin_does_not_exist));
                    return;
                }
                mLoginType = LOGIN_TYPE_WEIXIN;
                mLoginMode = "微信登录";
                startThirdLogin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_sevice_protocol:
                toWebViewActivity();
                break;
        }
    }

    /**
     * Persists login status, token, uuid and credentials, saves the user through UserManager and
     * MySelfInfo, then requests the profile; the progress dialog stays up until that profile reply
     * or an error arrives.
     */
    private void onLoginSuccess(UserInfo userInfo) {
        SPUtils.putBoolean("login_status", true);
        SPUtils.putString("X-MSee-Token", userInfo.getStorageToken());
        SPUtils.putString("X-MSee-UUID", userInfo.getUuid());
        //保存用户名/密码
        SPUtils.putString("username", username);
        // On a third-party login these hold whatever startLogin last set, or null if the phone
        // path never ran in this activity.
        SPUtils.putString("password", password);
        UMGameAgent.onProfileSignIn(mLoginMode, userInfo.getUuid());
        UserManager.getInstance().saveUser(userInfo);
        saveToCache(userInfo);
        MyApi myApi = new MyApi(mGetDataHandler);
        myApi.getUserInfo(userInfo.getUuid());
    }

    /**
     * 存入缓存
     */
    private void saveToCache(UserInfo info) {
        // Copies the id and user sig that onImLogin needs into the MySelfInfo singleton, along
        // with nickname, avatar and room and group ids, then writes it to cache.
        MySelfInfo myInfo = MySelfInfo.getInstance();
        myInfo.setId(info.getUuid());
        myInfo.setNickName(info.getNickname());
        myInfo.setAvatar(info.getAvatar());
        myInfo.setMyRoomNum(info.getRoomId());
        myInfo.setChatRoomId(info.getGroupId());
        myInfo.setUserSig(info.getUsersig());
        myInfo.writeToCache(getApplicationContext());
    }

    private void onImLogin() {
        // Reads id and sig back from MySelfInfo, so saveToCache must have run first;
        // onLoginSuccess does that before sending the profile request whose reply leads here.
        mLoginHelper.imLogin(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getUserSig());
    }

    @Override
    public void getDataForView(Message msg) {
        super.getDataForView(msg);
        // msg.arg1 selects the handling: 20000 and 20001 both carry a BaseResult with UserInfo
        // data and go to onLoginSuccess, while 80000 refreshes local data and starts the IM login.
        switch (msg.arg1) {
            case 20000:
            case 20001:
                UserInfo userInfo = (UserInfo) ((BaseResult) msg.obj).getData();
                onLoginSuccess(userInfo);
                break;
            case 80000:
                dismissProgressDialog();
                BaseResult result = (BaseResult) msg.obj;
                UserInfo data = (UserInfo) result.getData();
                // Local user data is refreshed only when the reply has a non-empty uuid; the IM
                // login runs either way, using the MySelfInfo values saved from the login reply.
                if (!TextUtils.isEmpty(data.getUuid())) {
                    //刷新数据库 从服务端获取userInfo 更新本地用户信息
                    UserManager.getInstance().updateUserInfo(data);
                    //用户信息不为空 更新数据库
                    UserManager.getInstance().updateUserInfo(data.getUuid(), data.getSex(), data.getIsnotice(), data.getIsnoticeNight());
                }
                onImLogin();
                break;
        }
    }

    @Override
    public void getDataError(Message msg) {
        super.getDataError(msg);
        // The dialog is dismissed before the switch, so it closes on every failure, whatever arg1
        // holds.
        dismissProgressDialog();
        switch (msg.arg1) {
            case 20000:
            case 20001:
                // Shows the server's message when getHttpReturnMsg finds one, else the generic
                // retry text.
                String httpReturnMsg = getHttpReturnMsg(msg.obj, "登录失败，请重试");
                ToastUtils.ToastS(httpReturnMsg);
                break;
            case 80000:
                ToastUtils.ToastS("用户信息同步失败");
                // A failed profile request still lets the user in: it goes straight to
                // HomeActivity and finishes, without the IM login.
                Utils.startActivity(this, HomeActivity.class);
                LoginActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng API, through which the platform authorization
        // screens report back.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly; any other key returns false without reaching the
        // superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginActivity.this.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the TAG page name.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void LoginSucc() {
        Utils.startActivity(this, HomeActivity.class);
        LoginActivity.this.finish();
    }

    @Override
    public void LoginFail() {
        // Leaves the user on this screen; the progress dialog was already dismissed when the 80000
        // reply arrived, just before the IM login started.
        ToastUtils.ToastS("登录失败，请重试");
    }
}
