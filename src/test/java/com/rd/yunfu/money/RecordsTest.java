package com.rd.yunfu.money;

import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.InvestmentRecordActivity;
import com.rd.yunfu.app.InvtingRecordAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.TransactionRecordsActivity;
import com.rd.yunfu.fragment.PaymentOKFrag;
import com.rd.yunfu.fragment.PaymentWaitFrag;
import com.rd.yunfu.stub.LogEntry;
import com.rd.yunfu.stub.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The record lists: transaction records with collections, my investments, invitations. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	private static void log(User u, String type, double money, String remark, String tradeNo, String status) {
		LogEntry e = new LogEntry();
		e.type = type;
		e.money = money;
		e.balance = u.available;
		e.addTime = System.currentTimeMillis();
		e.remark = remark;
		e.tradeNo = tradeNo;
		e.status = status;
		u.logs.add(e);
	}

	/** Waits until the list's rows show every piece. */
	private static void shows(final PullToRefreshListView list, final String... pieces) throws Exception {
		waitUntil(() -> {
			String rows = Money.rows(list);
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
		a.findViewById(R.id.recordtop).performClick();
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
		return a.findViewById(list);
	}

	@Test
	public void j32EachRecordTypeListsTheUsersEntries() throws Exception {
		User u = Money.user(300);
		Money.tender(u, 2000, true);
		log(u, "recharge", 2500, "充值", "T2026001", "充值成功");
		log(u, "tender", 2000, "投资宝可贷2期", null, null);
		log(u, "cash", 200, "提现", null, "提现成功");
		TransactionRecordsActivity a = Robolectric.buildActivity(TransactionRecordsActivity.class).setup().get();
		shows(a.findViewById(R.id.invest_record_list), "宝可贷2期", "2000.00", "到期收益:40.0");
		shows(pick(a, R.id.rel_recharge_record, R.id.recharge_record_list), "T2026001快捷充值", "2500.00", "充值成功");
		shows(pick(a, R.id.rel_withdrawals_record, R.id.rel_withdrawals_list), "招商银行", "200.00", "提现成功");
		shows(pick(a, R.id.rel_transaction_records, R.id.all_records_list), "充值", "投资宝可贷2期", "提现", "余额：300.00");
		pick(a, R.id.rel_payment_records, R.id.rel_payment_records);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.id_vp)).getAdapter();
		assertTrue(pages.getItem(0) instanceof PaymentWaitFrag && pages.getItem(1) instanceof PaymentOKFrag);
		// the pager makes its pages once it is shown and laid out
		waitUntil(() -> pages.getItem(1).getView() != null);
		for (Fragment f : new Fragment[] { pages.getItem(0), pages.getItem(1) }) {
			// the same tender: one half pending, one received, each 1000 capital and 20 interest
			shows((PullToRefreshListView) f.getView().findViewById(R.id.list), "宝可贷2期", "1000.00", "到期收益：20.00");
		}
	}

	@Test
	public void recordsShowTheReasonOfAnyOtherCode() throws Exception {
		User u = TestApp.signIn();
		// signed in elsewhere: the list answers 4, which the screen shows as text (it used to end the app)
		TestApp.server().login(u);
		Robolectric.buildActivity(TransactionRecordsActivity.class).setup();
		waitUntil(() -> "您的账号已在其他设备登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j33MyInvestmentsListPageAfterPage() throws Exception {
		User u = Money.user(0);
		for (int i = 0; i < 12; i++) {
			Money.tender(u, 100 * (i + 1), i % 2 == 0);
		}
		InvestmentRecordActivity a = Robolectric.buildActivity(InvestmentRecordActivity.class).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.invitation_list);
		// newest first: 1200 invested, nothing collected yet; 1100, half collected (50%)
		shows(list, "宝可贷2期", "1224.00", "0.0%", "561.00", "50.0%");
		waitUntil(() -> Money.adapter(list).getCount() == 10);
		Money.pullUp(list);
		waitUntil(() -> Money.adapter(list).getCount() == 12);
		shows(list, "204.00", "51.00");
	}

	@Test
	public void j34InvitationRecordsListTheUsersWhoGaveThisUserAsInviter() throws Exception {
		User u = TestApp.signIn();
		User b = TestApp.newUser("abc123"), c = TestApp.newUser("abc123"), other = TestApp.newUser("abc123");
		b.inviter = u;
		c.inviter = u;
		other.inviter = b;
		InvtingRecordAct a = Robolectric.buildActivity(InvtingRecordAct.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.invitation_list);
		String masked = b.phone.substring(0, 3) + "****";
		shows(list, masked + b.phone.substring(7), masked + c.phone.substring(7));
		assertTrue(!Money.rows(list).contains(other.phone.substring(7)));
	}
}
