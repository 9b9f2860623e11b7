/*
 * Drives the purchase of the first category-1 product through the real screens and checks the
 * results on the test server's own objects. open() signs in a fresh user, goes from the product
 * list to the detail, and taps the detail's bottom bar to reach BuyAct. pay() then enters the
 * amount, checks the confirm dialog and types the trading password. The tests read the User and
 * Product objects directly to check the balance, the amount left, the tender's plan and interest,
 * the logs and the messages. open() sets the static name_state flag, so it is cleared after every
 * test.
 */
package com.rd.yunfu.invest;

import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static com.rd.yunfu.TestApp.rows;
import static com.rd.yunfu.TestApp.rowsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.BuyAct;
import com.rd.yunfu.app.FirmlyDetailAct;
import com.rd.yunfu.app.InvestRecordAct;
import com.rd.yunfu.app.MyApplication;
import com.rd.yunfu.app.R;
import com.rd.yunfu.stub.Product;
import com.rd.yunfu.stub.Tender;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.tools.AppTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22 buying the first 稳健收益 product (and what is refused); J23 its investment records. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
	/**
	 * j22 compares this object before and after the buy, so it depends on the object reflecting
	 * the server's change to accountYes.
	 */
	private final Product product = TestApp.server().products().list(1).get(0);
	private final User user = TestApp.newUser("abc123");
	private FirmlyDetailAct detail;

	/** The buy screen, from the detail's 立即投资, for a real-named user with 20000 yuan and trading password 123456. */
	private BuyAct open() throws Exception {
		user.payPassword = "123456";
		user.available = 20000;
		MyApplication.name_state = 1; // as the Home page leaves it for a real-named user
		// The detail is kept in a field because j23 goes back to it for the investment records
		// entry.
		detail = DetailTest.openFirst(user);
		detail.findViewById(R.id.bottom_bar_title).performClick();
		final BuyAct b = TestApp.next(detail, BuyAct.class);
		// This waits until the form has loaded the user's balance, so pay() never types into a
		// form that is still loading.
		waitUntil(() -> text(b.findViewById(R.id.use_money_tv)).trim().equals("20000.00"));
		return b;
	}

	@After
	public void forgetRealName() {
		// name_state is static, so without this reset it would carry into later tests in the same
		// run.
		MyApplication.name_state = 0;
	}

	/** Types the amount, confirms and gives the trading password. */
	private static void pay(BuyAct b, String money, String pwd) {
		TestApp.fill(b, R.id.buy_money, money);
		b.findViewById(R.id.confirm_pay_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog repeats the typed amount after a yuan sign, so "1000" shows as "￥1000".
		assertEquals("￥" + money, text(d.findViewById(R.id.pay_money_tv)).trim());
		((EditText) d.findViewById(R.id.pay_pwd_trading)).setText(pwd);
		d.findViewById(R.id.bt_sure).performClick();
	}

	private static void waitForSuccess(BuyAct b) throws Exception {
		waitUntil(() -> b.findViewById(R.id.buy_success_id).getVisibility() == View.VISIBLE);
	}

	@Test
	public void j22InvestmentLowersBalanceAndWhatIsLeft() throws Exception {
		// The amount still open for investment is taken before the buy so the drop can be checked.
		double left = product.account - product.accountYes;
		final BuyAct b = open();
		pay(b, "1000", "123456");
		waitForSuccess(b);
		assertEquals(19000, user.available, 0);
		assertEquals(left - 1000, product.account - product.accountYes, 0);
		Tender t = user.tenders.get(0);
		int months = product.limit(); // paid monthly: 按月还息到期还本
		assertEquals(months, t.plan.size());
		// Interest is the monthly rate times the term. For example, apr 12 over 6 months gives
		// 1000 × 12 / 1200 × 6 = 60.
		assertEquals(1000 * product.apr / 1200 * months, t.interest, 0.01);
		assertEquals("tender", user.logs.get(0).type);
		assertEquals("投资成功", TestApp.server().messagesOf(user).get(0).title);
		// back to the form: the balance and what is left are asked again
		b.onBackPressed();
		waitUntil(() -> text(b.findViewById(R.id.use_money_tv)).trim().equals("19000.00"));
		// The form's amount-left field must match the server after the buy, with two decimals.
		assertEquals(String.format("%.2f", product.account - product.accountYes), text(b.findViewById(R.id.account_wait_tv)).trim());
		TestApp.settle(); // no reply to the form lands after the test
	}

	@Test
	public void wrongPasswordAndASmallAmountAreRefused() throws Exception {
		BuyAct b = open();
		pay(b, "1000", "654321");
		TestApp.settle(); // the refusal shows nothing
		// The toast that follows quotes lowestAccount, so the test relies on 99 being below it.
		TestApp.fill(b, R.id.buy_money, "99");
		b.findViewById(R.id.confirm_pay_btn).performClick();
		assertEquals(product.lowestAccount + "元起投！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, b.findViewById(R.id.buy_success_id).getVisibility());
		// Neither refused attempt moved money or created a tender.
		assertEquals(20000, user.available, 0);
		assertTrue(user.tenders.isEmpty());
	}

	@Test
	public void j23RecordsListTheTender() throws Exception {
		BuyAct b = open();
		pay(b, "500", "123456");
		waitForSuccess(b);
		detail.findViewById(R.id.invest_record_layout).performClick();
		InvestRecordAct r = TestApp.next(detail, InvestRecordAct.class);
		final PullToRefreshListView list = r.findViewById(R.id.list_view);
		waitUntil(() -> rows(list).getCount() > 0);
		String row = rowsText(list);
		// A row starts with the masked phone and a newline, and shows the amount with two
		// decimals.
		assertTrue(row, row.startsWith(AppTool.replacephone(user.phone) + "\n") && row.contains("500.00"));
	}
}
