/*
 * Shows short or long toasts from strings or resource ids through one shared Toast built on the
 * application instance. Each call reuses that Toast and swaps its text, so a new message replaces
 * the one on screen instead of queuing behind it.
 */
package com.norvifen.mseelive.utils;

import android.widget.Toast;

import com.norvifen.mseelive.MseeLiveApplication;

public class ToastUtils {

    private static Toast toast;

    /**
     * The duration takes effect only when the shared Toast is first made; later calls change the
     * text but keep that first duration.
     */
    private static Toast createToast(int resId, int toastTime) {
        if (toast == null) {
            toast = Toast.makeText(MseeLiveApplication.getInstance(), resId, toastTime);
        } else {
            toast.setText(resId);
        }
        return toast;
    }

    private static Toast createToast(String text, int toastTime) {
        if (toast == null) {
            toast = Toast.makeText(MseeLiveApplication.getInstance(), text, toastTime);
        } else {
            toast.setText(text);
        }
        return toast;
    }

    public static void ToastS(String text) {
        createToast(text, Toast.LENGTH_SHORT).show();
    }

    public static void ToastS(int resId) {
        createToast(resId, Toast.LENGTH_SHORT).show();
    }

    public static void ToastL(String text) {
        createToast(text, Toast.LENGTH_LONG).show();
    }

    public static void ToastL(int resId) {
        createToast(resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Cancelling hides the toast but keeps the instance, so the next call reuses it.
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
