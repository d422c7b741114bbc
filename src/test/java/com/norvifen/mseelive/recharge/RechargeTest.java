/*
 * Tests recharge through Alipay and WeChat. Their payment calls answer unpaid unless the test has
 * PayTask or WXAPIFactory pay the next one. The flow is: tap a row's price, pick a channel in
 * PaySelDialog, the server creates an order, then the payment answer arrives. Only a paid payment
 * raises the coins. paid waits for the newest order and marks it paid on the server so the
 * successful runs can raise the coins.
 */
package com.norvifen.mseelive.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.recharge.activity.RechargeActivity;
import com.norvifen.mseelive.module.recharge.view.PaySelDialog;
import com.norvifen.mseelive.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Recharge, with the billing stand-ins answering unpaid unless the test says otherwise. */
public class RechargeTest extends AppTest {
	private static final String PW = StandIns.SEED_PASSWORD;

	@Test
	public void unpaidAlipayAndWechatShowTheFailureAndKeepTheCoins() {
		// Uma starts with 50 coins, which both unpaid payments must leave unchanged.
		String me = StandIns.addUser("13760630001", PW, "Uma");
		StandIns.setCoins(me, 50);
		RechargeActivity pay = openRecharge("13760630001");
		assertEquals("美币余额：50", text(pay, R.id.recharge_coin));
		View row = firstRow(pay, R.id.recharge_list);
		assertEquals("60美币", ((TextView) row.findViewById(R.id.recharge_mbnum)).getText().toString());
		// The price list has five rows; the first is for 60 coins.
		assertEquals(5, ((ListView) pay.findViewById(R.id.recharge_list)).getAdapter().getCount());

		choose(row, R.id.pay_zifubao);
		until(() -> "支付失败。".equals(ShadowToast.getTextOfLatestToast()));
		// Even an unpaid payment first creates an order on the server.
		String aliOrder = StandIns.lastOrderId(me);
		assertNotNull("the Alipay order was created", aliOrder);

		// Clears the earlier failure toast so the check below can be met only by the WeChat
		// result.
		ShadowToast.reset();
		choose(row, R.id.pay_weixin);
		WXPayEntryActivity wx = host.runUntil(WXPayEntryActivity.class, 5000);
		assertNotNull("WeChat answers through WXPayEntryActivity", wx);
		// The WeChat result arrives in WXPayEntryActivity, which finishes itself after the
		// failure.
		until(() -> wx.isFinishing());
		assertEquals("支付失败。", ShadowToast.getTextOfLatestToast());
		String wxOrder = StandIns.lastOrderId(me);
		// Each payment creates its own order.
		assertNotEquals(aliOrder, wxOrder);

		assertEquals("美币余额：50", text(pay, R.id.recharge_coin));
		assertEquals(50, UserManager.getInstance().getUser().getNumCoins());
		assertEquals(50, StandIns.coins(me));
		// Neither unpaid order may be followed by an order query.
		for (String r : StandIns.requests()) {
			assertFalse("no order is queried after a cancelled payment: " + r,
					r.contains("/pay/query_order") && (r.contains(aliOrder) || r.contains(wxOrder)));
		}
	}

	@Test
	public void paymentsPaidByTheTestRaiseTheCoins() throws Exception {
		// Vic starts at 50; each paid first-row payment adds 60, giving 110 and then 170.
		String me = StandIns.addUser("13760630002", PW, "Vic");
		StandIns.setCoins(me, 50);
		RechargeActivity pay = openRecharge("13760630002");
		View row = firstRow(pay, R.id.recharge_list);
		choose(row, R.id.pay_zifubao);
		// Marks the new Alipay order paid on the server, then lets the SDK answer paid.
		paid(me, null);
		PayTask.setNextPayPaid();
		until(() -> "充值成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("美币余额：110", text(pay, R.id.recharge_coin));
		assertEquals(110, UserManager.getInstance().getUser().getNumCoins());
		assertEquals(110, StandIns.coins(me));

		String first = StandIns.lastOrderId(me);
		choose(row, R.id.pay_weixin);
		// Passes the first order's id so it waits for the WeChat order and not the old one.
		paid(me, first);
		WXAPIFactory.setNextPayPaid();
		// WXPayEntryActivity queries the order, adds the coins and closes at once.
		until(() -> UserManager.getInstance().getUser().getNumCoins() == 170);
		assertEquals(170, StandIns.coins(me));
		// After WXPayEntryActivity closes, the same recharge screen is on top and shows 170.
		assertEquals("back on top, the screen shows the new balance", pay, host.runUntil(RechargeActivity.class, 5000));
		assertEquals("美币余额：170", text(pay, R.id.recharge_coin));
	}

	/**
	 * Waits for the order the app just created (its reply waits in the main looper, which only the
	 * test runs) and has the provider mark it paid.
	 */
	private static void paid(String uuid, String previous) throws InterruptedException {
		// Polls every 20 ms for up to 10 s. A null id, or one equal to previous, means the new
		// order is not on the server yet.
		long end = System.currentTimeMillis() + 10000;
		while (StandIns.lastOrderId(uuid) == null || StandIns.lastOrderId(uuid).equals(previous)) {
			assertTrue("no order", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Marks paid whichever order is newest for that user at this moment.
		StandIns.markOrderPaid(StandIns.lastOrderId(uuid));
	}

	/**
	 * Logs in, switches to home's tab_rb_2, waits 300 ms, then opens recharge through my_chat_rl.
	 */
	private RechargeActivity openRecharge(String phone) {
		HomeActivity home = loginAs(phone, PW);
		click(home, R.id.tab_rb_2);
		host.run(300);
		click(home, R.id.my_chat_rl);
		return host.runUntil(RechargeActivity.class, 5000);
	}

	/** Taps the row's price, then a channel in the PaySelDialog it opens. */
	private static void choose(View row, int channel) {
		row.findViewById(R.id.recharge_money).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof PaySelDialog && d.isShowing());
		d.findViewById(channel).performClick();
		// The dialog must close once a channel is chosen.
		assertFalse(d.isShowing());
	}
}
