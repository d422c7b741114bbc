package com.norvifen.mseelive.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvifen.mseelive.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Base of the list adapters: the context, an inflater, the screen width and image display with
 * icon or picture placeholders, faded in unless setNeedFadeIn(false).
 */
public abstract class BAdapter extends BaseAdapter {

    /**
     * Fade-in length in milliseconds.
     */
    private static final int FADE_IN_MS = 300;

    protected Context context;

    protected LayoutInflater inflater;

    protected int widthPixels;

    private boolean needFadeIn = true;

    public BAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Read once, so it stays the width at construction even after a rotation.
        this.widthPixels = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setNeedFadeIn(boolean needFadeIn) {
        this.needFadeIn = needFadeIn;
    }

    /** kind "icon" for avatars, anything else (e.g. "image") for pictures. */
    public void displayImage(String url, ImageView iv, String kind) {
        // The literal comes first, so a null kind gets the picture placeholder.
        int placeholder = "icon".equals(kind) ? R.drawable.default_avatar : R.drawable.default_picture;
        // Built on every call, so a change of setNeedFadeIn applies to the next image.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (needFadeIn) {
            builder.displayer(new FadeInBitmapDisplayer(FADE_IN_MS));
        }
        ImageLoader.getInstance().displayImage(url, iv, builder.build());
    }
}
