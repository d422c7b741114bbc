/*
 * Decodes an image file in two passes, bounds first and then at a power-of-two sample size, then
 * scales it to fit exactly and converts it to ARGB_8888.
 */
package com.norvifen.mseelive.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Decodes the image file scaled down to fit within w x h (aspect kept), as ARGB_8888; null
     * when the file can't be decoded.
     */
    public static Bitmap reduce(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the halved image still covers the target in both directions:
        // 3000x2000 into 1000x1000 stops at 2, which decodes 1500x1000.
        while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        // Continuing 1500x1000: scale = min(0.667, 1.0), giving 1000x667; a scale of 1 or more
        // leaves the bitmap as decoded, so images are never enlarged.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may hand back the same bitmap, which must not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            bitmap.recycle();
            bitmap = copy;
        }
        return bitmap;
    }
}
