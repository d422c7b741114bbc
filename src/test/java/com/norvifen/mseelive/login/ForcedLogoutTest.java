package com.norvifen.mseelive.login;

import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.login.activity.LoginActivity;
import com.norvifen.mseelive.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The forced logout: a 604 or 614 answer logs the user out to the login screen. */
public class ForcedLogoutTest extends AppTest {

	@Test
	public void expiredTokenOrInactiveAccountLogsOutToLogin() {
		String phone = "13941000010";
		String uuid = StandIns.addUser(phone, "pass4110", "Expiring");

		final HomeActivity home = loginAs(phone, "pass4110");
		host.run(2000); // the first lists land
		// Only the sessions end and the account stays active, so this round exercises the
		// token-expired answer on its own.
		StandIns.expireSessions(uuid);
		// a tap on the live tab reloads the lists; the followed lives need a user and answer 604
		assertEquals(home.getString(R.string.token_expired), toastAfter(() -> click(home, R.id.tab_rb_1), 10000));
		assertNotNull("the login screen opens", host.runUntil(LoginActivity.class, 5000));
		assertTrue(home.isFinishing());
		// Logout clears all three together: the login flag, the saved token and the stored user.
		assertFalse(SPUtils.getBoolean("login_status", false));
		assertEquals("", SPUtils.getString("X-MSee-Token"));
		assertNull(UserManager.getInstance().getUser());

		final HomeActivity again = loginAs(phone, "pass4110");
		host.run(2000);
		// The second session is still valid and only the active flag changes, so the message below
		// comes from the inactive-account answer.
		StandIns.setActive(uuid, false);
		assertEquals(again.getString(R.string.account_not_active), toastAfter(() -> click(again, R.id.tab_rb_1), 10000));
		final LoginActivity login = host.runUntil(LoginActivity.class, 5000);
		assertNotNull(login);
		assertTrue(again.isFinishing());
		assertNull(UserManager.getInstance().getUser());
		// logging in again with the inactive account: the same login screen stays, its progress dialog gone
		type(login, R.id.et_login_phone, phone);
		type(login, R.id.et_login_pwd, "pass4110");
		assertEquals(login.getString(R.string.account_not_active), toastAfter(() -> click(login, R.id.tv_login_btn), 10000));
		// A refused login must not open home.
		assertSame(login, host.top());
		assertFalse("the progress dialog is gone", ShadowDialog.getLatestDialog().isShowing());
	}
}
