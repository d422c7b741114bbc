package com.norvifen.mseelive.module.income.adaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 提现页的两个标签：支付宝（IncomeCashFragment(false)）与微信（IncomeCashFragment(true)）
 */
public class IncomeCashAdpater extends FragmentPagerAdapter {

	private static final String[] TITLES = {"支付宝提现", "微信提现"};

	private List<Fragment> fragments;

	public IncomeCashAdpater(FragmentManager fm, List<Fragment> fragments) {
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

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
