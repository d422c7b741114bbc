/*
 * Checks, under Robolectric, how WeChat reaches the app. The refresh broadcast must resolve to
 * exactly one receiver, AppRegister, and handling it must log a registerApp call under the
 * WeChatStandIn tag. Both entry activities must be exported, and the sign-in screen must finish
 * once launched. The pay test launches the pay screen with a successful answer for an order the
 * store has not marked paid, then expects a toast, a finishing screen, unchanged coins and an
 * unpaid order.
 */
package com.norvifen.mseelive.wxapi;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.db.UserManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's WeChat entry points, as the WeChat client finds and starts them. */
public class WeChatTest extends AppTest {

	@Test
	public void weChatFindsTheRegisterReceiverAndTheEntryActivities() {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(refresh, 0);
		assertEquals(1, receivers.size());
		assertEquals(AppRegister.class.getName(), receivers.get(0).activityInfo.name);
		// Clearing the log first means the check below only matches lines logged while handling
		// this broadcast.
		ShadowLog.clear();
		app.sendBroadcast(refresh);
		host.run(100);
		assertTrue("the app registers with WeChat", ShadowLog.getLogsForTag("WeChatStandIn").stream()
				.anyMatch(l -> l.msg.startsWith("registerApp")));

		for (String entry : new String[] {".wxapi.WXEntryActivity", ".wxapi.WXPayEntryActivity"}) {
			// The class name is the package name plus the suffix, so each loop turn resolves one
			// entry activity of this app.
			Intent i = new Intent().setClassName(app.getPackageName(), app.getPackageName() + entry);
			ActivityInfo info = pm.resolveActivity(i, 0).activityInfo;
			assertTrue(entry + " can be started by WeChat", info.exported);
		}
		// the sign-in/share answer screen hands WeChat's intent on and closes
		WXEntryActivity entry = host.launch(WXEntryActivity.class, answer(WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "x;1"));
		assertTrue(entry.isFinishing());
	}

	@Test
	public void anUnconfirmedPayIsReportedAndTheScreenCloses() {
		String uuid = StandIns.addUser("13942000021", "paypw123", "Payer");
		loginAs("13942000021", "paypw123");
		// Read before paying so the later assertion proves no coins were credited.
		int coins = UserManager.getInstance().getUser().getNumCoins();

		// A one-element array lets the lambda hand back the launched activity, since a lambda
		// cannot assign a local variable.
		final WXPayEntryActivity[] pay = new WXPayEntryActivity[1];
		// WeChat says paid, but the server has had no notice of the order
		String order = StandIns.store().createOrder(StandIns.store().user(uuid), 2, "coin_60").id;
		assertEquals("获取支付结果失败。", toastAfter(() -> pay[0] = host.launch(WXPayEntryActivity.class,
				answer(WXPayEntryActivity.class, BaseResp.ErrCode.ERR_OK, order + ";60")), 10000));
		assertTrue(pay[0].isFinishing());
		assertEquals(coins, UserManager.getInstance().getUser().getNumCoins());
		assertFalse(StandIns.store().order(order).paid);
	}

	/** The intent WeChat starts the app's entry activity with, for a pay answer. */
	private static Intent answer(Class<?> entry, int errCode, String extData) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		resp.extData = extData;
		Bundle b = new Bundle();
		// toBundle writes errCode and extData into the bundle, so the entry activity can read them
		// back from the intent extras.
		resp.toBundle(b);
		return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(b);
	}
}
