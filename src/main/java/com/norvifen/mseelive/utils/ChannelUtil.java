/*
 * Looks up the channel name once from the application's manifest meta-data and caches it for the
 * life of the process.
 */
package com.norvifen.mseelive.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel: the UMENG_CHANNEL meta-data of the manifest, else "".
 */
public class ChannelUtil {

    /**
     * Null until the first getChannel; the empty-string fallback is cached too, so a failed lookup
     * is not retried.
     */
    private static String sChannel;

    private ChannelUtil() {
    }

    public static String getChannel(Context context) {
        if (sChannel == null) {
            sChannel = fromMetaData(context);
        }
        return sChannel;
    }

    private static String fromMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                Object value = ai.metaData.get("UMENG_CHANNEL");
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getVersionName(Context context) {
        return Utils.getVerName(context);
    }
}
