// Stand-in for Umeng socialize's UMShareAPI (third-party sign-in through Weibo/QQ/WeChat): no network; each platform
// answers with one fixed fake account (ids, token, profile) on the main thread, as the SDK's callbacks arrive.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final String TAG = "UmengStandIn";
    /** Action codes the SDK passes to UMAuthListener. */
    public static final int ACTION_AUTHORIZE = 0, ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static boolean weixinInstalled = false;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Tests: whether the WeChat client counts as installed (false by default). */
    public static void setWeixinInstalled(boolean installed) {
        weixinInstalled = installed;
    }

    /**
     * Platforms other than WeChat always count as installed here, whereas the real SDK checks
     * whether that platform's client app is on the device.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return weixinInstalled;
        }
        return true;
    }

    /** The fake account's id as the platform names it (uid for Weibo/QQ, openid for WeChat). */
    public static String fakeUid(SHARE_MEDIA platform) {
        return "standin_" + platform.name().toLowerCase() + "_uid";
    }

    public static String fakeToken(SHARE_MEDIA platform) {
        return "standin_" + platform.name().toLowerCase() + "_token";
    }

    public static String fakeNickname(SHARE_MEDIA platform) {
        return platform.name().toLowerCase() + "_user";
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        if (platform == SHARE_MEDIA.WEIXIN) {
            data.put("openid", fakeUid(platform));
            data.put("unionid", fakeUid(platform));
        } else {
            data.put("uid", fakeUid(platform));
            data.put("openid", fakeUid(platform));
        }
        data.put("access_token", fakeToken(platform));
        data.put("expires_in", "7776000");
        answer(listener, platform, ACTION_AUTHORIZE, data);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        String avatar = "http://uploads.example/avatar/" + platform.name().toLowerCase() + ".png";
        switch (platform) {
            case SINA:
                data.put("uid", fakeUid(platform));
                data.put("result", "{\"screen_name\":\"" + fakeNickname(platform) + "\",\"profile_image_url\":\""
                        + avatar + "\",\"gender\":\"m\"}");
                break;
            case WEIXIN:
                data.put("openid", fakeUid(platform));
                data.put("nickname", fakeNickname(platform));
                data.put("headimgurl", avatar);
                data.put("sex", "1");
                break;
            default:
                data.put("screen_name", fakeNickname(platform));
                data.put("profile_image_url", avatar);
                data.put("gender", "男");
                break;
        }
        answer(listener, platform, ACTION_GET_PROFILE, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(listener, platform, ACTION_DELETE, new HashMap<String, String>());
    }

    /** The real SDK reads the platform client's answer here; the stand-in has answered already. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only onComplete is ever called here; the real SDK can also answer onError or onCancel, for
     * example when the user backs out of the platform's screen.
     */
    private void answer(final UMAuthListener listener, final SHARE_MEDIA platform, final int action,
                        final Map<String, String> data) {
        Log.d(TAG, "auth action " + action + " " + platform + " -> " + data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }
}
