/*
 * Tests sign-up and password reset through their screens against the StandIns server. The server
 * records each SMS code it sends, and the test reads it back with lastSmsCode. Each test ends by
 * logging in through logIn, which proves the new or changed password works.
 */
package com.norvifen.mseelive.login;

import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.login.activity.LoginActivity;
import com.norvifen.mseelive.module.login.activity.ResetPasswordActivity;
import com.norvifen.mseelive.module.register.activity.RegisterActivity;
import com.norvifen.mseelive.module.splash.activity.WebViewActivity;

import org.junit.Test;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Register with an SMS code, reset a forgotten password; then log in. */
public class RegisterTest extends AppTest {

	@Test
	public void registerWithAnSmsCodeAndItsChecksThenLogIn() {
		// A fresh number with no account yet.
		String phone = "13941000020";
		LoginActivity login = host.launch(LoginActivity.class);
		click(login, R.id.tv_login_phone_regist);
		final RegisterActivity reg = host.runUntil(RegisterActivity.class, 3000);
		assertNotNull(reg);
		click(reg, R.id.tv_service_protocol);
		WebViewActivity page = host.runUntil(WebViewActivity.class, 3000);
		// The agreement opens with its URL in the "webUrl" extra. It is closed again so the
		// register screen is back on top.
		assertEquals("http://www.streamapp.example/app/agreement.html", page.getIntent().getStringExtra("webUrl"));
		page.finish();
		host.run(100);
		Runnable register = () -> click(reg, R.id.btn_register);

		// Ten digits starting with 2 fail the phone check, which comes first even with the other
		// fields filled.
		type(reg, R.id.et_input_phone_num, "2394100002");
		type(reg, R.id.et_input_pwd, "abc123");
		type(reg, R.id.et_input_vcode, "1");
		assertEquals(reg.getString(R.string.register_error_phone_number), toastAfter(register, 1000));
		type(reg, R.id.et_input_phone_num, phone);
		// With a valid phone, a two-character password fails the password check.
		type(reg, R.id.et_input_pwd, "ab");
		assertEquals(reg.getString(R.string.register_error_pwd), toastAfter(register, 1000));
		type(reg, R.id.et_input_pwd, "abc123");
		// The checkbox starts ticked here: one tap unticks it, and the next ticks it again.
		click(reg, R.id.register_cb); // untick the agreement
		assertEquals(reg.getString(R.string.register_agreeto_protocol), toastAfter(register, 1000));
		click(reg, R.id.register_cb);

		// The code is requested only after the local checks pass, and the server keeps it per
		// phone.
		assertEquals(reg.getString(R.string.register_sending_vcode), toastAfter(() -> click(reg, R.id.btn_get_vcode), 10000));
		String code = StandIns.lastSmsCode(phone);
		assertNotNull(code);
		// Picks a six-digit code that always differs from the real one: 111111 if the real code is
		// 000000, otherwise 000000.
		type(reg, R.id.et_input_vcode, code.equals("000000") ? "111111" : "000000");
		assertEquals(reg.getString(R.string.register_error_vcode), toastAfter(register, 10000));
		// After a wrong code both the password and the code fields are empty, so they are typed
		// again below.
		assertEquals("the code's fields are cleared", "", text(reg, R.id.et_input_pwd) + text(reg, R.id.et_input_vcode));

		// An already registered number with a valid code gives the duplicate-account message.
		type(reg, R.id.et_input_phone_num, "13900000001");
		type(reg, R.id.et_input_pwd, "abc123");
		type(reg, R.id.et_input_vcode, code);
		assertEquals(reg.getString(R.string.register_failed_duplicate_account), toastAfter(register, 10000));
		// None of the failed attempts created an account for the new number.
		assertNull(StandIns.uuidOf(phone));

		type(reg, R.id.et_input_phone_num, phone);
		type(reg, R.id.et_input_pwd, "abc123");
		type(reg, R.id.et_input_vcode, code);
		assertEquals(reg.getString(R.string.register_success_dologin), toastAfter(register, 10000));
		// Success finishes the register screen and returns to the same login screen instance.
		assertSame(login, host.runUntil(LoginActivity.class, 2000));
		assertTrue(reg.isFinishing());
		logIn(login, phone, "abc123");
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithTheNewOne() {
		String phone = "13941000021";
		// The account exists with oldpass1 before the reset.
		StandIns.addUser(phone, "oldpass1", "Forgetful");
		LoginActivity login = host.launch(LoginActivity.class);
		click(login, R.id.tv_login_forget_pwd);
		final ResetPasswordActivity reset = host.runUntil(ResetPasswordActivity.class, 3000);
		assertNotNull(reset);
		type(reset, R.id.reset_pwd_et_phone, phone);
		// Any toast will do here; what matters is that the server recorded a code.
		assertNotNull(toastAfter(() -> click(reset, R.id.reset_pwd_btn_vcode), 10000));
		String code = StandIns.lastSmsCode(phone);
		assertNotNull("an SMS code was sent", code);
		type(reset, R.id.reset_pwd_et_new_pwd, "newpass2");
		type(reset, R.id.reset_pwd_et_vcode, code.equals("000000") ? "111111" : "000000");
		assertEquals(reset.getString(R.string.reset_pwd_failed), toastAfter(() -> click(reset, R.id.reset_pwd_btn_ok), 10000));
		// A wrong code keeps the reset screen on top.
		assertSame(reset, host.top());

		type(reset, R.id.reset_pwd_et_vcode, code);
		assertNotNull(toastAfter(() -> click(reset, R.id.reset_pwd_btn_ok), 10000));
		assertSame(login, host.runUntil(LoginActivity.class, 2000));
		type(login, R.id.et_login_phone, phone);
		type(login, R.id.et_login_pwd, "oldpass1");
		// After the reset the old password is refused.
		assertEquals("手机号或密码错误", toastAfter(() -> click(login, R.id.tv_login_btn), 10000));
		logIn(login, phone, "newpass2");
	}

	/**
	 * Types the credentials, taps login, and fails unless home opens within 10 s.
	 */
	private void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.et_login_phone, phone);
		type(login, R.id.et_login_pwd, password);
		click(login, R.id.tv_login_btn);
		assertNotNull("home opens after login", host.runUntil(HomeActivity.class, 10000));
	}
}
