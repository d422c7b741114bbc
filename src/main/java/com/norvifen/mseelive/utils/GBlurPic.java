package com.norvifen.mseelive.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Gaussian-like blur of a bitmap: three box-blur passes in each direction over the pixels, done in
 * plain Java so it works wherever Bitmap pixels can be read and written.
 */
public class GBlurPic {

    /** The context is not needed by the Java blur; the constructor keeps the callers' form. */
    public GBlurPic(Context context) {
    }

    /**
     * Returns a blurred copy; the input is not changed. radius is taken as RenderScript's blur
     * radius, (0, 25]: the box radius is chosen so the three passes give about the same spread.
     */
    public Bitmap gBlurBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        float rs = Math.max(0.1f, Math.min(25f, radius));
        // Box radius from the blur radius: 25 gives round(10.1) = 10, 5 gives 2, and anything
        // below 3.5 gives 1.
        int r = Math.max(1, Math.round(0.4f * rs + 0.1f));
        // This is a mutable ARGB_8888 copy, so setPixels works and the caller's bitmap is left as
        // it was.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // The rows go into tmp and the columns go back into pixels, so pixels holds the result
            // after every pass.
            box(pixels, tmp, h, w, w, 1, r);
            box(tmp, pixels, w, h, 1, w, r);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One box-blur pass along lines of len pixels; line i starts at i * lineStride and its pixels
     * are step apart. Edges are clamped.
     */
    private static void box(int[] in, int[] out, int lines, int len, int lineStride, int step, int r) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStride;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[base + clamp(i, len) * step];
                // >>> keeps alpha in 0..255; with >> the sign bit would make it negative.
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            // Each step writes the average, then slides the window by adding pixel x + r + 1 and
            // dropping x - r. With r = 10 the window is 21 pixels.
            for (int x = 0; x < len; x++) {
                out[base + x * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int cin = in[base + clamp(x + r + 1, len) * step];
                int cout = in[base + clamp(x - r, len) * step];
                sa += (cin >>> 24) - (cout >>> 24);
                sr += ((cin >> 16) & 0xff) - ((cout >> 16) & 0xff);
                sg += ((cin >> 8) & 0xff) - ((cout >> 8) & 0xff);
                sb += (cin & 0xff) - (cout & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
