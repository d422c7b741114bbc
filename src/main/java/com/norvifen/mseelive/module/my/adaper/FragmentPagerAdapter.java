/*
 * Serves pages from a list given by the caller: page n is the list's nth fragment, and the page
 * count is the list's size.
 */
package com.norvifen.mseelive.module.my.adaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 个人信息分页（MyFragmentInfo1 / MyFragmentInfo2）的适配器
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	/**
	 * Used as passed, not copied.
	 */
	private List<Fragment> fragments;

	public FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
