/*
 * Tests the settings screen, reached through SetupBase.openSetup; each test creates its own user
 * with a fixed phone number and PW, so no two tests share an account. The tests cover refreshing
 * the user and showing the version, binding and unbinding Weibo, changing the password, the paged
 * gag list and its unmute dialog, notice toggles that roll back on a server error, clearing the
 * cache without losing the login, and logout. Each change is confirmed on both sides: in the
 * server's profile through StandIns and in the stored user through UserManager.
 */
package com.norvifen.mseelive.setup;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.login.activity.LoginActivity;
import com.norvifen.mseelive.module.search.entity.SearchEntity;
import com.norvifen.mseelive.module.setup.activity.AboutActivity;
import com.norvifen.mseelive.module.setup.activity.GagActivity;
import com.norvifen.mseelive.module.setup.activity.ModiPassActivity;
import com.norvifen.mseelive.module.setup.activity.NoticeSetActivity;
import com.norvifen.mseelive.module.setup.activity.SetupActivity;
import com.norvifen.mseelive.module.setup.view.GagDialog;
import com.norvifen.mseelive.module.splash.activity.WelcomeActivity;
import com.norvifen.mseelive.utils.SPUtils;
import com.norvifen.mseelive.view.PullToRefreshView;
import com.tencent.TIMManager;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandIns;
import standin.api.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings screen and the screens it opens. */
public class SettingsTest extends SetupBase {
	/**
	 * Every user in this class is created and logged in with this password.
	 */
	private static final String PW = "setpw123";

	@Test
	public void settingsRefreshTheUserAndShowTheVersionAsDoesAbout() throws Exception {
		final String uuid = StandIns.addUser("13942000001", PW, "Setty");
		// The nickname changes on the server after the my page has loaded and before settings
		// opens, so the new name can reach UserManager only if the settings screen fetches the
		// user again. The write is made while holding the store's monitor.
		SetupActivity setup = openSetup("13942000001", PW, () -> {
			synchronized (StandIns.store()) {
				StandIns.store().user(uuid).nickname = "Setty Two"; // changed after the my page loaded
			}
		});
		waitFor("the user is refreshed", () -> "Setty Two".equals(UserManager.getInstance().getUser().getNickname()));
		// The version shown on settings and on the about screen is expected to be 1.0.0.
		assertEquals("当前版本：1.0.0", text(setup, R.id.set_update_tv));
		assertEquals("绑定", text(setup, R.id.set_bindwb_tv));

		click(setup, R.id.set_guanyu_rl);
		AboutActivity about = host.runUntil(AboutActivity.class, 5000);
		assertEquals("1.0.0", text(about, R.id.mseetv_version));
	}

	@Test
	public void weiboIsBoundAndUnbound() {
		final String uuid = StandIns.addUser("13942000002", PW, "Binder");
		SetupActivity setup = openSetup("13942000002", PW, null);
		click(setup, R.id.set_bindwb_rl);
		waitFor("bound", () -> "已绑定".equals(text(setup, R.id.set_bindwb_tv)));
		final String token = UMShareAPI.fakeToken(SHARE_MEDIA.SINA);
		// The token the share API hands out for Sina must be stored in the server profile and then
		// in the stored user.
		assertEquals(token, StandIns.profile(uuid).get("weibo_token").getAsString());
		waitFor("the stored user knows", () -> token.equals(UserManager.getInstance().getUser().getWeiboToken()));

		// Settings is finished and opened again from home, so the bound state must come from
		// stored data; assertNotSame proves that a new activity was created.
		setup.finish();
		click(home, R.id.my_set_rl);
		final SetupActivity again = host.runUntil(SetupActivity.class, 5000);
		assertNotSame(setup, again);
		assertEquals("已绑定", text(again, R.id.set_bindwb_tv));
		click(again, R.id.set_bindwb_rl);
		waitFor("unbound", () -> "绑定".equals(text(again, R.id.set_bindwb_tv)));
		// Unbinding leaves an empty weibo_token in the profile rather than removing the key.
		assertEquals("", StandIns.profile(uuid).get("weibo_token").getAsString());
	}

