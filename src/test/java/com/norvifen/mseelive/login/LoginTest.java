/*
 * Tests login against the StandIns server. It covers phone and password login, the local
 * empty-field checks, the server's wrong-password answer, failure with the server stopped,
 * third-party sign-in through UMShareAPI, and the agreement page. assertSignedInAs checks a
 * successful login from two sides: the user that UserManager holds, and the token kept in SPUtils,
 * which must resolve on the server to that same user.
 */
package com.norvifen.mseelive.login;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.login.activity.LoginActivity;
import com.norvifen.mseelive.module.splash.activity.WebViewActivity;
import com.norvifen.mseelive.start.Host;
import com.norvifen.mseelive.utils.SPUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login (phone, third-party login, agreement) and the request flow and its error path. */
public class LoginTest extends AppTest {

	/** The request flow: LoginApi through Volley to the stand-in, the parsed BaseResult<UserInfo> stored. */
	@Test
	public void phoneAndPasswordLoginOpensHomeAndStoresTheUser() {
		// A seeded account; loginAs does the typing and waits for home.
		loginAs("13900000000", StandIns.SEED_PASSWORD);
		// The expected nickname comes from the server's profile of that account, not from the app.
		assertSignedInAs(StandIns.uuidOf("13900000000"), StandIns.profile(StandIns.uuidOf("13900000000")).get("nickname").getAsString());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordGiveTheirMessages() {
		final LoginActivity login = host.launch(LoginActivity.class);
		// The same tap is reused for three checks in order: empty phone, then empty password, then
		// a password the server rejects. The local checks get 1 s; the server round trip gets 10
		// s.
		Runnable tap = () -> click(login, R.id.tv_login_btn);
		assertEquals("手机号不能为空", toastAfter(tap, 1000));
		type(login, R.id.et_login_phone, "13900000001");
		assertEquals("密码不能为空", toastAfter(tap, 1000));
		type(login, R.id.et_login_pwd, "not-the-password");
		assertEquals("手机号或密码错误", toastAfter(tap, 10000));
		// A rejected login leaves the login screen on top and stores neither a user nor the login
		// flag.
		assertSame(login, host.top());
		assertNull(UserManager.getInstance().getUser());
		assertFalse(SPUtils.getBoolean("login_status", false));
	}

	/** The error path: with the stand-in down the reply is what=-1 and getDataError says so. */
	@Test
	public void loginWithTheServerDownSaysItFailedAndStaysOnLogin() {
		final LoginActivity login = host.launch(LoginActivity.class);
		type(login, R.id.et_login_phone, "13900000001");
		type(login, R.id.et_login_pwd, StandIns.SEED_PASSWORD);
		// The server is stopped only after the fields are filled, so the failure comes from the
		// request and not from the form's checks.
		StandIns.stop();
		try {
			// The 20 s timeout leaves room for the failed connection to give up.
			assertEquals("登录失败，请重试", toastAfter(() -> click(login, R.id.tv_login_btn), 20000));
		} finally {
			// Restarted in finally so that a failed assertion does not leave the server down for
			// later tests.
			Host.startStandIns();
		}
		assertSame(login, host.top());
		assertFalse("the progress dialog is gone", ShadowDialog.getLatestDialog().isShowing());
		assertNull(UserManager.getInstance().getUser());
	}

	@Test
	public void weiboQqAndWeChatSignInLandOnHome() {
		LoginActivity first = host.launch(LoginActivity.class);
		// With WeChat reported as not installed, its button only shows a toast.
		UMShareAPI.setWeixinInstalled(false);
		assertEquals(first.getString(R.string.weixin_does_not_exist), toastAfter(() -> click(first, R.id.tv_platform_weixin), 1000));
		UMShareAPI.setWeixinInstalled(true);
		try {
			SHARE_MEDIA[] platforms = {SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN};
			int[] buttons = {R.id.tv_platform_weibo, R.id.tv_platform_qq, R.id.tv_platform_weixin};
			for (int i = 0; i < platforms.length; i++) {
				// The first login screen is reused. Each later round needs a fresh one, because
				// the previous round ended on home and was logged out.
				LoginActivity login = i == 0 ? first : host.launch(LoginActivity.class);
				click(login, buttons[i]);
				assertNotNull(platforms[i] + " sign-in opens home", host.runUntil(HomeActivity.class, 10000));
				UserInfo me = UserManager.getInstance().getUser();
				assertSignedInAs(me.getUuid(), UMShareAPI.fakeNickname(platforms[i]));
				// Logs out between platforms so each round starts signed out.
				MseeLiveApplication.getInstance().logout();
			}
		} finally {
			// Sets WeChat back to not installed even if a round fails.
			UMShareAPI.setWeixinInstalled(false);
		}
		// At least one third-party login must have reached the server as a POST.
		assertTrue(StandIns.requests().stream().anyMatch(r -> r.startsWith("POST ") && r.contains("/user/thirdlogin")));
	}

	@Test
	public void theAgreementOpensFromTheLoginScreen() {
		LoginActivity login = host.launch(LoginActivity.class);
		click(login, R.id.login_sevice_protocol);
		WebViewActivity page = host.runUntil(WebViewActivity.class, 3000);
		assertNotNull(page);
		// The title is read from the action bar's custom view through title().
		assertEquals("用户协议", title(page));
		assertEquals("http://www.streamapp.example/app/agreement.html",
				shadowOf((WebView) page.findViewById(R.id.web_wv)).getLastLoadedUrl());
	}

	/** The stored user is the server's, and the kept token is a live session of that user. */
	private static void assertSignedInAs(String uuid, String nickname) {
		UserInfo me = UserManager.getInstance().getUser();
		assertEquals(uuid, me.getUuid());
		assertEquals(nickname, me.getNickname());
		assertTrue(SPUtils.getBoolean("login_status", false));
		assertEquals(uuid, StandIns.store().auth(SPUtils.getString("X-MSee-Token")).uuid);
	}

	/**
	 * Public and static so other tests can read an activity's action-bar title the same way.
	 */
	public static String title(Activity a) {
		return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString();
	}
}
