/*
 * Sets up the AV and IM SDKs once for the process and registers one user status listener that
 * stays for the process. When the account logs in on another device, the listener sends a
 * broadcast that the room screen acts on. When the user signature expires, it logs in again with
 * the id and signature stored in MySelfInfo.
 */
package com.norvifen.mseelive.module.stream.presenter;

import android.content.Context;
import android.content.Intent;

import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.module.stream.utils.SxbLog;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

/**
 * Sets up the IM and AV SDKs once per process, before any IM login.
 */
public class InitBusinessHelper {

    private static final String TAG = InitBusinessHelper.class.getSimpleName();

    /** IM/AV 应用ID与帐号类型 **/
    public static final int SDK_APPID = 1400008888;

    public static final String ACCOUNT_TYPE = "5888";

    public static final String ACTION_ON_FORCE_OFFLINE = "com.tencent.qcloud.suixinbo.ACTION_ON_FORCE_OFFLINE";

    public static void initApp(Context context) {
        // The application context is used because the listener below keeps it for as long as the
        // IM manager lives; the passed context is the fallback when getApplicationContext returns
        // null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        QavsdkControl.initQavsdk(appContext);
        TIMManager.getInstance().init(appContext);
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                // 帐号在其它设备登录: the room screen ends the live or leaves it, then logs out
                SxbLog.w(TAG, "onForceOffline");
                // ACTION_ON_FORCE_OFFLINE is sent as an implicit broadcast, so it reaches only
                // receivers registered for that action.
                appContext.sendBroadcast(new Intent(ACTION_ON_FORCE_OFFLINE));
            }

            @Override
            public void onUserSigExpired() {
                SxbLog.w(TAG, "onUserSigExpired");
                MySelfInfo self = MySelfInfo.getInstance();
                // Uses a LoginHelper with no view, so the result of this login is only logged. On
                // success it also sets up and starts the AV context again.
                new LoginHelper(appContext).imLogin(self.getId(), self.getUserSig());
            }
        });
    }
}
