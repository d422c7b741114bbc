/*
 * Labels the two withdrawal pages on top of the shared fragment list adapter.
 */
package com.norvifen.mseelive.module.income.adaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norvifen.mseelive.module.my.adaper.FragmentPagerAdapter;

import java.util.List;

/**
 * 提现页的两个标签：支付宝（IncomeCashFragment(false)）与微信（IncomeCashFragment(true)）
 */
public class IncomeCashAdpater extends FragmentPagerAdapter {

	private static final String[] TITLES = {"支付宝提现", "微信提现"};

	public IncomeCashAdpater(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Index 0 is the Alipay title and 1 the WeChat one, so the fragments must be passed in
		// that order; there are only two titles.
		return TITLES[position];
	}
}
