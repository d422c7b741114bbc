/*
 * Drives the income screens end to end against the StandIns server. openIncome logs in and reaches
 * the income manager, and buttons there open the exchange and cash-out screens. Each test seeds
 * the server balances first. After each step it checks that the text on screen, the user held by
 * UserManager and the server's own figures agree. Server refusals are caused by lowering the
 * server balance after the screen has read it, so the form's local check still passes and only the
 * server says no.
 */
package com.norvifen.mseelive.income;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.income.activity.IncomeCashActivity;
import com.norvifen.mseelive.module.income.activity.IncomeExgActivity;
import com.norvifen.mseelive.module.income.activity.IncomeMagActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import standin.StandIns;
import standin.api.Store;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Income, exchanging diamonds for coins, cashing out. */
public class IncomeTest extends AppTest {
	/**
	 * Every user here is created with the seeded password, so openIncome needs only a phone
	 * number.
	 */
	private static final String PW = StandIns.SEED_PASSWORD;

	@Test
	public void exchangeEnablesOnlyWithinTheBalanceStoresAndShowsTheNewBalances() {
		// Sam starts with 100 diamonds and 5 coins. Exchanging 30 below leaves 70 diamonds and 35
		// coins, so one diamond gives one coin.
		String me = StandIns.addUser("13760620001", PW, "Sam");
		StandIns.setDiamonds(me, 100);
		StandIns.setCoins(me, 5);
		IncomeMagActivity mag = openIncome("13760620001");
		assertEquals("100", text(mag, R.id.income_num));

		click(mag, R.id.income_exg_b);
		IncomeExgActivity exg = host.runUntil(IncomeExgActivity.class, 5000);
		assertEquals("当前美钻：100", text(exg, R.id.my_income));
		// The button starts disabled with an empty amount and stays disabled at 101, above the
		// shown 100. An amount of 30 is in range and enables it.
		View b = exg.findViewById(R.id.income_exg_b);
		assertFalse(b.isEnabled());
		type(exg, R.id.income_exg_num, "101");
		assertFalse(b.isEnabled());
		type(exg, R.id.income_exg_num, "30");
		assertTrue(b.isEnabled());

		// The screen still shows 100 diamonds, so the tap passes the local check and only the
		// server's answer fails.
		StandIns.setDiamonds(me, 10); // the server refuses: nothing changes here
		b.performClick();
		until(() -> "兑换失败。".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the exchange screen stays open and the stored user keeps its 100 diamonds.
		assertFalse(exg.isFinishing());
		assertEquals(100, UserManager.getInstance().getUser().getNumDiamonds());

		StandIns.setDiamonds(me, 100);
		b.performClick();
		// A success returns to the same IncomeMagActivity instance, which then shows the server's
		// 70.
		assertEquals(mag, host.runUntil(IncomeMagActivity.class, 5000));
		assertEquals("70", text(mag, R.id.income_num));
		UserInfo stored = UserManager.getInstance().getUser();
		assertEquals(70, stored.getNumDiamonds());
		assertEquals(35, stored.getNumCoins());
		assertEquals(70, StandIns.diamonds(me));
		assertEquals(35, StandIns.coins(me));
	}

	@Test
	public void cashOutSendsEachTabsApplicationAndShowsTheNewBalance() {
		// Tia has 50 diamonds. The Alipay tab cashes out 20, leaving 30. A refused 10 changes
		// nothing. The WeChat tab then cashes out 10, leaving 20.
		String me = StandIns.addUser("13760620002", PW, "Tia");
		StandIns.setDiamonds(me, 50);
		IncomeMagActivity mag = openIncome("13760620002");
		click(mag, R.id.income_cash_b);
		IncomeCashActivity cash = host.runUntil(IncomeCashActivity.class, 5000);
		// Lets the pager and its tab indicator lay out before their children are read.
		host.run(300);
		// The indicator's first child holds one TextView per tab, in pager order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) cash.findViewById(R.id.income_cash_indicator)).getChildAt(0);
		assertEquals("支付宝提现", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("微信提现", ((TextView) tabs.getChildAt(1)).getText().toString());

		ViewPager vp = (ViewPager) cash.findViewById(R.id.income_cash_vp);
		View alipay = page(vp, 0);
		assertEquals("请输入支付宝账号", ((EditText) alipay.findViewById(R.id.cash_account)).getHint().toString());
		assertEquals("可提现美钻：50", balance(alipay));
		// Request count before the two invalid submits; it must not grow while the form rejects
		// them.
		int served = StandIns.requests().size();
		alipay.findViewById(R.id.cash_submit).performClick();
		// An empty account is rejected before the amount is checked.
		assertEquals("请输入提现账号。", ShadowToast.getTextOfLatestToast());
		((EditText) alipay.findViewById(R.id.cash_account)).setText("tia@example.com");
		((EditText) alipay.findViewById(R.id.cash_num)).setText("51");
		alipay.findViewById(R.id.cash_submit).performClick();
		// 51 exceeds the 50 shown as available.
		assertEquals("请输入不超过可提现美钻的数量。", ShadowToast.getTextOfLatestToast());
		assertEquals("the form's checks send nothing", served, StandIns.requests().size());

		((EditText) alipay.findViewById(R.id.cash_num)).setText("20");
		assertEquals("提现申请已提交。", toastAfter(() -> alipay.findViewById(R.id.cash_submit).performClick(), 5000));
		assertEquals("可提现美钻：30", balance(alipay));
		assertEquals(30, StandIns.diamonds(me));
		assertEquals(30, UserManager.getInstance().getUser().getNumDiamonds());
		// The Alipay tab records channel 1; the WeChat tab below records channel 2.
		assertCashOut(StandIns.store().cashOuts(), me, 1, "tia@example.com", 20);

		StandIns.setDiamonds(me, 5); // the server refuses: nothing changes here
		((EditText) alipay.findViewById(R.id.cash_num)).setText("10");
		// The server's own refusal text is shown, the page keeps 30, and no second entry is stored
		// for Tia.
		assertEquals("美钻不足", toastAfter(() -> alipay.findViewById(R.id.cash_submit).performClick(), 5000));
		assertEquals("可提现美钻：30", balance(alipay));
		assertEquals(5, StandIns.diamonds(me));
		assertEquals(1, StandIns.store().cashOuts().stream().filter(c -> c.uuid.equals(me)).count());
		// Sets the server back to the page's 30 so the WeChat cash-out can pass.
		StandIns.setDiamonds(me, 30);

		tabs.getChildAt(1).performClick();
		host.run(300);
		assertEquals(1, vp.getCurrentItem());
		View weixin = page(vp, 1);
		assertEquals("请输入微信号", ((EditText) weixin.findViewById(R.id.cash_account)).getHint().toString());
		// Both tabs read the same balance, so the 30 left by the Alipay cash-out shows on the
		// WeChat page too.
		assertEquals("the other tab's application shows here too", "可提现美钻：30", balance(weixin));
		((EditText) weixin.findViewById(R.id.cash_account)).setText("tia_wx");
		((EditText) weixin.findViewById(R.id.cash_num)).setText("10");
		assertEquals("提现申请已提交。", toastAfter(() -> weixin.findViewById(R.id.cash_submit).performClick(), 5000));
		assertEquals("可提现美钻：20", balance(weixin));
		assertEquals(20, StandIns.diamonds(me));
		assertCashOut(StandIns.store().cashOuts(), me, 2, "tia_wx", 10);

		cash.onBackPressed();
		assertEquals(mag, host.runUntil(IncomeMagActivity.class, 5000));
		// Going back, the income manager shows the final 20.
		assertEquals("20", text(mag, R.id.income_num));
	}

	/**
	 * Checks only the newest cash-out entry. The list must not be empty, because get(-1) would
	 * throw.
	 */
	private static void assertCashOut(List<Store.CashOut> all, String uuid, int channel, String account, long diamonds) {
		Store.CashOut last = all.get(all.size() - 1);
		assertEquals(uuid, last.uuid);
		assertEquals(channel, last.channel);
		assertEquals(account, last.account);
		assertEquals(diamonds, last.diamonds);
	}

	/**
	 * Logs in, switches to the tab holding my_in_rl, waits 300 ms for it to show, then opens the
	 * income manager.
	 */
	private IncomeMagActivity openIncome(String phone) {
		HomeActivity home = loginAs(phone, PW);
		click(home, R.id.tab_rb_2);
		host.run(300);
		click(home, R.id.my_in_rl);
		return host.runUntil(IncomeMagActivity.class, 5000);
	}

	private static String balance(View page) {
		return ((TextView) page.findViewById(R.id.cash_balance)).getText().toString();
	}

	/**
	 * Returns the root view of the fragment the adapter gives for position i, so that page's
	 * fields can be found without swiping.
	 */
	private static View page(ViewPager vp, int i) {
		return ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView();
	}
}