	@Test
	public void passwordIsChangedAndTheNewOneLogsIn() {
		StandIns.addUser("13942000003", PW, "Changer");
		SetupActivity setup = openSetup("13942000003", PW, null);
		click(setup, R.id.set_modpass_rl);
		final ModiPassActivity modi = host.runUntil(ModiPassActivity.class, 5000);
		final View save = modi.findViewById(R.id.actionbar_ok);
		// Save starts disabled before anything is typed.
		assertFalse(save.isEnabled());
		type(modi, R.id.modi_pass_old, "notmypw1");
		type(modi, R.id.modi_pass_new, "newpw456");
		// toastAfter runs the click and returns the toast shown within 10 s. A wrong old password
		// leaves the screen open.
		assertEquals("原密码错误", toastAfter(() -> save.performClick(), 10000));
		assertFalse(modi.isFinishing());

		type(modi, R.id.modi_pass_old, PW);
		assertEquals("修改密码成功。", toastAfter(() -> save.performClick(), 10000));
		assertTrue(modi.isFinishing());
		// Logging in with the new password proves that the server stored it.
		loginAs("13942000003", "newpw456");
	}

	@Test
	public void gagListPagesAndUnmutesFromTheDialog() {
		final String me = StandIns.addUser("13942000004", PW, "Moderator");
		final Store.User meUser = StandIns.store().user(me);
		// 21 gagged users, one more than a page of 20, so one footer pull loads a second page of
		// one row and another pull finds nothing more. The phones run from 13942000100 to
		// 13942000120.
		for (int i = 0; i < 21; i++) { // one more than a page
			StandIns.store().gag(meUser, StandIns.addUser(String.format("139420001%02d", i), PW, "Gagged" + i), true);
		}
		SetupActivity setup = openSetup("13942000004", PW, null);
		click(setup, R.id.set_jinyan_rl);
		final GagActivity gag = host.runUntil(GagActivity.class, 5000);
		waitFor("page 1", () -> gag.adapter.getCount() == 20);
		final PullToRefreshView pull = (PullToRefreshView) gag.findViewById(R.id.list_pull_refresh);
		pull.footerRefreshing();
		waitFor("page 2", () -> gag.adapter.getCount() == 21);
		// A pull after the last page shows a toast and adds no rows.
		assertEquals("已经到头了。", toastAfter(() -> pull.footerRefreshing(), 10000));
		assertEquals(21, gag.adapter.getCount());

		// a tap on the first row opens the unmute dialog for that user
		ListView list = (ListView) gag.findViewById(R.id.list_view);
		// The list is scrolled to the top and laid out before the tap, because tap hits whatever
		// child sits at that spot and sends real touch events through the list.
		list.setSelection(0);
		host.run(100);
		tap(list.getChildAt(0));
		host.run(300);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("unmute dialog", dialog instanceof GagDialog && dialog.isShowing());
		final SearchEntity first = (SearchEntity) gag.adapter.getItem(0);
		// The first item is the first user gagged, Gagged0, and the dialog must name that same
		// user.
		assertEquals("Gagged0", first.getNickname());
		assertEquals("Gagged0", ((android.widget.TextView) dialog.findViewById(R.id.user_name)).getText().toString());
		dialog.findViewById(R.id.gag_ok).performClick();
		waitFor("the row goes", () -> gag.adapter.getCount() == 20);
		// After OK, the server's gag set drops only that uuid and keeps the other 20.
		assertFalse(meUser.gagged.contains(first.getUuid()));
		assertEquals(20, meUser.gagged.size());
	}

