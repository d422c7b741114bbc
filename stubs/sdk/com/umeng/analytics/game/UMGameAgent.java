// Stand-in for Umeng game analytics' UMGameAgent (the real SDK reports to Umeng's servers): each call only logs.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {
    private static final String TAG = "UmengStandIn";

    public static void init(Context context) {
        Log.d(TAG, "UMGameAgent.init");
    }

    public static void onProfileSignIn(String provider, String puid) {
        Log.d(TAG, "onProfileSignIn " + provider + " " + puid);
    }
}
