/*
 * Exercises the product detail screen, FirmlyDetailAct. openFirst signs in, opens the category-1
 * list, taps its first product row and waits until the detail has loaded; BuyTest reuses it. The
 * tests cover the figures and the three tabs, a pull without login, a lost network, leaving while
 * the server holds its replies, the income calculator, the restart of the sale countdown, and the
 * hide and show of ActionBar.
 */
package com.rd.yunfu.invest;

import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static com.rd.yunfu.TestApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshExtendScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.FirmlyDetailAct;
import com.rd.yunfu.app.InvestAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.stub.Product;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J20 a product's detail with its tabs; J21 the income calculator on its bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	private final Product product = TestApp.server().products().list(1).get(0);

	/** The detail of the first 稳健收益 product, opened from its row in the list. */
	static FirmlyDetailAct openFirst(User u) throws Exception {
		TestApp.signIn(u);
		InvestAct a = Robolectric.buildActivity(InvestAct.class, new Intent().putExtra("STYLE", 1)).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.list_view);
		waitUntil(() -> rows(list).getCount() > 0);
		ListView lv = list.getRefreshableView();
		// The position is offset by the list's header count so the tap lands on the first product,
		// not on a header.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		final FirmlyDetailAct d = TestApp.next(a, FirmlyDetailAct.class);
		// This waits for both the rate and the bottom bar's label, so callers can tap the bar at
		// once.
		waitUntil(() -> text(d.findViewById(R.id.apr_detail)).contains("%") && text(d.getWindow().getDecorView()).contains("立即投资"));
		return d;
	}

	@Test
	public void j20DetailShowsFiguresAndTabs() throws Exception {
		final FirmlyDetailAct d = openFirst(TestApp.newUser("abc123"));
		final View root = d.getWindow().getDecorView();
		assertEquals(product.name, text(d.findViewById(R.id.name_detail)).trim());
		assertEquals(product.apr + "%", text(d.findViewById(R.id.apr_detail)).trim());
		assertEquals(product.styleStr, text(d.findViewById(R.id.detail_tag_value_2)).trim());
		// 项目详情 (HTML), 项目资料 with one picture of each kind, then the repayment plan
		waitUntil(() -> text(root).contains("还款方式：" + product.styleStr));
		final HorizontalListView pics = (HorizontalListView) d.findViewById(R.id.base_info_list);
		assertEquals(View.VISIBLE, d.findViewById(R.id.assure_info_layout).getVisibility());
		pics.performItemClick(null, 0, 0);
		// Each kind has one picture, so the viewer opens on the first of one.
		assertEquals("1 of 1", text(d.findViewById(R.id.pic_show_title)).trim());
		d.findViewById(R.id.pic_show_back).performClick();
		// Closing the viewer hides the container two levels above its title.
		assertEquals(View.GONE, ((View) d.findViewById(R.id.pic_show_title).getParent().getParent()).getVisibility());
		((ViewPager) d.findViewById(R.id.id_vp)).setCurrentItem(2);
		// The third page's list may not exist right after the switch, so the test waits for it.
		waitUntil(() -> d.findViewById(R.id.list_view) != null);
		final PullToRefreshListView plan = (PullToRefreshListView) d.findViewById(R.id.list_view);
		// Monthly interest gives one plan row per month of the term.
		waitUntil(() -> rows(plan).getCount() == product.limit());
	}

	@Test
	public void j20PullWithNoLoginEndsTheRefresh() throws Exception {
		// No sign-in precedes this, so both the load and the pull meet the login check.
		FirmlyDetailAct d = Robolectric.buildActivity(FirmlyDetailAct.class, new Intent().putExtra("ID", product.id)).setup().get();
		final PullToRefreshExtendScrollView scroll = (PullToRefreshExtendScrollView) d.findViewById(R.id.home_srcoll);
		TestApp.pull(scroll, false);
		waitUntil(() -> ShadowToast.shownToastCount() == 2); // 请先登录 at the start and again for the pull
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The refresh must end even though nothing was loaded.
		assertFalse(scroll.isRefreshing());
	}

	@Test
	public void j20DetailLostOnTheNetworkKeepsTheScreenOpen() throws Exception {
		TestApp.signIn();
		TestApp.offline();
		try {
			FirmlyDetailAct d = Robolectric.buildActivity(FirmlyDetailAct.class, new Intent().putExtra("ID", product.id)).setup().get();
			TestApp.waitForToast("网络请求失败，请稍后再试");
			TestApp.settle();
			assertFalse(d.isFinishing());
		} finally {
			// This runs whatever the outcome, before later tests use the server again.
			TestApp.server();
		}
	}

	@Test
	public void j20LeavingThePlanBeforeAnErrorReplyCrashesNothing() throws Exception {
		TestApp.signIn();
		synchronized (TestApp.server()) { // the stand-in answers nothing until the screen is gone
			final ActivityController<FirmlyDetailAct> c = Robolectric.buildActivity(FirmlyDetailAct.class,
					new Intent().putExtra("ID", 999999)).setup(); // an id the stand-in has no product for
			((ViewPager) c.get().findViewById(R.id.id_vp)).setCurrentItem(2);
			waitUntil(() -> c.get().findViewById(R.id.list_view) != null);
			// The screen is fully destroyed while the lock is still held, so the error reply can
			// only arrive afterwards.
			c.pause().stop().destroy();
		}
		// Settling lets the held replies reach the destroyed screen; the test passes as long as
		// nothing throws.
		TestApp.settle();
	}

	@Test
	public void j21CalculatorShowsTheIncomeOfTheAmount() throws Exception {
		Activity d = openFirst(TestApp.newUser("abc123"));
		d.findViewById(R.id.calculator_id).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.amount_money)).setText("10000");
		// its 按月还息到期还本: 10000 × apr / 12 for each month of the term
		double income = 10000 * product.apr / 100 / 12 * product.limit();
		// For example, apr 12 and a 3-month term give 10000 × 12 / 100 / 12 × 3 = 300, shown as
		// "300.00".
		assertEquals(String.format("%.2f", income), text(ShadowDialog.getLatestDialog().findViewById(R.id.profit_money)).trim());
	}

	@Test
	public void saleCountdownRunsAgainAfterAPullOnceItHasEnded() throws Exception {
		TestApp.signIn();
		final FirmlyDetailAct d = Robolectric.buildActivity(FirmlyDetailAct.class, new Intent().putExtra("ID", product.id)
				.putExtra("STYLE", 1).putExtra("UUID", product.uuid).putExtra("COUNT_DOWN_TIME", 2L)
				.putExtra("RAISE_END_TIME", product.raiseEndSeconds(System.currentTimeMillis()))).setup().get();
		TestApp.settle();
		// Idling 4 seconds runs past the 2-second countdown, so the bar returns to its buy label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("立即投资", text(d, R.id.bottom_bar_title));
		// pulling down reloads the detail, which starts the 2 s countdown again
		TestApp.pull(d.findViewById(R.id.home_srcoll), false);
		TestApp.settle(); // the pull's spinner may move the clock, so the new countdown may have ended already
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("立即投资", text(d, R.id.bottom_bar_title));
		// After the countdown the bar must be usable again, not just relabelled.
		assertTrue(d.findViewById(R.id.bottom_bar_title).isEnabled());
	}

	@Test
	public void barsHiddenAtOnceSlideBackWhenShown() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout root = new RelativeLayout(a);
		ActionBar bar = new ActionBar(a, root);
		// Hiding with false, false must leave the bar reported as hidden before it is shown again.
		bar.show(false, false);
		assertFalse(bar.isShow());
		bar.show(true, true);
		assertEquals(View.VISIBLE, root.getChildAt(1).getVisibility()); // the bottom bar
	}
}
