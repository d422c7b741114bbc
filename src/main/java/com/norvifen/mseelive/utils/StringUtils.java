/*
 * Small string helpers: a null-or-empty test and a relative time label in Chinese.
 */
package com.norvifen.mseelive.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * How long before now the time was: 刚刚, N分钟前, N小时前, N天前, and the date from 30 days on.
     */
    public static String getFriendlyTimeDiff2(long timeMs, long nowMs) {
        long diff = nowMs - timeMs;
        // Also catches a time in the future, whose diff is negative.
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        long minutes = diff / (60 * 1000L);
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        // Each unit is truncated: a diff of 150 minutes gives 2小时前, and 47 hours gives 1天前.
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        if (days < 30) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMs));
    }
}
