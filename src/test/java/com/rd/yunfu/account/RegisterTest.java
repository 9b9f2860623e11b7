/*
 * Robolectric tests of RegisterAct against the StubServer. In the first, a new phone registers
 * with an inviter's phone, the server records the inviter, and the LoginAct left underneath then
 * signs in with the new password. The second goes through the refusals of a taken phone,
 * mismatched passwords and a wrong code, and confirms that no account was created.
 */
package com.rd.yunfu.account;

import static com.rd.yunfu.TestApp.fill;
import static com.rd.yunfu.TestApp.tap;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.RegisterAct;
import com.rd.yunfu.stub.StubServer;
import com.rd.yunfu.stub.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J08: registering from the login screen, and the registration's refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@After
	public void stopCountdowns() {
		TestApp.stopCountdowns();
	}

	@Test
	public void j08RegistersWithAnInviterAndLogsIn() throws Exception {
		final StubServer s = TestApp.server();
		final String phone = TestApp.newPhone();
		User inviter = TestApp.newUser("abc123");
		final Activity login = Robolectric.buildActivity(LoginAct.class, new Intent().putExtra("isback", "1")).setup().get();
		tap(login, R.id.register_btn);
		final Activity a = TestApp.next(login, RegisterAct.class);
		fill(a, R.id.phone_et, phone);
		TestApp.requestCode(a, R.id.get_validate_tv);
		fill(a, R.id.validate_code_et, s.lastCode(phone), R.id.login_pwd_et, "new123", R.id.confirm_pwd_et, "new123",
				R.id.invite_et, inviter.phone);
		tap(a, R.id.register_next_btn);
		waitUntil(() -> a.findViewById(R.id.register_success_layout).getVisibility() == View.VISIBLE);
		// The server links the new user to the inviter's own User object, so assertSame proves the
		// invite field reached it.
		assertSame(inviter, s.userByPhone(phone).inviter);
		tap(a, R.id.register_confirm);
		assertEquals(true, a.isFinishing());

		// LoginAct stays open under the registration, so the new account signs in on it directly.
		fill(login, R.id.login_phone_et, phone, R.id.login_pwd_et, "new123");
		tap(login, R.id.login_btn);
		waitUntil(() -> login.isFinishing());
	}

	@Test
	public void refusesATakenPhoneAMismatchedPasswordAndAWrongCode() throws Exception {
		final StubServer s = TestApp.server();
		final String phone = TestApp.newPhone();
		final Activity a = Robolectric.buildActivity(RegisterAct.class).setup().get();
		fill(a, R.id.phone_et, TestApp.newUser("abc123").phone);
		// A taken phone is refused when the code is requested, with no countdown to wait for, so a
		// plain tap is used instead of requestCode.
		tap(a, R.id.get_validate_tv);
		TestApp.waitForToast("该手机号已注册");

		fill(a, R.id.phone_et, phone);
		TestApp.requestCode(a, R.id.get_validate_tv);
		String wrong = s.lastCode(phone).equals("000000") ? "000001" : "000000";
		fill(a, R.id.validate_code_et, wrong, R.id.login_pwd_et, "new123", R.id.confirm_pwd_et, "new124");
		tap(a, R.id.register_next_btn);
		// The mismatch toast is asserted at once, so it comes from the device itself; the wrong
		// code is refused only by the server's reply.
		assertEquals("两次密码输入不同，请再次输入!", ShadowToast.getTextOfLatestToast());
		fill(a, R.id.login_pwd_et, "new123", R.id.confirm_pwd_et, "new123");
		tap(a, R.id.register_next_btn);
		TestApp.waitForToast("验证码错误");
		assertNull(s.userByPhone(phone));
	}
}
