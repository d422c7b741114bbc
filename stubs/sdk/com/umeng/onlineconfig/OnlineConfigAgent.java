// Stand-in for Umeng's OnlineConfigAgent (the real one fetches parameters from Umeng's servers): no network, only logs.
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
        Log.d("UmengStandIn", "updateOnlineConfig");
    }
}
