package com.norvifen.mseelive.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Image view drawn as a circle: the mask is an opaque disc centred in the view, as wide as its shorter side, so the corners of the
 * drawable stay transparent. The mask is kept while the view size stays the same.
 */
public class CircularImage extends MaskedImage {

    private Bitmap mask;

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        int width = getWidth();
        int height = getHeight();
        if (mask != null && mask.getWidth() == width && mask.getHeight() == height) {
            return mask;
        }
        // This runs only after layout, because createBitmap rejects a zero width or height.
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The radius is half the shorter side: a 100x60 view gets a disc of radius 30 centred at
        // (50, 30).
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return mask;
    }
}
