/*
 * Wraps a single private SharedPreferences file with typed getters and setters; init stores the
 * application context, and each call fetches the preferences again from it, falling back to the
 * application instance when init has not run.
 */
package com.norvifen.mseelive.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvifen.mseelive.MseeLiveApplication;

/**
 * The app's one SharedPreferences file. Writes use apply(), so they are seen at once by readers on
 * any thread (JsonRequest reads and writes the token on Volley's thread).
 */
public class SPUtils {

    public static final String FILE_NAME = "mseelive_sp";

    private static Context sContext;

    private SPUtils() {
    }

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so an activity passed in is
        // not held by the static field.
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences sp() {
        Context c = sContext != null ? sContext : MseeLiveApplication.getInstance();
        return c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as "" here and as 0 in getInt, so a caller cannot tell an absent
        // value from a stored empty one; contains makes that distinction.
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean contains(String key) {
        return sp().contains(key);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
