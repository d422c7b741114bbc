/*
 * Runs the settings screen: it shows whether the account has Weibo bound and the app version, and
 * it opens sub-screens, clears caches, checks for updates and logs out. Binding is a two-step
 * flow: a UMeng OAuth (or OAuth removal) for Sina runs first, and its success sends a bind or
 * unbind request through LoginApi. Server replies come back through getDataForView, keyed by
 * msg.arg1. A bind result updates hasBindWB and the label, then fetches the user info again.
 * Logout goes through LoginHelper, and both of its outcomes end in onLogout.
 */
package com.norvifen.mseelive.module.setup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.login.activity.LoginActivity;
import com.norvifen.mseelive.module.login.api.LoginApi;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.setup.service.UpdateHelp;
import com.norvifen.mseelive.module.stream.presenter.LoginHelper;
import com.norvifen.mseelive.module.stream.presenter.viewinterface.LogoutView;
import com.norvifen.mseelive.utils.DataCleanUtils;
import com.norvifen.mseelive.utils.L;
import com.norvifen.mseelive.utils.SPUtils;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Describe:设置管理
 **/

public class SetupActivity extends BaseActivity implements LogoutView {
    private static final String TAG = SetupActivity.class.getSimpleName();
    @ViewInject(id = R.id.set_bindwb_tv)
    private TextView set_bindwb_tv;
    /**
     * onClick below switches on the ids of every row declared with click = "onClick".
     */
    @ViewInject(click = "onClick",id = R.id.set_bindwb_rl)
    private RelativeLayout set_bindwb_rl;
    @ViewInject(click = "onClick",id = R.id.set_modpass_rl)
    private RelativeLayout set_modpass_rl;
    @ViewInject(click = "onClick",id = R.id.set_jinyan_rl)
    private RelativeLayout set_jinyan_rl;
    @ViewInject(click = "onClick",id = R.id.set_tuisong_rl)
    private RelativeLayout set_tuisong_rl;
    @ViewInject(click = "onClick",id = R.id.set_clear_rl)
    private RelativeLayout set_clear_rl;
    @ViewInject(click = "onClick",id = R.id.set_update_rl)
    private RelativeLayout set_update_rl;
    @ViewInject(id = R.id.set_update_tv)
    private TextView set_update_tv;
    @ViewInject(click = "onClick",id = R.id.set_guanyu_rl)
    private RelativeLayout set_guanyu_rl;
    @ViewInject(click = "onClick",id = R.id.set_quit_tv)
    private TextView set_quit_tv;


