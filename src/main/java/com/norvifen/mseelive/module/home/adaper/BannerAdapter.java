package com.norvifen.mseelive.module.home.adaper;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home banner: one ImageView per banner, in the order setBanner built them.
 */
public class BannerAdapter extends PagerAdapter {

	private List<ImageView> mImageList = new ArrayList<ImageView>();

	public BannerAdapter() {
	}

	public void setmImageList(List<ImageView> imageList) {
		// A null list becomes an empty one, so getCount returns 0 rather than throwing.
		mImageList = imageList == null ? new ArrayList<ImageView>() : imageList;
	}

	@Override
	public int getCount() {
		return mImageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its ImageView itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = mImageList.get(position);
		// A view can have only one parent, so one still attached elsewhere is detached first;
		// addView throws otherwise.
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

	/**
	 * A new image list replaces every page, so none of the old ones is kept.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
