/*
 * Cash-out screen that shows two IncomeCashFragment pages in a ViewPager, switched by a tab strip.
 * The page built with false comes first and the one built with true second, both served through
 * IncomeCashAdpater.
 */
package com.norvifen.mseelive.module.income.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.module.income.adaper.IncomeCashAdpater;
import com.norvifen.mseelive.module.income.fragment.IncomeCashFragment;
import com.norvifen.mseelive.utils.ViewInject;
import com.norvifen.mseelive.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class IncomeCashActivity extends BaseActivity {
	@ViewInject(id=R.id.income_cash_indicator)
	private PagerSlidingTabStrip income_cash_indicator;
	@ViewInject(id=R.id.income_cash_vp)
	private ViewPager income_cash_vp;
	private IncomeCashAdpater incomeCashAdpater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keyboard starts hidden, and the window resizes when it opens so the input fields
		// stay visible.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The layout is set before super.onCreate, so the views exist when the base setup runs.
		setContentView(R.layout.activity_incomecash);
		super.onCreate(savedInstanceState);
		setTitleName("申请提现");
		settingBtn.setVisibility(View.GONE);
	}
	
	@Override
	public void initView() {
		super.initView();
		List<Fragment> fragments = new ArrayList<Fragment>();
		// The flag is the only difference between the pages, and list order fixes the tab order:
		// false first, true second.
		IncomeCashFragment alipayFragment=new IncomeCashFragment(false);
		IncomeCashFragment weixinFragment=new IncomeCashFragment(true);
		fragments.add(alipayFragment);
		fragments.add(weixinFragment);
		incomeCashAdpater = new IncomeCashAdpater(getSupportFragmentManager(),fragments);
		income_cash_vp.setAdapter(incomeCashAdpater);
		// The strip is bound after the adapter is set, since it takes its tabs from the pager's
		// adapter.
		income_cash_indicator.setViewPager(income_cash_vp);
		// No page change needs handling here, and all three callbacks are empty.
		income_cash_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

}
