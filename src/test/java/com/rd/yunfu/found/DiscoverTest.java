/*
 * Robolectric tests of the Discover tab's rows in MainAct against the StubServer's articles and
 * pages. Helpers read row titles from pull-to-refresh lists, find the help page showing given
 * titles, and take the expected titles from the server's own data, so the screen is compared with
 * what the server holds. Tests cover notice paging, the three help tabs, taps during a pending
 * refresh, leaving or going offline while requests run, the About, service and web pages, and exit
 * clearing the session.
 */
package com.rd.yunfu.found;

import static com.rd.yunfu.TestApp.tap;
import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.AboutActivity;
import com.rd.yunfu.app.BandBankAct;
import com.rd.yunfu.app.HelpActivity;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.NoticeActivity;
import com.rd.yunfu.app.NoticeContentActivity;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.ServiceActivity;
import com.rd.yunfu.app.WebViewActivity;
import com.rd.yunfu.data.InvitationDAO;
import com.rd.yunfu.stub.ArticleModule;
import com.rd.yunfu.stub.ArticleModule.Article;
import com.rd.yunfu.stub.Reply;
import com.rd.yunfu.util.PreferenceManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J35-J40: the Discover tab's rows against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	/** The help tabs' article kinds, in tab order. */
	private static final String[] HELP_NIDS = { "regtion", "charney", "investment" };

	/** MainAct with the Discover tab (tab 3) showing. */
	private static MainAct discover() throws Exception {
		// The main looper is idled after the tab tap so the Discover rows are shown before a test
		// taps them.
		MainAct main = TestApp.startMain().get();
		tap(main, R.id.main_tab3);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The titles of the list's rows. */
	private static List<String> titles(PullToRefreshListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter a = TestApp.rows(list);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row's item is an InvitationDAO, and its title is what the tests compare.
			titles.add(((InvitationDAO) a.getItem(i)).getTitle());
		}
		return titles;
	}

	/** The help page of the pager that lists these titles, or null. */
	private static PullToRefreshListView listing(ViewPager pager, List<String> titles) {
		// The page is found by its content rather than by child index. A page still loading
		// matches nothing, so null means "not yet".
		for (int i = 0; i < pager.getChildCount(); i++) {
			PullToRefreshListView list = pager.getChildAt(i).findViewById(R.id.list);
			if (titles(list).equals(titles)) {
				return list;
			}
		}
		return null;
	}

	/** The stand-in's first max titles of the kind, newest first. */
	private static List<String> stored(String nid, int max) {
		List<String> titles = new ArrayList<String>();
		for (Article a : TestApp.server().module(ArticleModule.class).list(nid)) {
			// Keeps the server's order and at most max titles, so with max = Reply.PAGE_SIZE this
			// is the first page; with 23 articles and a page size of 10 it returns the first 10.
			if (titles.size() < max) {
				titles.add(a.title);
			}
		}
		return titles;
	}

	/** Pulls the list down and taps its first row before the stand-in answers: the id the row opens. */
	private static String tapWhileRefreshing(Activity a, PullToRefreshListView list) throws Exception {
		TestApp.tapFirstRowWhileRefreshing(list);
		// While tapFirstRowWhileRefreshing holds the server, the tapped row is still from the
		// earlier load; the started intent's id extra shows which article it opens.
		return shadowOf(a).getNextStartedActivity().getStringExtra("id");
	}

	private static String content(Activity a) {
		// The article body reaches the WebView through loadDataWithBaseURL, whose last data the
		// shadow keeps.
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void j35NoticesPageNewestFirstAndOneOpens() throws Exception {
		// A uniquely titled notice stamped with the current time, which the test expects at the
		// top of the list.
		final Article newest = TestApp.server().module(ArticleModule.class).add("notice", "测试公告" + System.nanoTime(),
				"<p>本次运行的公告内容</p>", System.currentTimeMillis());
		final List<String> all = stored("notice", Integer.MAX_VALUE);
		MainAct main = discover();
		tap(main, R.id.rel_notice);
		NoticeActivity notices = TestApp.next(main, NoticeActivity.class);
		final PullToRefreshListView list = notices.findViewById(R.id.invitation_list);
		// The first load shows one page, or fewer if the server has fewer notices: 10 rows for 23
		// notices with a page size of 10.
		waitUntil(() -> titles(list).size() == Math.min(Reply.PAGE_SIZE, all.size()));
		assertEquals(stored("notice", Reply.PAGE_SIZE), titles(list));
		assertEquals(newest.title, titles(list).get(0));
		// Each upward pull loads the next page and the loop waits for the count to grow; for 23
		// notices it pulls twice, 10 to 20 to 23.
		while (titles(list).size() < all.size()) { // page after page
			final int shown = titles(list).size();
			TestApp.pull(list, true);
			waitUntil(() -> titles(list).size() > shown);
		}
		assertEquals(all, titles(list));
		// past the last page: the stand-in's "no more" is shown and the list stays
		TestApp.pull(list, true);
		TestApp.waitForToast("已无更多数据");
		assertEquals(all, titles(list));

		ListView rows = list.getRefreshableView();
		// The position is shifted by the header count because ListView positions include the
		// pull-to-refresh header.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		NoticeContentActivity detail = TestApp.next(notices, NoticeContentActivity.class);
		waitUntil(() -> newest.title.equals(text(detail, R.id.text_title)));
		// The shown data must begin with the stored content; the app may add more after it.
		assertTrue(content(detail).startsWith(newest.content));
	}

	@Test
	public void j36HelpTabsListTheirArticlesAndOneOpens() throws Exception {
		MainAct main = discover();
		tap(main, R.id.rel_help);
		HelpActivity help = TestApp.next(main, HelpActivity.class);
		ViewGroup tabs = (ViewGroup) help.findViewById(R.id.id_indicator);
		String[] names = { "注册", "充值", "投资" };
		ViewPager pager = (ViewPager) help.findViewById(R.id.id_vp);
		// In tab order, each tab's label, the pager item it selects and the first page of its
		// article kind are checked.
		for (int i = 0; i < HELP_NIDS.length; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			tabs.getChildAt(i).performClick();
			assertEquals(i, pager.getCurrentItem());
			final List<String> expected = stored(HELP_NIDS[i], Reply.PAGE_SIZE);
			waitUntil(() -> listing(pager, expected) != null);
		}

		final Article first = TestApp.server().module(ArticleModule.class).list("investment").get(0);
		ListView list = listing(pager, stored("investment", Reply.PAGE_SIZE)).getRefreshableView();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		final NoticeContentActivity detail = TestApp.next(help, NoticeContentActivity.class);
		waitUntil(() -> text(detail.getWindow().getDecorView()).contains(first.title));
		// Help articles show their title elsewhere in the screen and hide text_title, unlike
		// notices.
		assertEquals(View.GONE, detail.findViewById(R.id.text_title).getVisibility());
		assertTrue(content(detail).startsWith(first.content));
	}

	@Test
	public void rowsTappedWhileAPullDownLoadsOpenTheirArticles() throws Exception {
		MainAct main = discover();
		tap(main, R.id.rel_notice);
		NoticeActivity notices = TestApp.next(main, NoticeActivity.class);
		final PullToRefreshListView list = notices.findViewById(R.id.invitation_list);
		final List<String> page = stored("notice", Reply.PAGE_SIZE);
		waitUntil(() -> titles(list).equals(page));
		ArticleModule articles = TestApp.server().module(ArticleModule.class);
		// Even with a refresh pending, the first row must open the newest notice.
		assertEquals("" + articles.list("notice").get(0).id, tapWhileRefreshing(notices, list));

		tap(main, R.id.rel_help);
		HelpActivity help = TestApp.next(main, HelpActivity.class);
		ViewGroup tabs = (ViewGroup) help.findViewById(R.id.id_indicator);
		ViewPager pager = (ViewPager) help.findViewById(R.id.id_vp);
		for (int i = 0; i < HELP_NIDS.length; i++) {
			tabs.getChildAt(i).performClick();
			final List<String> expected = stored(HELP_NIDS[i], Reply.PAGE_SIZE);
			waitUntil(() -> listing(pager, expected) != null);
			assertEquals("" + articles.list(HELP_NIDS[i]).get(0).id, tapWhileRefreshing(help, listing(pager, expected)));
		}
	}

	@Test
	public void leavingHelpWhileItsArticlesLoadIsQuiet() throws Exception {
		ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class);
		// With the server held, no request can finish, so the activity is destroyed while all
		// three help requests run on workers.
		synchronized (TestApp.server()) { // the stand-in answers nothing while this is held
			help.setup();
			((ViewGroup) help.get().findViewById(R.id.id_indicator)).getChildAt(2).performClick();
			waitUntil(() -> TestApp.pool().getActiveCount() == 3); // one request for each help page
			help.pause().stop().destroy();
		}
		// Once released, the replies reach a destroyed activity; crashes() proves CrashHandler
		// wrote no report.
		TestApp.settle();
		assertEquals(0, TestApp.crashes());
	}

	@Test
	public void noticesTheServerCannotBeReachedForLeaveNoCrash() throws Exception {
		MainAct main = discover();
		// offline sends requests to a port where nothing answers; the finally block points the app
		// back at the server for later tests.
		TestApp.offline();
		try {
			tap(main, R.id.rel_notice);
			TestApp.next(main, NoticeActivity.class);
			TestApp.waitForToast("网络请求失败，请稍后再试");
			// The toast is reset so the next wait sees the detail screen's own failure, not the
			// list's.
			ShadowToast.reset();
			Robolectric.buildActivity(NoticeContentActivity.class,
					new Intent().putExtra("id", "1").putExtra("which", "notice")).setup();
			TestApp.waitForToast("网络请求失败，请稍后再试");
			TestApp.settle();
		} finally {
			TestApp.server();
		}
		assertEquals(0, TestApp.crashes());
	}

	@Test
	public void j37AboutShowsTheManifestVersion() throws Exception {
		MainAct main = discover();
		tap(main, R.id.rel_about);
		// android:versionName in AndroidManifest.xml
		assertEquals("当前版本 V1.0.4", TestApp.text(TestApp.next(main, AboutActivity.class), R.id.tx_version));
	}

	@Test
	public void j38CustomerServiceShowsTheContacts() throws Exception {
		MainAct main = discover();
		tap(main, R.id.rel_service);
		ServiceActivity service = TestApp.next(main, ServiceActivity.class);
		String shown = text(service.getWindow().getDecorView());
		// Each contact resource must appear on the screen, and the phone row must start a dial
		// intent for that number.
		for (int contact : new int[] { R.string.service_qq, R.string.service_weixin, R.string.service_weibo,
				R.string.service_tel }) {
			assertTrue(shown.contains(service.getString(contact)));
		}
		service.findViewById(R.id.rel_tel).performClick();
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + service.getString(R.string.service_tel), dial.getDataString());
	}

	@Test
	public void j39EachWebTypeOpensItsPageWithItsTitle() throws Exception {
		TestApp.signIn();
		MainAct main = discover();
		List<Activity> pages = new ArrayList<Activity>();
		tap(main, R.id.rel_app);
		pages.add(TestApp.next(main, WebViewActivity.class));
		tap(main, R.id.main_tab1);
		shadowOf(Looper.getMainLooper()).idle();
		// Two Home-tab entries and the bank screen's terms link open the other three web pages.
		for (int entry : new int[] { R.id.credit_appy_tv, R.id.insurance_tv }) {
			tap(main, entry);
			pages.add(TestApp.next(main, WebViewActivity.class));
		}
		BandBankAct bank = Robolectric.buildActivity(BandBankAct.class).setup().get();
		TextView license = (TextView) bank.findViewById(R.id.license_tv);
		Spanned terms = (Spanned) license.getText();
		// The terms link is the first ClickableSpan in license_tv's text; calling its onClick acts
		// as the tap.
		terms.getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(license);
		pages.add(TestApp.next(bank, WebViewActivity.class));

		// Expected WEB_TYPE for each page, in opening order: Discover row, two Home entries, bank
		// terms.
		int[] types = { 1, 18, 19, 3 };
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < types.length; i++) {
			Activity page = pages.get(i);
			assertEquals(types[i], page.getIntent().getIntExtra("WEB_TYPE", 0));
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			assertTrue(url, url.startsWith(TestApp.server().baseUrl() + "/app/extra/"));
			String html;
			// Each URL is fetched from the server to read its title, which the page must show; the
			// set size then proves the four titles differ.
			try (InputStream in = new URL(url).openStream()) {
				html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// The title is cut between the tags; 7 is the length of "<title>".
			String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
			assertTrue(title, text(page.getWindow().getDecorView()).contains(title));
			titles.add(title);
		}
		assertEquals(types.length, titles.size());
	}

	@Test
	public void j40ExitClearsTheSessionBeforeTheProcessEnds() throws Exception {
		TestApp.signIn();
		final MainAct main = discover();
		final SharedPreferences prefs = main.getSharedPreferences("gdyf_prefrence", 0);
		assertNotNull(new PreferenceManage(main).getUserToken());
		final List<String> exits = new ArrayList<String>();
		// System.exit must not end the test JVM: refuse it, noting what was stored at that moment.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// Records the status and the preferences at the moment of exit, so the test can
				// tell they were already cleared.
				exits.add(status + " " + prefs.getAll());
				// Throwing refuses the exit, and the exception leaves performClick.
				throw new SecurityException("exit");
			}
		});
		try {
			main.findViewById(R.id.bt_exit).performClick();
			fail("exit went on");
		} catch (SecurityException expected) {
		} finally {
			// Removed in every case so later tests and the runner can exit normally.
			System.setSecurityManager(null);
		}
		// Exactly one exit, with status 0, was attempted, and gdyf_prefrence was already empty at
		// that moment.
		assertEquals(Arrays.asList("0 {}"), exits);
		assertNull(new PreferenceManage(main).getUserToken());
	}
}
