package com.rd.yunfu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rd.yunfu.app.MyApplication;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.stub.Session;
import com.rd.yunfu.stub.StubServer;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.tools.DESPlus;
import com.rd.yunfu.util.PreferenceManage;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the screen tests share: the stand-in backend, a signed-in user, and waiting for the app's requests. */
public final class TestApp {
	private static StubServer server;
	private static int seq;

	private TestApp() {
	}

	/** The stand-in, started once, with the app pointed at it. */
	public static StubServer server() {
		if (server == null) {
			server = StubServer.start();
		}
		System.setProperty("yunfu.server", server.baseUrl());
		return server;
	}

	/** A new user of the stand-in, with a phone no other test uses. */
	public static User newUser(String password) {
		seq++;
		return server().createUser(String.format("139%04d%04d", System.nanoTime() % 10000, seq), password);
	}

	/** A new user, signed in on the device the way LoginAct leaves it. */
	public static User signIn() throws Exception {
		User u = newUser("abc123");
		signIn(u);
		return u;
	}

	public static void signIn(User u) throws Exception {
		Session s = server().login(u);
		Context c = RuntimeEnvironment.getApplication();
		String json = "{\"oauth_token\":\"" + s.oauthToken + "\",\"refresh_token\":\"" + s.refreshToken
				+ "\",\"user_id\":" + u.id + ",\"username\":\"" + u.username + "\",\"expires_in\":" + s.expiresIn + "}";
		PreferenceManage pm = new PreferenceManage(c);
		pm.setUserToken(TokenDAO.getTokensByJson(json, null));
		pm.setVersionMark();
		c.getSharedPreferences("sp_user", 0).edit().putString("username", u.phone)
				.putString("password", new DESPlus().encrypt(u.password))
				.putString("refresh_token", s.refreshToken).putString("islock", "no").commit();
		((MyApplication) c).setIsLogin(true);
	}

	/** Runs the main looper until the condition holds, while the app's worker threads talk to the stand-in. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in 10 s");
	}

	/** The visible text of a view tree, one piece per line. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
