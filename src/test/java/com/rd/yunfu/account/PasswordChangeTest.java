/*
 * Robolectric tests of AccountSafeAct's password form for a signed-in StubServer user. The change
 * helper fills and submits the shared form. Each test then waits for the form to close, or settles
 * the workers, and checks the password the server now holds for that user.
 */
package com.rd.yunfu.account;

import static com.rd.yunfu.TestApp.fill;
import static com.rd.yunfu.TestApp.tap;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.AccountSafeAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.tools.DESPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J14 / J15: changing the login password, setting and changing the trading password on Account safety. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

	/** Opens the password form by the row, types old (if shown), new and confirmation, and saves. */
	private static void change(final Activity a, int row, String old, String pwd) throws Exception {
		tap(a, row);
		// The old-password field is filled only when old is given, because the first trading
		// password is set without one.
		if (old != null) {
			fill(a, R.id.old_pwd, old);
		}
		fill(a, R.id.trad_pwd, pwd, R.id.trad_pwd_confirm_et, pwd);
		tap(a, R.id.pay_pwd_btn);
	}

	/**
	 * A saved change is told by modify_pwd_layout becoming GONE.
	 */
	private static boolean formClosed(Activity a) {
		return a.findViewById(R.id.modify_pwd_layout).getVisibility() == View.GONE;
	}

	@Test
	public void j14ChangesTheLoginPassword() throws Exception {
		User u = TestApp.signIn();
		final Activity a = Robolectric.buildActivity(AccountSafeAct.class).setup().get();
		change(a, R.id.login_pwd_layout, "abc123", "Xyz789");
		waitUntil(() -> formClosed(a));
		assertEquals("Xyz789", u.password);
		// The login password is also kept DES-encrypted under sp_user, so it must decrypt to the
		// new one.
		String stored = a.getSharedPreferences("sp_user", 0).getString("password", null);
		assertEquals("Xyz789", new DESPlus().decrypt(stored));
	}

	@Test
	public void j15SetsThenChangesTheTradingPassword() throws Exception {
		User u = TestApp.signIn();
		final Activity a = Robolectric.buildActivity(AccountSafeAct.class).setup().get();
		change(a, R.id.set_pay_pwd, null, "135790");
		waitUntil(() -> formClosed(a));
		assertEquals("135790", u.payPassword);

		change(a, R.id.set_pay_pwd, "135790", "246801");
		// Once a trading password exists, the same row shows the old-password field.
		assertEquals(View.VISIBLE, a.findViewById(R.id.old_pwd_layout).getVisibility());
		waitUntil(() -> formClosed(a));
		assertEquals("246801", u.payPassword);
	}

	@Test
	public void aWrongOldPasswordChangesNothing() throws Exception {
		User u = TestApp.signIn();
		final Activity a = Robolectric.buildActivity(AccountSafeAct.class).setup().get();
		change(a, R.id.login_pwd_layout, "abc124", "Xyz789");
		// With nothing visible to wait for, settle waits until the pool is idle and the main
		// looper has handled the reply, so the assertions see the final state.
		TestApp.settle(); // the refusal shows nothing
		assertFalse(formClosed(a));
		assertEquals("abc123", u.password);
	}
}
