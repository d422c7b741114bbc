/*
 * Pages are fixed views built by the caller. instantiateItem attaches the view at that position
 * and returns it as its own key, which isViewFromObject compares by identity. destroyItem detaches
 * it.
 */
package com.norvifen.mseelive.module.stream.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以现成的 View 为页面的 PagerAdapter (直播间的空白页/控制页, 礼物页)
 */
public class StreamPagerAdapter extends PagerAdapter {

    private List<View> mViews;

    public StreamPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view can still be attached when the pager asks for it again, and addView throws for a
        // child that already has a parent, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
