/*
 * Robolectric tests that start MainAct through TestApp and check the splash, the four bottom tabs,
 * the first Back, the Home page's featured products and pull-down, the signed-in header and the
 * one-time device report. Each test sets up its data on the StubServer from TestApp.server()
 * before MainAct starts, then polls with waitUntil because the pages fill in only after their
 * requests return. assertTab is the shared check of which tab is selected, by icon, label colour
 * and visible page. The @After hook clears MainAct's static isExit flag so a Back armed in one
 * test cannot turn another test's Back into an exit.
 */
package com.rd.yunfu.home;

import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.FirmlyDetailAct;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.stub.AccountInfoModule;
import com.rd.yunfu.stub.Product;
import com.rd.yunfu.stub.Tender;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.ActionBarTop;
import com.rd.yunfu.ui.CountdownView;
import com.rd.yunfu.ui.HorizontalListView;
import com.rd.yunfu.util.CrashHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

/** J01-J04: the start, the Home page, its header and the first-run device report. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	@After
	public void backWindowCloses() { // j01's Back arms a 2 s window in which the next Back exits
		// isExit is static, so it outlives the activity; without this reset a later test would
		// start inside j01's armed window.
		ReflectionHelpers.setStaticField(MainAct.class, "isExit", false);
	}

	@Test
	public void j01SplashThenFourTabsAndAFirstBackWarns() throws Exception {
		// The two checks after startMain require that image loading and the crash handler are
		// already set up by the time the activity exists.
		MainAct main = TestApp.startMain().get();
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		ViewGroup root = main.findViewById(R.id.main_root);
		// The splash is expected as the last child of main_root, that is, drawn above everything
		// else.
		ImageView splash = (ImageView) root.getChildAt(root.getChildCount() - 1);
		assertEquals(R.drawable.start_image, shadowOf(splash.getDrawable()).getCreatedFromResId());
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Six steps of 500 ms advance the clock 3 s in all, 1 s past the hold, and each draw into
		// the off-screen bitmap lets the fade move on.
		for (int i = 0; i < 6; i++) { // it stays 2 s, then fades out as the screen is drawn
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			root.draw(new Canvas(frame));
		}
		assertNull(splash.getParent());
		assertTab(main, 0, R.drawable.home_pre);

		main.findViewById(R.id.main_tab1).performClick();
		assertTab(main, 1, R.drawable.finance_pre);
		// Leaving tab 0 must also swap its icon back to the unselected art.
		assertEquals(R.drawable.home_nor, shadowOf(main.findViewById(R.id.main_tab0_iv).getBackground()).getCreatedFromResId());
		main.findViewById(R.id.main_tab3).performClick();
		assertTab(main, 3, R.drawable.find_pre);
		// nobody is logged in: the Account tab asks for the login and stays unselected
		main.findViewById(R.id.main_tab2).performClick();
		// getNextStartedActivity removes the intent it returns, so it is read once and kept.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra("isback"));
		// Tab 3 is still selected: the click on tab 2 only started the login.
		assertTab(main, 3, R.drawable.find_pre);
		// only one Back: a second one within 2 s ends the process
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit_click_again), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Checks that tab is the selected one: idles the main looper so posted tab switches finish,
	 * then compares that tab's icon with art, every label's colour (tab_select only at index tab),
	 * and that only that tab's page is found and shown; indexes 0 to 3 follow the main_tab ids.
	 */
	private static void assertTab(MainAct main, int tab, int art) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] ivs = { R.id.main_tab0_iv, R.id.main_tab1_iv, R.id.main_tab2_iv, R.id.main_tab3_iv };
		int[] tvs = { R.id.main_tab0_tv, R.id.main_tab1_tv, R.id.main_tab2_tv, R.id.main_tab3_tv };
		assertEquals(art, shadowOf(main.findViewById(ivs[tab]).getBackground()).getCreatedFromResId());
		for (int i = 0; i < 4; i++) {
			int colour = main.getResources().getColor(i == tab ? R.color.tab_select : R.color.tab_default);
			assertEquals(colour, ((TextView) main.findViewById(tvs[i])).getCurrentTextColor());
		}
		// A page whose fragment was never created returns null, which counts as not shown.
		int[] pages = { R.id.home_srcoll, R.id.net_finance_tv, R.id.lin_top, R.id.rel_notice };
		for (int i = 0; i < 4; i++) { // each tab's fragment, by a view of its own
			View page = main.findViewById(pages[i]);
			assertEquals(i == tab, page != null && page.isShown());
		}
	}

	@Test
	public void j02HomePageShowsTheFeaturedProductsReloadsAndOpensThem() throws Exception {
		long now = System.currentTimeMillis();
		// Both products are put on the server before MainAct starts, so the first load already
		// carries them.
		Product rec = TestApp.server().products().featured("recommend", now);
		final Product index = TestApp.server().products().featured("index", now);
		MainAct main = TestApp.startMain().get();
		final View root = main.getWindow().getDecorView();
		waitUntil(() -> text(root).contains(index.name));
		assertEquals(3, ((HorizontalListView) main.findViewById(R.id.list_View_hor)).getAdapter().getCount());
		assertEquals("" + rec.apr, text(main, R.id.bao_apr));
		assertEquals(View.VISIBLE, main.findViewById(R.id.count_time_layout).getVisibility());
		// The expected label is formatted with the same AppTool.convertMoney1 call on the lowest
		// amount, so the check does not depend on its number format.
		assertEquals("起投金额  " + AppTool.convertMoney1("" + index.lowestAccount) + "元", text(main, R.id.gu_shou_lowest));
		// pulling down shows what the store holds now
		final PullToRefreshScrollView scroll = main.findViewById(R.id.home_srcoll);
		// Renaming index changes what the next reply carries; the finally puts the name back even
		// if the wait times out.
		String name = index.name;
		index.name = name + "（新）";
		try {
			TestApp.pull(scroll, false);
			waitUntil(() -> text(root).contains(index.name));
		} finally {
			index.name = name;
		}
		// a pull-down that cannot reach the server ends its spinner and dialog all the same
		TestApp.offline();
		try {
			TestApp.pull(scroll, false);
			TestApp.waitForToast("网络请求失败，请稍后再试");
		} finally {
			// Calling TestApp.server() in the finally brings the server back after offline(), even
			// if no toast came.
			TestApp.server();
		}
		// getLatestDialog must be non-null here, so this relies on the failed pull having shown
		// its dialog.
		waitUntil(() -> !scroll.isRefreshing() && !ShadowDialog.getLatestDialog().isShowing());
		// logged out a product opens the login, logged in its detail
		main.findViewById(R.id.wenwen_gushou_layout).performClick();
		assertEquals(LoginAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestApp.signIn();
		main.findViewById(R.id.bao_kuan_layout).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FirmlyDetailAct.class.getName(), detail.getComponent().getClassName());
		// The extras must be rec's own id and uuid; the 0 defaults would surface as a mismatch if
		// either were missing.
		assertEquals(rec.id, detail.getIntExtra("ID", 0));
		assertEquals(rec.uuid, detail.getLongExtra("UUID", 0));
	}

	@Test
	public void j03HeaderShowsTheUsersNameBadgeAvatarAndYesterdaysIncome() throws Exception {
		final User u = TestApp.signIn();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		// Noon keeps the timestamp well inside yesterday, away from either midnight.
		c.set(Calendar.HOUR_OF_DAY, 12); // received yesterday at noon
		// Two repayments: 12.5 interest received yesterday and 5000 plus 50 not yet received (time
		// 0), so yesterday's income must read 12.5, not 62.5 or 5062.5.
		Tender t = new Tender();
		t.money = 5000;
		t.plan.add(repayment(0, 12.5, c.getTimeInMillis()));
		t.plan.add(repayment(5000, 50, 0));
		u.tenders.add(t);
		final MainAct main = TestApp.startMain().get();
		final ImageView face = main.findViewById(R.id.face_image);
		// Both values are compared with AppTool's own formatting of the expected phone and amount.
		waitUntil(() -> text(main, R.id.name_tv).equals(AppTool.replacephone(u.phone))
				&& text(main, R.id.yeasterday).equals(AppTool.convertMoney("12.5")));
		assertEquals(View.VISIBLE, main.findViewById(R.id.messgae_new_iv).getVisibility()); // the welcome message
		assertEquals(View.GONE, main.findViewById(R.id.no_login_tv).getVisibility());
		// The avatar gets its own wait, passing once the default head has been replaced.
		waitUntil(() -> shadowOf(face.getDrawable()).getCreatedFromResId() != R.drawable.default_head);
	}

	/**
	 * Builds one plan entry; j03 passes 0 as received for the entry not yet paid.
	 */
	private static Tender.Repayment repayment(double capital, double interest, long received) {
		Tender.Repayment p = new Tender.Repayment();
		p.capital = capital;
		p.interest = interest;
		p.receivedTime = received;
		return p;
	}

	@Test
	public void j04DeviceReportIsSentOncePerInstall() throws Exception {
		// A fresh id per run, from nanoTime, keeps reports from other tests out of this count.
		String guid = "86" + System.nanoTime();
		AccountInfoModule reports = TestApp.server().module(AccountInfoModule.class);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(guid);
		final SharedPreferences sp = TestApp.startMain().get().getSharedPreferences("sp_user", 0);
		// The count is checked only once isfirstlogin reads "yes" in sp_user.
		waitUntil(() -> "yes".equals(sp.getString("isfirstlogin", "")));
		assertEquals(1, reports.reportsOf(guid).size());
		assertEquals("startup", reports.reportsOf(guid).get(0).get("app_func"));
		// the next start reports nothing
		final String name = TestApp.server().products().featured("index", System.currentTimeMillis()).name;
		final View root = TestApp.startMain().get().getWindow().getDecorView();
		waitUntil(() -> text(root).contains(name));
		assertEquals(1, reports.reportsOf(guid).size());
	}

	@Test
	public void homeBarTakesTheLoginState() {
		// Only checks that switching the home menu to the logged-in state does not throw.
		ActionBarTop top = new ActionBarTop(RuntimeEnvironment.getApplication());
		top.loadOptionsMenu(ActionBar.Menu.HOME_PAGE);
		top.setIsLogin(true);
	}

	@Test
	public void countdownFromANoonTimeShowsTwelveHours() {
		CountdownView v = new CountdownView(RuntimeEnvironment.getApplication());
		// The string is read as year, month, day, hour, minute, second, so 120000 is noon and the
		// hour child shows 12.
		v.setBaseTime("20250101120000");
		assertEquals("12", ((TextView) v.getChildAt(2)).getText().toString()); // day, unit, then the hour
	}
}
