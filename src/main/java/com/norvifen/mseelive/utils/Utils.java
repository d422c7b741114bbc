package com.norvifen.mseelive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norvifen.mseelive.MseeLiveApplication;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class Utils {

    private Utils() {
    }

    /** dp to px with the app's screen density. */
    public static int dip2px(float dp) {
        float density = MseeLiveApplication.getInstance().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: at density 1.5, 3 dp gives 5 px and -3 dp gives -5 px.
        return (int) (dp * density + (dp < 0 ? -0.5f : 0.5f));
    }

    public static boolean checkPattern(String regex, String input) {
        // The regex must match the whole input, and a null input gives false. The pattern is
        // compiled again on every call.
        return input != null && Pattern.compile(regex).matcher(input).matches();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; an empty or null input gives "" (LoginActivity checks
     * the hashed password for emptiness).
     */
    public static String stringToMD5(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : hash) {
                // b & 0xff drops the sign and %02x keeps the leading zero, so the result always
                // has 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are present on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device id sent as idfa: the IMEI where it may be read, else ANDROID_ID, else "" (never
     * null: Volley cannot encode a null parameter).
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // no READ_PHONE_STATE, or not allowed on this Android version
        }
        // An empty IMEI falls back to ANDROID_ID, just as a missing one does.
        if (id == null || id.length() == 0) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }
        return id == null ? "" : id;
    }

    /** Sent as the X-MSee-Version header: android_<OS release>_<app version name>. */
    public static String getOSAndVersion(Context context) {
        return "android_" + Build.VERSION.RELEASE + "_" + getVerName(context);
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** "vname" the version name (String), "vcode" the version code (Integer). */
    @SuppressWarnings("deprecation")
    public static Map<String, Object> getVersionCodeAndName(Context context) {
        Map<String, Object> map = new HashMap<String, Object>();
        PackageInfo info = getPackageInfo(context);
        map.put("vname", getVerName(context));
        // The version code is 0 when the package info can't be read.
        map.put("vcode", info == null ? 0 : info.versionCode);
        return map;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows the soft keyboard for the view. The view may still be hidden when this is called, so
     * the request is posted after focusing it.
     */
    public static void openKeyboard(final View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                // Focus is requested again in case it moved before the posted task ran.
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                }
            }
        });
    }

    /** Hides the soft keyboard of the window that holds the view. */
    public static void closeKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A detached view has no window token, and then nothing is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            // Without NEW_TASK, starting an activity from a non-activity context throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Formats a time in milliseconds, given as a string, as yyyy-MM-dd HH:mm:ss. */
    public static String getDetailTime2(String millis) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .format(new Date(Long.parseLong(millis.trim())));
        } catch (Exception e) {
            return "";
        }
    }
}
