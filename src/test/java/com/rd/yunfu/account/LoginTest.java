/*
 * Robolectric tests of LoginAct against the StubServer. One opens the login from MainAct's second
 * tab, signs in a fresh user and checks the token and phone stored on the device. The other steps
 * through each input refusal by its toast, then a wrong password.
 */
package com.rd.yunfu.account;

import static com.rd.yunfu.TestApp.fill;
import static com.rd.yunfu.TestApp.tap;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.util.PreferenceManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J07: logging in from the Account tab, and the login's refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void j07LogsInFromTheAccountTabAndGoesBack() throws Exception {
		User u = TestApp.newUser("abc123");
		Activity main = TestApp.startMain().get();
		tap(main, R.id.main_tab2);
		final Activity a = TestApp.next(main, LoginAct.class);
		fill(a, R.id.login_phone_et, u.phone, R.id.login_pwd_et, "abc123");
		tap(a, R.id.login_btn);
		// A finishing activity marks a successful login; waitUntil turns the main looper while the
		// worker thread talks to the server.
		waitUntil(() -> a.isFinishing());

		// The stored token must equal the one the server issued for this user's session, showing
		// the login reply was saved.
		TokenDAO tokens = TokenDAO.getTokenDAO(new PreferenceManage(a).getUserToken());
		assertEquals(TestApp.server().session(u).oauthToken, tokens.getOauth_token());
		assertEquals(u.id, tokens.getUser_id());
		assertEquals(u.phone, a.getSharedPreferences("sp_user", 0).getString("username", null));
	}

	@Test
	public void refusesEmptyOrBadInputAndAWrongPassword() throws Exception {
		User u = TestApp.newUser("abc123");
		final Activity a = Robolectric.buildActivity(LoginAct.class, new Intent().putExtra("isback", "1")).setup().get();
		// Each tap checks one refusal in order: empty phone, a seven-digit phone, then a missing
		// password. These toasts are asserted at once, so they are raised on the tap itself.
		tap(a, R.id.login_btn);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		fill(a, R.id.login_phone_et, "1234567");
		tap(a, R.id.login_btn);
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		fill(a, R.id.login_phone_et, u.phone);
		tap(a, R.id.login_btn);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		fill(a, R.id.login_pwd_et, "abc124");
		tap(a, R.id.login_btn);
		TestApp.waitForToast("用户名或密码错误");
		// The server's refusal keeps the screen open and stores no token.
		assertFalse(a.isFinishing());
		assertNull(new PreferenceManage(a).getUserToken());
	}
}
