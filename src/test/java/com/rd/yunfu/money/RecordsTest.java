/*
 * Robolectric tests for the transaction-records screen, the my-investments list and the invitation
 * list, run against data seeded on the stub server through Money, MoneyModule and TestApp. Each
 * test seeds users, tenders or log entries, builds the activity, then polls the list rows with
 * shows or waitUntil until the expected text or count appears. Switching record type always goes
 * title click, then a row in the dialog that click opens, which is the order pick keeps. The
 * paging tests share one pattern: load a full first page, pull for more and get "没有过往记录", add one
 * entry, pull again and see it appear.
 */
package com.rd.yunfu.money;

import static com.rd.yunfu.TestApp.rows;
import static com.rd.yunfu.TestApp.rowsText;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.InvestmentRecordActivity;
import com.rd.yunfu.app.InvtingRecordAct;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.TransactionRecordsActivity;
import com.rd.yunfu.fragment.PaymentOKFrag;
import com.rd.yunfu.fragment.PaymentWaitFrag;
import com.rd.yunfu.stub.LogEntry;
import com.rd.yunfu.stub.MoneyModule;
import com.rd.yunfu.stub.StubServer;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.tools.AppTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The record lists: transaction records with collections, my investments, invitations. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	/** Waits until the list's rows show every piece. */
	private static void shows(final PullToRefreshListView list, final String... pieces) throws Exception {
		// The condition holds only when every piece is found somewhere in the joined row text;
		// with no pieces the loop is skipped and the wait ends at once.
		waitUntil(() -> {
			String rows = rowsText(list);
			for (String p : pieces) {
				if (!rows.contains(p)) {
					return false;
				}
			}
			return true;
		});
	}

	/** Picks a record type in the selector the title opens; returns that type's list. */
	private static <T extends View> T pick(TransactionRecordsActivity a, int row, int list) {
		// The click opens a selector dialog, so the row is looked up in the latest dialog rather
		// than in the activity.
		a.findViewById(R.id.recordtop).performClick();
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
		// T is inferred from the caller's assignment, so an id of the wrong view type fails with a
		// ClassCastException at the call site.
		return a.findViewById(list);
	}

	/** A recharge in the user's log. */
	private static void recharged(User u) {
		// MoneyModule.log returns the entry it added, so its trade number and status can be set
		// afterwards.
		LogEntry e = MoneyModule.log(TestApp.server(), u, "recharge", 100, "充值");
		// The number is taken from the size of u.logs at this point, which keeps repeated
		// recharges from sharing one trade number.
		e.tradeNo = "T" + u.logs.size();
		e.status = "充值成功";
	}

	/** The payment records' pages: to collect, and collected. */
	private static FragmentPagerAdapter payments(TransactionRecordsActivity a) throws Exception {
		// The payment row's id is passed as both row and list, so pick returns the row view, which
		// is ignored; the pager is found by id_vp instead.
		pick(a, R.id.rel_payment_records, R.id.rel_payment_records);
		final FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.id_vp)).getAdapter();
		// the pager makes its pages once it is shown and laid out
		waitUntil(() -> pages.getItem(1).getView() != null);
		return pages;
	}

	@Test
	public void j32EachRecordTypeListsTheUsersEntries() throws Exception {
		// A balance of 300 is what the all-records list later shows as "余额：300.00".
		StubServer s = TestApp.server();
		User u = Money.user(300);
		// A tender of 2000 with true is split in the payment pages into one pending and one
		// received half, each with 1000 capital and 20 interest.
		String name = Money.tender(u, 2000, true).product.name;
		LogEntry e = MoneyModule.log(s, u, "recharge", 2500, "充值");
		e.tradeNo = "T2026001";
		e.status = "充值成功";
		MoneyModule.log(s, u, "tender", 2000, "投资" + name);
		MoneyModule.log(s, u, "cash", 200, "提现").status = "提现成功";
		// Before any pick the screen shows the investment list.
		TransactionRecordsActivity a = Robolectric.buildActivity(TransactionRecordsActivity.class).setup().get();
		// The expected income of 40.0 is the 20 interest of each of the tender's two halves.
		shows(a.findViewById(R.id.invest_record_list), name, "2000.00", "到期收益:40.0");
		// A recharge row joins the trade number with "快捷充值".
		shows(pick(a, R.id.rel_recharge_record, R.id.recharge_record_list), "T2026001快捷充值", "2500.00", "充值成功");
		shows(pick(a, R.id.rel_withdrawals_record, R.id.rel_withdrawals_list), "招商银行", "200.00", "提现成功");
		PullToRefreshListView all = pick(a, R.id.rel_transaction_records, R.id.all_records_list);
		shows(all, "充值", "投资" + name, "提现", "余额：300.00");
		for (int i = 0; i < 2; i++) { // however often the rows are drawn, the month's first row heads it
			// Passing a null convertView makes the adapter build a fresh row on each pass. All
			// three entries are logged in the same run, so only row 0 carries the month header.
			assertEquals(View.VISIBLE, rows(all).getView(0, null, all).findViewById(R.id.rel_toptime).getVisibility());
			assertEquals(View.GONE, rows(all).getView(1, null, all).findViewById(R.id.rel_toptime).getVisibility());
		}
		PullToRefreshListView again = pick(a, R.id.rel_recharge_record, R.id.recharge_record_list);
		TestApp.settle(); // a type chosen again starts afresh
		// There is one recharge, so a list that kept its earlier rows and appended the reload
		// would count 2 here.
		assertEquals(1, rows(again).getCount());
		FragmentPagerAdapter pages = payments(a);
		// Page 0 holds what is still to collect and page 1 what was collected.
		assertTrue(pages.getItem(0) instanceof PaymentWaitFrag && pages.getItem(1) instanceof PaymentOKFrag);
		for (Fragment f : new Fragment[] { pages.getItem(0), pages.getItem(1) }) {
			// the same tender: one half pending, one received, each 1000 capital and 20 interest
			shows((PullToRefreshListView) f.getView().findViewById(R.id.list), name, "1000.00", "到期收益：20.00");
		}
	}

	@Test
	public void recordsShowTheReasonOfAnyOtherCode() throws Exception {
		User u = TestApp.signIn();
		// signed in elsewhere: the list answers 4, which the screen shows as text (it used to end the app)
		TestApp.server().login(u);
		// setup() runs create through resume, and the records request goes out during it.
		Robolectric.buildActivity(TransactionRecordsActivity.class).setup();
		TestApp.waitForToast("您的账号已在其他设备登录");
	}

	@Test
	public void anExpiredLoginAsksForANewOne() throws Exception {
		User u = TestApp.signIn();
		// The token the app stored stays in its preferences but is no longer accepted by the
		// server.
		TestApp.server().expireToken(u);
		TransactionRecordsActivity a = Robolectric.buildActivity(TransactionRecordsActivity.class).setup().get();
		TestApp.waitForToast("登录失效，请重新登录");
		// After the toast the screen starts the login activity.
		assertEquals(LoginAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsThatGetNoReplyStayAsTheyWere() throws Exception {
		Money.user(0);
		TransactionRecordsActivity a = Robolectric.buildActivity(TransactionRecordsActivity.class).setup().get();
		// The first load finishes while online, so only the three picks below meet the offline
		// server.
		TestApp.settle();
		TestApp.offline();
		try {
			pick(a, R.id.rel_transaction_records, R.id.all_records_list);
			pick(a, R.id.rel_recharge_record, R.id.recharge_record_list);
			pick(a, R.id.rel_withdrawals_record, R.id.rel_withdrawals_list);
			// A single toast is awaited for the three failed requests.
			TestApp.waitForToast("网络请求失败，请稍后再试");
			TestApp.settle();
		} finally {
			// server() is called in finally, so it runs even when a wait above throws.
			TestApp.server();
		}
		// TestApp counts crashes, and a list that mishandled a failed request would raise that
		// count.
		assertEquals(0, TestApp.crashes());
	}

	@Test
	public void paymentRecordsLeftBeforeTheyArriveShowNothing() throws Exception {
		User u = Money.user(0);
		Money.tender(u, 2000, true);
		StubServer s = TestApp.server();
		ActivityController<TransactionRecordsActivity> c = Robolectric.buildActivity(TransactionRecordsActivity.class).setup();
		TestApp.settle();
		synchronized (s) { // the stand-in answers the pages once the screen is gone
			// payments waits only for the page views to exist, not for their data, so their
			// requests are still unanswered while the lock is held and destroy runs.
			payments(c.get());
			c.pause().stop().destroy();
		}
		// Once the lock is released the late replies arrive for fragments whose activity is
		// destroyed.
		TestApp.settle();
		assertEquals(0, TestApp.crashes());
	}

	@Test
	public void aPageOfCollectionsNotThereYetIsAskedForAgain() throws Exception {
		User u = Money.user(0);
		for (int i = 0; i < 10; i++) {
			// Each tender made with true has a collected part, so all ten appear on the collected
			// page.
			Money.tender(u, 100, true);
		}
		TransactionRecordsActivity a = Robolectric.buildActivity(TransactionRecordsActivity.class).setup().get();
		FragmentPagerAdapter pages = payments(a);
		((ViewPager) a.findViewById(R.id.id_vp)).setCurrentItem(1);
		final PullToRefreshListView list = pages.getItem(1).getView().findViewById(R.id.list);
		// Ten rows fill the first page, so the next pull asks for a second page that does not yet
		// exist.
		waitUntil(() -> rows(list).getCount() == 10);
		TestApp.pull(list, true);
		TestApp.waitForToast("没有过往记录"); // no second page yet
		TestApp.settle();
		// The eleventh tender makes the second page exist, so the same pull that failed now
		// returns one more row.
		Money.tender(u, 100, true);
		TestApp.pull(list, true);
		waitUntil(() -> rows(list).getCount() == 11);
	}

	@Test
	public void aRecordsPageNotThereYetIsAskedForAgain() throws Exception {
		User u = Money.user(0);
		for (int i = 0; i < 10; i++) {
			recharged(u);
		}
		TransactionRecordsActivity a = Robolectric.buildActivity(TransactionRecordsActivity.class).setup().get();
		TestApp.settle();
		final PullToRefreshListView list = pick(a, R.id.rel_recharge_record, R.id.recharge_record_list);
		waitUntil(() -> rows(list).getCount() == 10);
		// Clearing the toasts of the first load keeps an earlier toast from satisfying the wait
		// below.
		ShadowToast.reset();
		TestApp.pull(list, true);
		TestApp.waitForToast("没有过往记录"); // no second page yet
		TestApp.settle();
		// One more recharge gives the second page its single entry.
		recharged(u);
		TestApp.pull(list, true);
		waitUntil(() -> rows(list).getCount() == 11);
	}

	@Test
	public void j33MyInvestmentsListPageAfterPage() throws Exception {
		User u = Money.user(0);
		String name = null;
		// Tender i invests 100*(i+1) and collects half only when i is even. The loop ends on the
		// twelfth tender, so name is that newest one.
		for (int i = 0; i < 12; i++) {
			name = Money.tender(u, 100 * (i + 1), i % 2 == 0).product.name;
		}
		InvestmentRecordActivity a = Robolectric.buildActivity(InvestmentRecordActivity.class).setup().get();
		final PullToRefreshListView list = a.findViewById(R.id.invitation_list);
		// newest first: 1200 invested, nothing collected yet; 1100, half collected (50%)
		shows(list, name, "1224.00", "0.0%", "561.00", "50.0%");
		// nothing collected yet: the bar has no width
		assertEquals(0, rows(list).getView(0, null, list).findViewById(R.id.img_scar).getLayoutParams().width);
		waitUntil(() -> rows(list).getCount() == 10);
		TestApp.pull(list, true);
		// Twelve tenders make a first page of ten and a second page of two.
		waitUntil(() -> rows(list).getCount() == 12);
		// These are the two oldest: 204.00 is 200 plus 4 with nothing collected, and 51.00 is half
		// of 100 plus 2.
		shows(list, "204.00", "51.00");
		TestApp.pull(list, true);
		TestApp.waitForToast("没有过往记录"); // no third page yet
		TestApp.settle();
		for (int i = 0; i < 9; i++) {
			Money.tender(u, 100, false);
		}
		TestApp.pull(list, true);
		// 12 + 9 = 21 tenders, so the third page holds one, giving 13 rows.
		waitUntil(() -> rows(list).getCount() == 13);
	}

	@Test
	public void j34InvitationRecordsListTheUsersWhoGaveThisUserAsInviter() throws Exception {
		User u = TestApp.signIn();
		// other is invited by b, not by u, so it must stay off u's list.
		User b = TestApp.newUser("abc123"), c = TestApp.newUser("abc123"), other = TestApp.newUser("abc123");
		b.inviter = u;
		c.inviter = u;
		other.inviter = b;
		InvtingRecordAct a = Robolectric.buildActivity(InvtingRecordAct.class).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.invitation_list);
		// Phones are shown in the masked form AppTool.replacephone produces, so the expected text
		// is built the same way.
		shows(list, AppTool.replacephone(b.phone), AppTool.replacephone(c.phone));
		assertFalse(rowsText(list).contains(AppTool.replacephone(other.phone)));
	}

	@Test
	public void invitationsPageNotThereYetIsAskedForAgain() throws Exception {
		User u = TestApp.signIn();
		for (int i = 0; i < 10; i++) {
			// Ten invitees fill the first page exactly.
			TestApp.newUser("abc123").inviter = u;
		}
		InvtingRecordAct a = Robolectric.buildActivity(InvtingRecordAct.class).setup().get();
		final PullToRefreshListView list = a.findViewById(R.id.invitation_list);
		waitUntil(() -> rows(list).getCount() == 10);
		TestApp.pull(list, true);
		TestApp.waitForToast("没有过往记录"); // no second page yet
		TestApp.settle();
		// The eleventh invitee makes the second page exist for the next pull.
		TestApp.newUser("abc123").inviter = u;
		TestApp.pull(list, true);
		waitUntil(() -> rows(list).getCount() == 11);
	}
}
