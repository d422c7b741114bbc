package com.norvifen.mseelive.module.stream.utils;

import android.util.Log;

/**
 * Log of the live-room (AV/IM) code, tagged with the caller's tag.
 */
public class SxbLog {

    public static void i(String tag, String msg) {
        // A null msg is logged as the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
