package com.rd.yunfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.MyApplication;
import com.rd.yunfu.data.AuthInfoDAO;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.stub.Session;
import com.rd.yunfu.stub.StubServer;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.tools.DESPlus;
import com.rd.yunfu.util.PreferenceManage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** What the screen tests share: the stand-in backend, signed-in users, starting screens and waiting for the app. */
public final class TestApp {
	private static StubServer server;
	private static int seq;
	private static final List<Activity> countdowns = new ArrayList<Activity>();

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

	/** Points the app at an address where nothing answers, until server() points it back. */
	public static void offline() {
		System.setProperty("yunfu.server", "http://127.0.0.1:1");
	}

	/** A phone no user of the stand-in has. */
	public static String newPhone() {
		return String.format("139%08d", ++seq);
	}

	public static User newUser(String password) {
		return server().createUser(newPhone(), password);
	}

	/** A new user (password abc123), signed in on the device the way LoginAct leaves it. */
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

	/** A signed-in user who passed the real-name check, kept on the device as the Home page stores it. */
	public static User signInNamed(String realName) throws Exception {
		User u = signIn();
		u.realName = realName;
		u.cardId = "110101199001011234";
		u.realNameStatus = 1;
		new PreferenceManage(RuntimeEnvironment.getApplication()).setAuthInfo(AuthInfoDAO.getAuthByJson("{\"realname\":\""
				+ realName + "\",\"realname_status\":1,\"phone\":\"" + u.phone + "\",\"phone_status\":1}"));
		return u;
	}

	/** MainAct as the launcher starts it against the stand-in, with the permissions the app asks for. */
	public static ActivityController<MainAct> startMain() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		return Robolectric.buildActivity(MainAct.class).setup();
	}

	/** Waits for the screen from starts next, checks its type and creates it the way the system would. */
	public static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Types the texts into the views, in pairs: id, text, id, text, ... */
	public static void fill(Activity a, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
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

	/** Taps the screen's get-code button and waits for the countdown it starts. */
	public static void requestCode(final Activity a, final int button) throws Exception {
		tap(a, button);
		countdowns.add(a);
		waitUntil(() -> !a.findViewById(button).isEnabled());
	}

	/** Stops the countdowns requestCode started: their Timers outlive the test and would tick into the next one's start. */
	public static void stopCountdowns() {
		for (Activity a : countdowns) {
			Timer timer = ReflectionHelpers.getField(a, "timer");
			if (timer != null) {
				timer.cancel();
			}
		}
		countdowns.clear();
	}

	public static void waitForToast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The app's worker pool, to see when its requests are on their way. */
	public static ThreadPoolExecutor pool() {
		return ReflectionHelpers.getField(((MyApplication) RuntimeEnvironment.getApplication()).getThreadPool(), "mExecutor");
	}

	/** Waits until the app's worker threads are done and the replies they handed over are handled. */
	public static void settle() throws Exception {
		final ThreadPoolExecutor pool = pool();
		final int[] quiet = { 0 }; // twice in a row, so a task between its worker's start and its run is not missed
		waitUntil(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) > 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many crash reports the app's CrashHandler has written. */
	public static int crashes() throws Exception {
		Thread.sleep(500); // a worker that threw reports it after the pool has counted it done
		Context c = RuntimeEnvironment.getApplication();
		File dir = c.getExternalFilesDir("crash");
		String[] names = (dir != null ? dir : new File(c.getFilesDir(), "crash")).list();
		return names == null ? 0 : names.length;
	}

	/** The visible text of a view tree, one piece per line. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	/** The text of the screen's text view. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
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

	/** The list's own adapter, without the pull-to-refresh header and footer. */
	public static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of every row, as the adapter draws it. */
	public static String rowsText(PullToRefreshListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = rows(list);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			sb.append(text(a.getView(i, null, list.getRefreshableView())));
		}
		return sb.toString();
	}

	/** Pulls the list down and taps its first row before the stand-in answers. */
	public static void tapFirstRowWhileRefreshing(PullToRefreshListView list) throws Exception {
		settle();
		synchronized (server()) { // the stand-in answers nothing while this is held
			pull(list, false);
			waitUntil(() -> pool().getActiveCount() > 0);
			ListView rows = list.getRefreshableView();
			rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		}
	}

	/** Drags a pull-to-refresh view down from its top (refresh) or up from its list's end (next page), as a finger would. */
	public static void pull(View ptr, boolean up) {
		if (up && ptr instanceof PullToRefreshListView) {
			ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
			list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
			// lay the scrolled list out now, so the first move finds it at its end
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = up ? ptr.getHeight() - 10 : 10, dy = up ? -800 : 800;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 40, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger over the cells' centres (numbered row * 3 + column) of a gesture-lock pattern view. */
	public static void draw(View pattern, int... cells) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t, action, (cell % 3 + 0.5f) * pattern.getWidth() / 3,
					(cell / 3 + 0.5f) * pattern.getHeight() / 3, 0);
			pattern.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
