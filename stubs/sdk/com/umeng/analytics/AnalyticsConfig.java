// Stand-in for Umeng analytics' AnalyticsConfig (setChannel(String) as WelcomeActivity calls it): only logs it.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
    public static void setChannel(String ch) {
        Log.d(MobclickAgent.TAG, "setChannel " + ch);
    }
}