    private UserInfo mUserInfo;
    private LoginApi mLoginApi;
    private MyApi mMyApi;
    private UMShareAPI mShareAPI ;
    /**
     * Decides two things: whether a tap on the bind row unbinds or binds, and which label is
     * shown. It is set first from the stored Weibo token and later from the server's bind result.
     */
    private boolean hasBindWB = false;
    private int mLoginType = 0 ;
    private LoginHelper mLoginHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it already exists while BaseActivity's own
        // onCreate runs.
        setContentView(R.layout.activity_setup);
        super.onCreate(savedInstanceState);
        setTitleName("设置管理");
        hideSettingBtn();
        Config.dialogSwitch = false;
        // LoginHelper gets this activity as its LogoutView, so the logout outcome arrives in
        // LogoutSucc or LogoutFail.
        mLoginHelper=new LoginHelper(this,this);
    }

    @Override
    public void initView() {
        super.initView();
        mUserInfo = UserManager.getInstance().getUser();
        // Both API objects share mGetDataHandler, and getDataForView tells their replies apart by
        // msg.arg1.
        mMyApi = new MyApi(mGetDataHandler);
        mLoginApi = new LoginApi(mGetDataHandler);

        mShareAPI = UMShareAPI.get(this);
        mLoginType = SPUtils.getInt("login_type");
        // For a Sina login the bind row is hidden. hasBindWB then stays false, and the bind flow
        // can't be started from this screen.
        if (mLoginType == LoginActivity.LOGIN_TYPE_SINA){
            set_bindwb_rl.setVisibility(View.GONE);
        }else{
            // A null or empty Weibo token counts as unbound, and any other value counts as bound.
            if (TextUtils.isEmpty(mUserInfo.getWeiboToken())) {
                hasBindWB = false;
            } else {
                hasBindWB = true;
            }

            updateBindText();
            set_bindwb_rl.setVisibility(View.VISIBLE);
        }

        set_update_tv.setText("当前版本：" + Utils.getVerName(getApplicationContext()));
        // The reply is handled under case 80000 in getDataForView.
        getUserInfo();

    }

    private void getUserInfo(){
        mMyApi.getUserInfo(mUserInfo.getUuid());
    }

    private void updateBindText() {
        String s = hasBindWB ? "已绑定" : "绑定";
        set_bindwb_tv.setText(s);
    }

    private void sendBindRequest() {
        // The type tells the server which action to take: 2 unbinds and 1 binds. For example,
        // hasBindWB false gives type 1, a bind request.
        int type = hasBindWB ? 2 : 1;
        // After doAuth these are the values it has just stored. On the unbind path they are
        // whatever was last saved under these keys.
        String third_id = SPUtils.getString("third_id");
        String third_token = SPUtils.getString("third_token");
        mLoginApi.bindOrUnbindThirdPlatform(1,third_id, third_token,type);
    }

    private void onBindWBClick() {
        if (hasBindWB) {
            unDoAuth();
        } else {
            doAuth();
        }
    }

    /**
     * On success the Sina uid and access_token are stored and a bind request is sent with type 1.
     * Errors and cancels only show a toast and leave hasBindWB unchanged.
     */
    private void doAuth() {
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                SPUtils.putString("third_id", data.get("uid"));
                SPUtils.putString("third_token", data.get("access_token"));
                sendBindRequest();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
               ToastUtils.ToastS("绑定失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                ToastUtils.ToastS("取消");
            }
        });
    }

    // 取消微博授权
    private void unDoAuth() {
        // On success hasBindWB is still true, so sendBindRequest sends type 2 (unbind).
        mShareAPI.deleteOauth(this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtils.ToastS("取消绑定失败");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action,
                                   Map<String, String> data) {
                sendBindRequest();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                ToastUtils.ToastS("取消");
            }
        });
    }

    /**
     * The server's type decides the new state: 1 means bound and any other value (such as 2) means
     * unbound. The label is then refreshed and the user info fetched again.
     */
    private void onBindResult(int type) {
        hasBindWB = (type == 1 ? true : false);
        L.v(TAG, "onBindResult type：" + type);
        updateBindText();
        getUserInfo();

    }

    @Override
    public void getDataForView(Message msg) {
        super.getDataForView(msg);
        switch (msg.arg1) {
            case 20002:{
                int type = msg.getData().getInt("type");
                onBindResult(type);
            }
                break;
            case 80000:{
                // The server copy replaces the local user and is saved through UserManager, so the
                // next read of UserManager sees it.
                mUserInfo = (UserInfo) ((BaseResult) msg.obj).getData();
                UserManager.getInstance().updateUserInfo(mUserInfo);
            }
                break;
        }


    }

    @Override
    public void getDataError(Message msg) {
        super.getDataError(msg);
        switch (msg.arg1) {
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to UMShareAPI so that the auth listeners in doAuth and unDoAuth
        // receive their callbacks.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.set_bindwb_rl:
                onBindWBClick();
                break;

            case R.id.set_modpass_rl:
                Utils.startActivity(SetupActivity.this,ModiPassActivity.class);
                break;

            case R.id.set_jinyan_rl:
                Utils.startActivity(SetupActivity.this,GagActivity.class);
                break;

            case R.id.set_tuisong_rl:
                Utils.startActivity(SetupActivity.this,NoticeSetActivity.class);
                break;

            case R.id.set_clear_rl:
                // Clears the image loader's memory and disk caches, then the application data. The
                // success toast is shown without checking any result.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                DataCleanUtils.cleanApplicationData(this);
                ToastUtils.ToastS("清除成功.");
                break;

            case R.id.set_update_rl:
                UpdateHelp updateHelp = new UpdateHelp(this, true);
                updateHelp.start();
                break;

            case R.id.set_guanyu_rl:
                Utils.startActivity(SetupActivity.this,AboutActivity.class);
                break;

            case R.id.set_quit_tv:
                // The dialog stays up until LogoutSucc or LogoutFail reaches onLogout, which
                // dismisses it.
                showProgressDialog();
                mLoginHelper.imLogout();
                break;

        }
    }
    /**
     * Logs out of the application locally and opens LoginActivity, whatever the outcome of the
     * logout.
     */
    private void onLogout(){
        dismissProgressDialog();

        MseeLiveApplication.getInstance().logout();
        Utils.startActivity(this, LoginActivity.class);

    }

    @Override
    public void LogoutSucc() {
        onLogout();

    }

    @Override
    public void LogoutFail() {
        onLogout();

    }
}