	@Test
	public void noticeSettingsFollowTheServerAndRollBackOnError() {
		final String uuid = StandIns.addUser("13942000005", PW, "Quiet");
		SetupActivity setup = openSetup("13942000005", PW, null);
		click(setup, R.id.set_tuisong_rl);
		NoticeSetActivity notice = host.runUntil(NoticeSetActivity.class, 5000);
		final ToggleButton on = (ToggleButton) notice.findViewById(R.id.notice_offon);
		final ToggleButton night = (ToggleButton) notice.findViewById(R.id.notice_darao_offon);
		// A new user starts with notices on and night mode off.
		assertTrue(on.isChecked());
		assertFalse(night.isChecked());

		on.performClick();
		// Waiting on the stored user rather than the toggle shows that the server answered and the
		// app saved the result.
		waitFor("notices off", () -> UserManager.getInstance().getUser().getIsnotice() == 0);
		assertFalse(on.isChecked());
		assertEquals(0, StandIns.profile(uuid).get("isnotice").getAsInt());

		// Only the next night-mode request fails, with status 500.
		StandIns.failNext("/user/set_notice_night", 500, "服务器忙");
		assertEquals("夜间免打扰设置失败。", toastAfter(() -> night.performClick(), 10000));
		// On failure, the toggle is put back unchecked and made clickable again so the user can
		// retry, while the stored user and the server both still hold 0.
		assertFalse("rolled back", night.isChecked());
		assertTrue(night.isClickable());
		assertEquals(0, UserManager.getInstance().getUser().getIsnoticeNight());
		assertEquals(0, StandIns.profile(uuid).get("isnotice_night").getAsInt());

		night.performClick();
		waitFor("night mode on", () -> StandIns.profile(uuid).get("isnotice_night").getAsInt() == 1);
		waitFor("stored", () -> UserManager.getInstance().getUser().getIsnoticeNight() == 1);
		assertTrue(night.isChecked());
	}

	@Test
	public void clearingTheCacheKeepsTheLogin() throws Exception {
		StandIns.addUser("13942000006", PW, "Cleaner");
		final SetupActivity setup = openSetup("13942000006", PW, null);
		// An empty file under the cache's img folder must be gone after clearing.
		File cached = new File(setup.getCacheDir(), "img/cached.bin");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		// The token is read before clearing so the test can prove it survives.
		String token = SPUtils.getString("X-MSee-Token");

		assertEquals("清除成功.", toastAfter(() -> click(setup, R.id.set_clear_rl), 5000));
		assertFalse(cached.exists());
		assertTrue(SPUtils.getBoolean("login_status", false));
		assertEquals(token, SPUtils.getString("X-MSee-Token"));
		assertNotNull(UserManager.getInstance().getUser());
		// The app database file mseelive.db must outlive the clear as well.
		assertTrue("the user's database stays", setup.getDatabasePath("mseelive.db").exists());
		// the session still serves: the notice screen reads the stored user
		click(setup, R.id.set_tuisong_rl);
		assertNotNull(host.runUntil(NoticeSetActivity.class, 5000));
	}

	@Test
	public void logoutEndsTheImSessionOpensLoginAndANewStartGoesToLogin() {
		StandIns.addUser("13942000007", PW, "Leaver");
		SetupActivity setup = openSetup("13942000007", PW, null);
		assertNotNull("IM logged in", TIMManager.getInstance().getLoginUser());

		// Logout must end the IM session, finish both settings and home, clear the login flag and
		// drop the stored user.
		click(setup, R.id.set_quit_tv);
		LoginActivity login = host.runUntil(LoginActivity.class, 5000);
		assertNotNull("login screen", login);
		assertNull("IM logged out", TIMManager.getInstance().getLoginUser());
		assertTrue(setup.isFinishing());
		assertTrue(home.isFinishing());
		assertFalse(SPUtils.getBoolean("login_status", false));
		assertNull(UserManager.getInstance().getUser());

		login.finish(); // the app is closed, and started again (its intro seen before)
		// With isPlayIntro at 1 the intro is skipped, so the welcome screen routes a logged-out
		// start straight on.
		SPUtils.putInt("isPlayIntro", 1);
		host.launch(WelcomeActivity.class);
		LoginActivity again = host.runUntil(LoginActivity.class, 10000);
		assertNotNull("a new start goes to login", again);
		assertNotSame(login, again);
	}

	/** A finger's tap on the view (down and up at its centre), through the window as the screen gets it. */
	private static void tap(View v) {
		// Window coordinates match the root view's space, so the centre is taken from them. For
		// example, a view at (0,100) of size 480x80 is tapped at (240,140).
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		// Both events share down time t, and the up event comes 50 ms later, which makes the pair
		// a tap.
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(down);
		root.dispatchTouchEvent(up);
		// The events are recycled after dispatch, because MotionEvent.obtain takes them from a
		// shared pool.
		down.recycle();
		up.recycle();
	}
}
