package com.norvifen.mseelive;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.login.activity.LoginActivity;
import com.norvifen.mseelive.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * What the tests share: the stand-ins up, a host that launches screens, and logging in as a user does.
 * The graphics mode is the start's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected Host host;

	@Before
	public void startHost() {
		Host.startStandIns();
		host = new Host();
		host.print = false;
	}

	@After
	public void closeScreens() {
		// JUnit runs this after a failing test too, so no test's screens are left open for the
		// next one.
		host.close();
	}

	/** Types the phone and password on the login screen, taps login and waits for home. */
	protected HomeActivity loginAs(String phone, String password) {
		LoginActivity login = host.launch(LoginActivity.class);
		type(login, R.id.et_login_phone, phone);
		type(login, R.id.et_login_pwd, password);
		login.findViewById(R.id.tv_login_btn).performClick();
		// Up to 10 000 ms for home to come up; a null here means login never led there.
		HomeActivity home = host.runUntil(HomeActivity.class, 10000);
		assertNotNull("home opens after login", home);
		return home;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Runs the looper until the condition holds (10 s at most). */
	protected void until(BooleanSupplier done) {
		waitFor("", done);
	}

	protected void waitFor(String what, BooleanSupplier done) {
		// The deadline is wall-clock time, 10 000 ms from now; each pass lets the looper run for
		// 50 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// The check comes before each run, so a condition that already holds never times out;
			// until passes an empty label.
			assertFalse("timed out: " + what, System.currentTimeMillis() > end);
			host.run(50);
		}
	}

	/** The text of a TextView, or null when the screen has no such view. */
	protected static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The first row of the screen's list, once it has one. */
	protected View firstRow(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// Rows appear only once the data has loaded, so child 0 is read after the wait.
		until(() -> list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	/** Does the action, runs until a toast shows (or the time is out) and gives its text, or null. */
	protected String toastAfter(Runnable action, long millis) {
		// The count is taken before the action, so a toast shown earlier is never returned as the
		// action's.
		int shown = ShadowToast.shownToastCount();
		action.run();
		long end = System.currentTimeMillis() + millis;
		while (ShadowToast.shownToastCount() == shown && System.currentTimeMillis() < end) host.run(50);
		// Null when no new toast came up within millis.
		return ShadowToast.shownToastCount() == shown ? null : ShadowToast.getTextOfLatestToast();
	}
}
