package com.norvifen.mseelive.utils;

import android.content.Context;
import android.os.Environment;

/**
 * Clears the app's caches and files. The shared preferences (login state and token) and the
 * databases (the logged-in user) are kept, so the user stays logged in.
 */
public class DataCleanUtils {

    private DataCleanUtils() {
    }

    public static void cleanApplicationData(Context context) {
        FileUtils.deleteContents(context.getCacheDir());
        FileUtils.deleteContents(context.getFilesDir());
        // getExternalCacheDir may return null, which deleteContents accepts. Only the contents go;
        // the directories stay.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            FileUtils.deleteContents(context.getExternalCacheDir());
        }
    }
}
