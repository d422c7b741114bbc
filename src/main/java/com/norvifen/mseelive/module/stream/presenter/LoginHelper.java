/*
 * Logs a user into IM and, only after that succeeds, configures and starts the AV context. Logout
 * stops the AV context whether the IM logout succeeds or fails. The constructor chosen decides
 * which view, if any, hears the result; results with no view are only logged.
 */
package com.norvifen.mseelive.module.stream.presenter;

import android.content.Context;

import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.presenter.viewinterface.LoginView;
import com.norvifen.mseelive.module.stream.presenter.viewinterface.LogoutView;
import com.norvifen.mseelive.module.stream.utils.SxbLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

/**
 * IM login (which then starts the AV context) and logout (which stops it). The view, if any, is
 * told the result.
 */
public class LoginHelper {

    private static final String TAG = LoginHelper.class.getSimpleName();

    private Context mContext;

    private LoginView mLoginView;

    private LogoutView mLogoutView;

    /**
     * Without a view, results are only logged. InitBusinessHelper uses this form for its login
     * after the signature expires.
     */
    public LoginHelper(Context context) {
        mContext = context;
    }

    /**
     * Only the login view is set, so the logout result of this helper reaches no view.
     */
    public LoginHelper(Context context, LoginView loginView) {
        mContext = context;
        mLoginView = loginView;
    }

    /**
     * Only the logout view is set, so the login result of this helper reaches no view.
     */
    public LoginHelper(Context context, LogoutView logoutView) {
        mContext = context;
        mLogoutView = logoutView;
    }

    /**
     * 登录IM, 成功后启动AV
     * @param identify 用户id(uuid)
     * @param userSig 服务端签发的票据
     */
    public void imLogin(final String identify, final String userSig) {
        TIMUser user = new TIMUser();
        // The account type and the app id string match the values the login call below is given.
        user.setAccountType(InitBusinessHelper.ACCOUNT_TYPE);
        user.setAppIdAt3rd(String.valueOf(InitBusinessHelper.SDK_APPID));
        user.setIdentifier(identify);
        TIMManager.getInstance().login(InitBusinessHelper.SDK_APPID, user, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "IM login failed:" + code + " " + desc);
                // On failure the AV context is not configured or started.
                if (mLoginView != null) {
                    mLoginView.LoginFail();
                }
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, "IM login succ " + identify);
                // The AV config is set before startContext and takes the same id and signature
                // that IM has just accepted.
                QavsdkControl.getInstance().setAvConfig(InitBusinessHelper.SDK_APPID,
                        InitBusinessHelper.ACCOUNT_TYPE, identify, userSig);
                QavsdkControl.getInstance().startContext();
                if (mLoginView != null) {
                    mLoginView.LoginSucc();
                }
            }
        });
    }

    /**
     * 退出IM, 并停止AV
     */
    public void imLogout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "IM logout failed:" + code + " " + desc);
                // The AV context is stopped even though the IM logout failed, so AV does not stay
                // running after either outcome.
                QavsdkControl.getInstance().stopContext();
                if (mLogoutView != null) {
                    mLogoutView.LogoutFail();
                }
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, "IM logout succ");
                QavsdkControl.getInstance().stopContext();
                if (mLogoutView != null) {
                    mLogoutView.LogoutSucc();
                }
            }
        });
    }
}
