package com.rd.yunfu.found;

import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.rd.yunfu.util.PreferenceManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	/** MainAct with the Discover tab (tab 3) showing. */
	private static MainAct discover() {
		TestApp.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE);
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.main_tab3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps the view and starts the activity it asked for, which must be of that type. */
	private static <T extends Activity> T open(Activity from, View tapped, Class<T> type) {
		tapped.performClick();
		return started(from, type);
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((InvitationDAO) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	/** The help page of the pager that lists these titles, or null. */
	private static ListView listing(ViewPager pager, List<String> titles) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.list)).getRefreshableView();
			if (rows(list).equals(titles)) {
				return list;
			}
		}
		return null;
	}

	private static List<String> titles(String nid, int max) {
		List<String> titles = new ArrayList<String>();
		for (Article a : TestApp.server().module(ArticleModule.class).list(nid)) {
			if (titles.size() < max) {
				titles.add(a.title);
			}
		}
		return titles;
	}

	/** Scrolls the list to its end and drags it further up, as a finger asks for the next page. */
	private static void pullUp(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		// lay the scrolled list out now, so the first move finds it at its end
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 50; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 1000, 0));
	}

	private static String content(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void j35NoticesPageNewestFirstAndOneOpens() throws Exception {
		final Article newest = TestApp.server().module(ArticleModule.class).add("notice", "测试公告" + System.nanoTime(),
				"<p>本次运行的公告内容</p>", System.currentTimeMillis());
		MainAct main = discover();
		NoticeActivity notices = open(main, main.findViewById(R.id.rel_notice), NoticeActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) notices.findViewById(R.id.invitation_list);
		final ListView list = ptr.getRefreshableView();
		waitUntil(() -> rows(list).size() == ArticleModule.PAGE_SIZE);
		assertEquals(titles("notice", ArticleModule.PAGE_SIZE), rows(list));
		assertEquals(newest.title, rows(list).get(0));

		pullUp(ptr);
		waitUntil(() -> rows(list).size() > ArticleModule.PAGE_SIZE);
		assertEquals(titles("notice", 2 * ArticleModule.PAGE_SIZE), rows(list));
		// past the last page: the stand-in's "no more" is shown and the list stays
		pullUp(ptr);
		waitUntil(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(titles("notice", 2 * ArticleModule.PAGE_SIZE), rows(list));

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		NoticeContentActivity detail = started(notices, NoticeContentActivity.class);
		waitUntil(() -> newest.title.equals(((TextView) detail.findViewById(R.id.text_title)).getText().toString()));
		assertTrue(content(detail).startsWith(newest.content));
	}

	@Test
	public void j36HelpTabsListTheirArticlesAndOneOpens() throws Exception {
		MainAct main = discover();
		HelpActivity help = open(main, main.findViewById(R.id.rel_help), HelpActivity.class);
		ViewGroup tabs = (ViewGroup) help.findViewById(R.id.id_indicator);
		String[] names = { "注册", "充值", "投资" };
		String[] nids = { "regtion", "charney", "investment" };
		ViewPager pager = (ViewPager) help.findViewById(R.id.id_vp);
		for (int i = 0; i < nids.length; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			tabs.getChildAt(i).performClick();
			assertEquals(i, pager.getCurrentItem());
			final List<String> expected = titles(nids[i], ArticleModule.PAGE_SIZE);
			waitUntil(() -> listing(pager, expected) != null);
		}

		final Article first = TestApp.server().module(ArticleModule.class).list("investment").get(0);
		ListView list = listing(pager, titles("investment", ArticleModule.PAGE_SIZE));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		final NoticeContentActivity detail = started(help, NoticeContentActivity.class);
		waitUntil(() -> text(detail.getWindow().getDecorView()).contains(first.title));
		assertEquals(View.GONE, detail.findViewById(R.id.text_title).getVisibility());
		assertTrue(content(detail).startsWith(first.content));
	}

	@Test
	public void j37AboutShowsTheManifestVersion() {
		MainAct main = discover();
		AboutActivity about = open(main, main.findViewById(R.id.rel_about), AboutActivity.class);
		// android:versionName in AndroidManifest.xml
		assertEquals("当前版本 V1.0.4", ((TextView) about.findViewById(R.id.tx_version)).getText().toString());
	}

	@Test
	public void j38CustomerServiceShowsTheContacts() {
		MainAct main = discover();
		ServiceActivity service = open(main, main.findViewById(R.id.rel_service), ServiceActivity.class);
		String shown = text(service.getWindow().getDecorView());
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
		pages.add(open(main, main.findViewById(R.id.rel_app), WebViewActivity.class));
		main.findViewById(R.id.main_tab1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pages.add(open(main, main.findViewById(R.id.credit_appy_tv), WebViewActivity.class));
		pages.add(open(main, main.findViewById(R.id.insurance_tv), WebViewActivity.class));
		BandBankAct bank = Robolectric.buildActivity(BandBankAct.class).setup().get();
		TextView license = (TextView) bank.findViewById(R.id.license_tv);
		Spanned terms = (Spanned) license.getText();
		terms.getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(license);
		pages.add(started(bank, WebViewActivity.class));

		int[] types = { 1, 18, 19, 3 };
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < types.length; i++) {
			Activity page = pages.get(i);
			assertEquals(types[i], page.getIntent().getIntExtra("WEB_TYPE", 0));
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			assertTrue(url, url.startsWith(TestApp.server().baseUrl() + "/app/extra/"));
			String html;
			try (InputStream in = new URL(url).openStream()) {
				html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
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
				exits.add(status + " " + prefs.getAll());
				throw new SecurityException("exit");
			}
		});
		try {
			main.findViewById(R.id.bt_exit).performClick();
			fail("exit went on");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(Arrays.asList("0 {}"), exits);
		assertNull(new PreferenceManage(main).getUserToken());
	}
}
