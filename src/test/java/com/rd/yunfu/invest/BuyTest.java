package com.rd.yunfu.invest;

import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static com.rd.yunfu.invest.Screens.rows;
import static com.rd.yunfu.invest.Screens.rowsText;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22 buying the first 稳健收益 product (and what is refused); J23 its investment records. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
	private final Product product = TestApp.server().products().list(1).get(0);
	private final User user = TestApp.newUser("abc123");
	private FirmlyDetailAct detail;

	/** The buy screen, from the detail's 立即投资, for a real-named user with 20000 yuan and trading password 123456. */
	private BuyAct open() throws Exception {
		user.payPassword = "123456";
		user.available = 20000;
		MyApplication.name_state = 1;
		detail = DetailTest.openFirst(user);
		detail.findViewById(R.id.bottom_bar_title).performClick();
		final BuyAct b = Screens.next(detail, BuyAct.class);
		waitUntil(() -> text(b.findViewById(R.id.use_money_tv)).trim().equals("20000.00"));
		return b;
	}

	/** Types the amount, confirms, gives the trading password and waits for the reply. */
	private void pay(BuyAct b, String money, String pwd) throws Exception {
		((EditText) b.findViewById(R.id.buy_money)).setText(money);
		b.findViewById(R.id.confirm_pay_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("￥" + money, text(d.findViewById(R.id.pay_money_tv)).trim());
		((EditText) d.findViewById(R.id.pay_pwd_trading)).setText(pwd);
		d.findViewById(R.id.bt_sure).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j22InvestmentLowersBalanceAndWhatIsLeft() throws Exception {
		double left = product.account - product.accountYes;
		final BuyAct b = open();
		pay(b, "1000", "123456");
		assertEquals(View.VISIBLE, b.findViewById(R.id.buy_success_id).getVisibility());
		assertEquals(19000, user.available, 0);
		assertEquals(left - 1000, product.account - product.accountYes, 0);
		Tender t = user.tenders.get(0);
		assertEquals(3, t.plan.size()); // 3个月, 按月还息到期还本
		assertEquals(30, t.interest, 0);
		assertEquals("tender", user.logs.get(0).type);
		assertEquals("投资成功", TestApp.server().messagesOf(user).get(0).title);
		// back to the form: the balance and what is left are asked again
		b.onBackPressed();
		waitUntil(() -> text(b.findViewById(R.id.use_money_tv)).trim().equals("19000.00"));
		assertEquals(String.format("%.2f", product.account - product.accountYes), text(b.findViewById(R.id.account_wait_tv)).trim());
	}

	@Test
	public void wrongPasswordSmallAmountAndMoreThanTheBalanceAreRefused() throws Exception {
		BuyAct b = open();
		pay(b, "1000", "654321");
		pay(b, "30000", "123456");
		((EditText) b.findViewById(R.id.buy_money)).setText("99");
		b.findViewById(R.id.confirm_pay_btn).performClick();
		assertEquals(product.lowestAccount + "元起投！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, b.findViewById(R.id.buy_success_id).getVisibility());
		assertEquals(20000, user.available, 0);
		assertTrue(user.tenders.isEmpty());
	}

	@Test
	public void j23RecordsListTheTender() throws Exception {
		pay(open(), "500", "123456");
		detail.findViewById(R.id.invest_record_layout).performClick();
		InvestRecordAct r = Screens.next(detail, InvestRecordAct.class);
		final PullToRefreshListView list = (PullToRefreshListView) r.findViewById(R.id.list_view);
		waitUntil(() -> rows(list).getCount() > 0);
		String phone = user.phone, row = rowsText(list);
		assertTrue(row, row.startsWith(phone.substring(0, 3) + "****" + phone.substring(7) + "\n") && row.contains("500.00"));
	}
}
