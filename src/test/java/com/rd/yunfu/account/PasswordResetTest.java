/*
 * Robolectric tests of resetting a forgotten password with an SMS code. enterCode types the phone,
 * requests a code, reads the code the StubServer last sent to that phone, and types it with the
 * new password twice. The login reset starts from LoginAct's forgot link; the trading reset uses
 * ForgetPwdAct for a signed-in user.
 */
package com.rd.yunfu.account;

import static com.rd.yunfu.TestApp.fill;
import static com.rd.yunfu.TestApp.tap;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.ForgetPwdAct;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.stub.StubServer;
import com.rd.yunfu.stub.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J09 / J10: resetting a forgotten login or trading password with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
	/**
	 * The code button starts a Timer countdown that outlives the test, so each test's countdowns
	 * are cancelled afterwards.
	 */
	@After
	public void stopCountdowns() {
		TestApp.stopCountdowns();
	}

	/** Asks the screen for a code and types it with the new password twice. */
	private static void enterCode(final Activity a, final User u, String pwd) throws Exception {
		final StubServer s = TestApp.server();
		fill(a, R.id.find_phone_et, u.phone);
		TestApp.requestCode(a, R.id.login_get_validate_tv);
		// The code is read only after requestCode has seen the button disabled by the countdown.
		fill(a, R.id.find_code_et, s.lastCode(u.phone), R.id.reset_pwd_et, pwd, R.id.reset_confirm_et, pwd);
	}

	@Test
	public void j09ResetsTheLoginPassword() throws Exception {
		User u = TestApp.newUser("abc123");
		final Activity a = Robolectric.buildActivity(LoginAct.class, new Intent().putExtra("isback", "1")).setup().get();
		tap(a, R.id.forget_pwd_tv);
		enterCode(a, u, "xyz789");
		tap(a, R.id.reset_complete);
		// A finished reset switches the screen back to the login layout.
		waitUntil(() -> a.findViewById(R.id.login_layout).getVisibility() == View.VISIBLE);

		// The old password must now be refused and the new one accepted.
		fill(a, R.id.login_phone_et, u.phone, R.id.login_pwd_et, "abc123");
		tap(a, R.id.login_btn);
		TestApp.waitForToast("用户名或密码错误");
		fill(a, R.id.login_pwd_et, "xyz789");
		tap(a, R.id.login_btn);
		waitUntil(() -> a.isFinishing());
	}

	@Test
	public void j10ResetsTheTradingPassword() throws Exception {
		User u = TestApp.signIn();
		u.payPassword = "135790";
		final Activity a = Robolectric.buildActivity(ForgetPwdAct.class).setup().get();
		enterCode(a, u, "246801");
		tap(a, R.id.reset_complete);
		waitUntil(() -> a.isFinishing());
		assertEquals("246801", u.payPassword);
	}

	@Test
	public void aWrongCodeResetsNothing() throws Exception {
		User u = TestApp.newUser("abc123");
		final Activity a = Robolectric.buildActivity(LoginAct.class, new Intent().putExtra("isback", "1")).setup().get();
		tap(a, R.id.forget_pwd_tv);
		enterCode(a, u, "xyz789");
		String code = TestApp.server().lastCode(u.phone);
		// Chooses a code that differs from the one sent, whatever that one is: 000001 if the real
		// code is 000000, otherwise 000000.
		fill(a, R.id.find_code_et, code.equals("000000") ? "000001" : "000000");
		tap(a, R.id.reset_complete);
		TestApp.waitForToast("验证码错误");
		assertFalse(a.findViewById(R.id.login_layout).getVisibility() == View.VISIBLE);
		assertEquals("abc123", u.password);
	}
}
