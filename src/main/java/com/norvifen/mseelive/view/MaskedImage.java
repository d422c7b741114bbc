package com.norvifen.mseelive.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view drawn through a mask. Subclasses supply the mask bitmap, and only the pixels that are
 * opaque in it stay visible.
 */
public abstract class MaskedImage extends ImageView {

    private static final Xfermode MASK_XFERMODE;

    static {
        // DST_IN keeps the drawn destination where the source mask is opaque and scales it by the
        // mask's alpha.
        MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    /**
     * Constructs a new MaskedImage with the specified parent Context.
     * 
     * @param context
     *            the parent Context
     */
    public MaskedImage(Context context) {
        super(context);
    }

    /**
     * Constructs a new MaskedImage with the specified parent Context and
     * attributes.
     * 
     * @param context
     *            the parent Context
     * @param attributes
     *            the attributes from XML
     */
    public MaskedImage(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    /**
     * Constructs a new MaskedImage with the specified parent Context, attributes, and
     * default style.
     * 
     * @param context
     *            the parent Context
     * @param attributes
     *            the attributes from XML
     * @param defStyle
     *            the default style attribute
     */
    public MaskedImage(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }

    /**
     * Overridden to provide a masked canvas on widget draw.
     * 
     * @param canvas
     *            the canvas onto which we will draw
     */
    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = this.getDrawable();

        // With no drawable or a zero-sized view there is nothing to mask. saveLayer with an empty
        // rectangle is also skipped this way.
        if (drawable == null || this.getWidth() < 1 || this.getHeight() < 1) {
            return;
        }

        /*--------------------------------------------------------------------*
         * Construct the paint used by the canvas to draw the bitmap.
         *--------------------------------------------------------------------*/

        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        // An offscreen layer is needed so DST_IN works only against this view's pixels and not
        // against what the parent has already drawn.
        int saveCount = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        int width = this.getWidth();
        int height = this.getHeight();

        // The drawable is stretched to the view bounds, so the scale type is not applied here.
        drawable.setBounds(0, 0, width, height);
        
        drawable.draw(canvas);

        /*--------------------------------------------------------------------*
         * Keep only the parts of the drawn content covered by the mask
         *--------------------------------------------------------------------*/

        paint.setXfermode(MaskedImage.MASK_XFERMODE);

        // createMask is called on every draw, so a subclass that builds a new bitmap each time
        // allocates on each frame.
        Bitmap mask = this.createMask();
        
        // The mask is drawn at 0,0 unscaled, so it should match the view's width and height.
        canvas.drawBitmap(mask, 0, 0, paint);

        /*--------------------------------------------------------------------*
         * Restore the canvas
         *--------------------------------------------------------------------*/
        canvas.restoreToCount(saveCount);

    }

    /**
     * Creates the bitmap mask applied to the drawable. This method must be
     * implemented by a sub class so that information about the shape can be
     * captured.
     * 
     * @return the bitmap mask used when drawing the view
     */
    public abstract Bitmap createMask();

}
