/*
 * Robolectric tests of the gesture lock: switching it on from the account-safety screen, changing
 * and removing it, and unlocking on return to the app. Patterns are drawn with TestApp.draw on the
 * lock_pattern view, and each saved pattern appears in the "lock" preferences as the concatenated
 * cell numbers. switchOn writes the same two preference entries the setup flow leaves, so the
 * later tests skip that flow. The sp_user preferences hold the "islock" switch and are emptied on
 * sign-out.
 */
package com.rd.yunfu.safety;

import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.AccountSafeAct;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.MyApplication;
import com.rd.yunfu.app.R;
import com.rd.yunfu.gustruelock.LockActivity;
import com.rd.yunfu.gustruelock.LockSetupActivity;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.util.PreferenceManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J16 switching the gesture lock on, changing it and off; J17 unlocking with it. Cells are numbered row*3+column. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void j16SwitchOnWithTwoDrawingsThenChangeThenOff() throws Exception {
		TestApp.signIn();
		ActivityController<AccountSafeAct> c = Robolectric.buildActivity(AccountSafeAct.class).setup();
		AccountSafeAct safe = c.get();
		TestApp.tap(safe, R.id.login_pwd_layout); // J14 first: the switch then takes the new login password
		// The old password is the one the signed-in user was created with; the new one is
		// confirmed twice.
		TestApp.fill(safe, R.id.old_pwd, "abc123", R.id.trad_pwd, "Xyz789", R.id.trad_pwd_confirm_et, "Xyz789");
		TestApp.tap(safe, R.id.pay_pwd_btn);
		// The change form hides once the change is accepted, so the lock switch below is confirmed
		// with the new password.
		waitUntil(() -> safe.findViewById(R.id.modify_pwd_layout).getVisibility() == View.GONE);
		confirmLoginPassword(safe, "Xyz789");
		LockSetupActivity setup = TestApp.next(safe, LockSetupActivity.class);
		// 0,1,2,5 is the top row followed by the middle cell of the right column; setup needs the
		// same pattern drawn twice.
		draw(setup, 0, 1, 2, 5);
		draw(setup, 0, 1, 2, 5);
		assertTrue(setup.isFinishing());
		// Pausing and resuming makes the safety screen read the switch state again.
		c.pause().resume();
		assertEquals("yes", user().getString("islock", ""));
		assertEquals(View.VISIBLE, safe.findViewById(R.id.rel_changehandpassword).getVisibility());
		c.pause().resume().pause().resume(); // returns with nothing pending leave the switch on
		assertEquals("yes", user().getString("islock", ""));

		safe.findViewById(R.id.rel_changehandpassword).performClick();
		// Changing the pattern first asks for the current one on the lock screen, which then opens
		// setup for the new one.
		LockActivity lock = TestApp.next(safe, LockActivity.class);
		draw(lock, 0, 1, 2, 5);
		waitUntil(lock::isFinishing);
		setup = TestApp.next(lock, LockSetupActivity.class);
		draw(setup, 6, 7, 8, 5);
		draw(setup, 6, 7, 8, 5);
		// Cells 6,7,8,5 are stored as the string "6785".
		assertEquals("6785", app.getSharedPreferences("lock", 0).getString("lock_key", null));
		c.pause().resume();

		// With the lock on, confirming the login password again switches it off.
		confirmLoginPassword(safe, "Xyz789");
		assertEquals("no", user().getString("islock", ""));
		assertEquals(View.GONE, safe.findViewById(R.id.rel_changehandpassword).getVisibility());
	}

	@Test
	public void wrongLoginPasswordOrUnequalSecondDrawingSetsNoLock() throws Exception {
		TestApp.signIn();
		AccountSafeAct safe = Robolectric.buildActivity(AccountSafeAct.class).setup().get();
		// "abc1234" is not the signed-in password, so the dialog refuses it and starts no
		// activity.
		confirmLoginPassword(safe, "abc1234");
		assertEquals("输入登陆密码错误!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(safe).getNextStartedActivity());

		// Setup is started directly with isback "3" to test drawing without going through the
		// password dialog.
		LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class,
				new Intent(app, LockSetupActivity.class).putExtra("isback", "3")).setup().get();
		draw(setup, 0, 1, 2, 5);
		// The second drawing differs in its last cell, so nothing is saved and a retry message
		// appears.
		draw(setup, 0, 1, 2, 4);
		assertTrue(text(setup.getWindow().getDecorView()).contains("密码不一致，请重新绘制！"));
		// Reset discards the first drawing, so the next two drawings form a new pair.
		setup.findViewById(R.id.resetTextView).performClick();
		draw(setup, 0, 4, 8, 7);
		draw(setup, 0, 4, 8, 7);
		assertEquals("0487", app.getSharedPreferences("lock", 0).getString("lock_key", null));
	}

	@Test
	public void j17OnReturnToTheAppTheRightPatternLetsTheUserIn() throws Exception {
		User u = TestApp.signIn();
		switchOn("0125");
		AppTool.isActive = false; // a new process: MainAct's first resume starts the clock
		ActivityController<MainAct> main = TestApp.startMain();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>()); // none in the foreground
		main.pause().stop(); // the user leaves the app
		((MyApplication) app).time -= 60; // and comes back a minute later
		main.restart().resume();
		// On resume after the lapse MainAct opens the lock screen.
		LockActivity lock = TestApp.next(main.get(), LockActivity.class);
		// The greeting names the signed-in user's phone.
		assertTrue(text(lock.getWindow().getDecorView()).contains("Hi," + u.phone));
		draw(lock, 0, 1, 2, 5);
		waitUntil(lock::isFinishing);
		// A correct unlock leaves the "size" entry empty.
		assertEquals("", user().getString("size", null));
		// The session token survives the unlock, so the user stays signed in.
		assertTrue(new PreferenceManage(app).getUserToken().contains("oauth_token:" + TestApp.server().session(u).oauthToken));
	}

	@Test
	public void wrongPatternsCountDownAcrossVisitsAndTheFifthSignsOut() throws Exception {
		TestApp.signIn();
		switchOn("0125");
		LockActivity lock = lockScreen();
		// A two-cell pattern does not count as a try: after it and two wrong full patterns, 5 - 2
		// = 3 tries remain.
		draw(lock, 0, 1);
		draw(lock, 8, 7, 6, 3);
		draw(lock, 8, 7, 6, 3);
		assertEquals("密码不正确,你还以尝试3次", text(lock.findViewById(R.id.count)).trim());
		// A new lock screen keeps the count, so three more wrong patterns reach the fifth.
		lock = lockScreen();
		for (int i = 0; i < 3; i++) {
			draw(lock, 8, 7, 6, 3);
		}
		assertTrue(lock.isFinishing());
		assertEquals(LoginAct.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
		// The fifth wrong pattern empties sp_user and sends the user to login.
		assertTrue(user().getAll().isEmpty());
	}

	@Test
	public void forgotPatternSignsOutToTheLogin() throws Exception {
		TestApp.signIn();
		switchOn("0125");
		LockActivity lock = lockScreen();
		lock.findViewById(R.id.forget).performClick();
		// The forgot dialog asks for confirmation first; only the confirm button signs the user
		// out.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Intent login = shadowOf(lock).getNextStartedActivity();
		// The login screen is started with isback "1".
		assertEquals("1", login.getStringExtra("isback"));
		assertNull(new PreferenceManage(app).getUserToken());
		assertTrue(lock.isFinishing());
	}

	/** The lock as LockSetupActivity and AccountSafeAct leave it switched on. */
	private void switchOn(String pattern) {
		// commit writes synchronously, so the next screen built sees both entries.
		app.getSharedPreferences("lock", 0).edit().putString("lock_key", pattern).commit();
		user().edit().putString("islock", "yes").commit();
	}

	/** The lock screen as MainAct opens it on return to the app. */
	private LockActivity lockScreen() {
		// isback "1" is what the test's comment says MainAct passes when the app is entered again.
		return Robolectric.buildActivity(LockActivity.class, new Intent(app, LockActivity.class).putExtra("isback", "1")).setup().get();
	}

	private static void confirmLoginPassword(AccountSafeAct safe, String password) {
		safe.findViewById(R.id.img_handpassword).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_pasword)).setText(password);
		// The dialog's confirm checks the typed text against the login password, then opens setup
		// or switches the lock off.
		d.findViewById(R.id.confirm).performClick();
	}

	private SharedPreferences user() {
		return app.getSharedPreferences("sp_user", 0);
	}

	private static void draw(Activity a, int... cells) {
		// Each activity shown with a pattern holds it under the same lock_pattern id, so one
		// helper serves setup and unlock.
		TestApp.draw(a.findViewById(R.id.lock_pattern), cells);
	}
}
