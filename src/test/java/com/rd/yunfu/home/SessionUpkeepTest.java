/*
 * Robolectric tests of how MainAct's header load keeps the session going: a stale access token is
 * refreshed, a lapsed refresh token leads to a silent login with the stored password, and a failed
 * or unanswered silent login, or a token taken over by a newer login, ends in a toast, a dialog or
 * LoginAct. Each test signs in, then breaks the session on the StubServer before starting MainAct.
 * The refresh token saved in sp_user is compared with the server's to show that the new session
 * was stored.
 */
package com.rd.yunfu.home;

import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.MyApplication;
import com.rd.yunfu.app.R;
import com.rd.yunfu.stub.Session;
import com.rd.yunfu.stub.SessionModule;
import com.rd.yunfu.stub.StubServer;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.tools.AppTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J05: the Home header keeps the session alive (codes 3, 12 and 4 of the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SessionUpkeepTest {
	private final StubServer server = TestApp.server();

	/** Starts the app and waits until the header shows the user's masked phone. */
	private MainAct startAndWaitForHeader(final User u) throws Exception {
		final MainAct main = TestApp.startMain().get();
		// The header showing the masked phone from AppTool.replacephone is the sign that its
		// request got through.
		waitUntil(() -> TestApp.text(main, R.id.name_tv).equals(AppTool.replacephone(u.phone)));
		return main;
	}

	private static String storedRefreshToken(MainAct main) {
		return main.getSharedPreferences("sp_user", 0).getString("refresh_token", "");
	}

	@Test
	public void j05StaleTokenIsRefreshedAndTheHeaderRetried() throws Exception {
		User u = TestApp.signIn();
		server.expireToken(u);
		MainAct main = startAndWaitForHeader(u);
		assertEquals(server.session(u).refreshToken, storedRefreshToken(main));
	}

	@Test
	public void lapsedRefreshTokenLogsInAgainWithTheStoredPassword() throws Exception {
		User u = TestApp.signIn();
		Session old = server.session(u);
		server.expireRefreshToken(u);
		MainAct main = startAndWaitForHeader(u);
		// A different Session object on the server shows a full login took place, not just a token
		// refresh.
		assertNotSame(old, server.session(u));
		assertEquals(server.session(u).refreshToken, storedRefreshToken(main));
	}

	@Test
	public void failedSilentLoginLogsOut() throws Exception {
		User u = TestApp.signIn();
		server.expireRefreshToken(u);
		u.password = "changed9"; // changed on another device
		final MainAct main = TestApp.startMain().get();
		TestApp.waitForToast("授权已过期，请重新登录！");
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
		// isback "0" here, where the logged-out Account tab in HomeTabTest sends "1".
		assertEquals("0", login.getStringExtra("isback"));
		assertFalse(((MyApplication) main.getApplication()).getIsLogin());
		// The logout also clears the saved password.
		assertEquals("", main.getSharedPreferences("sp_user", 0).getString("password", ""));
	}

	@Test
	public void silentLoginThatGetsNoReplySaysSo() throws Exception {
		User u = TestApp.signIn();
		server.expireRefreshToken(u);
		// The login route is replaced by one that throws, so the silent login gets no usable
		// reply; the finally re-registers SessionModule so later tests get the normal route back.
		server.route("/app/user/doLogin.html", false, r -> {
			throw new IllegalStateException("down");
		});
		try {
			TestApp.startMain();
			TestApp.waitForToast("网络请求失败，请稍后再试");
		} finally {
			server.module(SessionModule.class).register(server);
		}
	}

	@Test
	public void tokenReplacedByANewerLoginOffersTheLogin() throws Exception {
		User u = TestApp.signIn();
		// Logging in again on the server replaces the session signIn made, so the token the app
		// holds is no longer current.
		server.login(u); // the same account signs in elsewhere
		MainAct main = TestApp.startMain().get();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.out_login), ((TextView) d.findViewById(R.id.tx_logintx)).getText());
		// Confirming the dialog must start LoginAct with isback "0" and dismiss the dialog.
		d.findViewById(R.id.bt_sure).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
		assertEquals("0", login.getStringExtra("isback"));
		assertFalse(d.isShowing());
	}
}
