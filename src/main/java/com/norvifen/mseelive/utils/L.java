/*
 * Wraps Log.v so verbose output appears only while the public static isDebug flag is true, which
 * any caller can change at run time.
 */
package com.norvifen.mseelive.utils;

import android.util.Log;

/**
 * Debug log; isDebug switches it off.
 */
public class L {

    public static boolean isDebug = true;

    private L() {
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String key, String value) {
        if (isDebug) {
            Log.v(tag, key + ": " + value);
        }
    }
}
