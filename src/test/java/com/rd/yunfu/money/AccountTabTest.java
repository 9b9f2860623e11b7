/*
 * Checks the Account tab of MainAct and the My assets screen it opens. accountTab() starts MainAct
 * and switches tabs, keeping the controller so tests can pause and resume it to make the tab
 * reload. gate() taps a money button and returns the prompt that blocked it. Each step of j27
 * fills in one more user field to pass the next gate. The other tests check a failed bank query
 * and the asset figures worked out from two tenders.
 */
package com.rd.yunfu.money;

import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.BandBankAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.MyAssetsAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.RechangeActivity;
import com.rd.yunfu.app.WithdrawActivity;
import com.rd.yunfu.stub.Reply;
import com.rd.yunfu.stub.MoneyModule;
import com.rd.yunfu.stub.StubServer;
import com.rd.yunfu.stub.User;
import com.rd.yunfu.tools.AppTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** The Account tab (WorthFrag) and My assets. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

	/**
	 * The controller is kept so tests can pause and resume the activity after changing the user.
	 */
	private ActivityController<MainAct> main;

	/** MainAct as the launcher starts it, switched to the Account tab. */
	private MainAct accountTab() throws Exception {
		main = TestApp.startMain();
		main.get().findViewById(R.id.main_tab2).performClick();
		return main.get();
	}

	/** Taps the button and answers the gate's prompt (closing it), or "" when no prompt opened. */
	private static String gate(MainAct a, int button) {
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog identical to the earlier one means nothing opened; a dialog without the prompt
		// text is not a gate.
		if (d == before || d.findViewById(R.id.tx_logintx) == null) {
			return "";
		}
		// The text is still readable after the dialog is dismissed.
		d.dismiss();
		return ((TextView) d.findViewById(R.id.tx_logintx)).getText().toString();
	}

	@Test
	public void j27FiguresAndNameShowAndTheGatesOpenInTheirOrder() throws Exception {
		final User u = TestApp.signIn();
		final MainAct a = accountTab();
		waitUntil(() -> text(a, R.id.nike).equals(AppTool.replacephone(u.phone)));
		// With no real name, the first gate reached is the real-name prompt.
		assertEquals(a.getString(R.string.no_realname), gate(a, R.id.bt_rechange));

		u.realName = "王小明";
		u.realNameStatus = 1;
		main.pause().resume();
		waitUntil(() -> text(a, R.id.nike).equals("王小明"));
		assertEquals(a.getString(R.string.no_bandcard), gate(a, R.id.bt_withdrawal));

		u.bankName = "招商银行";
		u.bankAccountNo = Money.CARD;
		main.pause().resume();
		// The card-number hint is hidden once a card is bound.
		waitUntil(() -> a.findViewById(R.id.banknumTV).getVisibility() == View.GONE);
		assertEquals(a.getString(R.string.no_paypwd), gate(a, R.id.bt_rechange));

		u.payPassword = "135790";
		u.available = 88.5;
		main.pause().resume();
		waitUntil(() -> text(a, R.id.tx_crash).equals("88.50"));
		assertEquals("88.50", text(a, R.id.tx_total));
		// An empty answer means no gate stopped the tap, so the recharge screen must start.
		assertEquals("", gate(a, R.id.bt_rechange));
		TestApp.next(a, RechangeActivity.class);
		assertEquals("", gate(a, R.id.bt_withdrawal));
		TestApp.next(a, WithdrawActivity.class);
	}

	@Test
	public void theBankCardEntryOpensWhenTheBankRequestFails() throws Exception {
		TestApp.signInNamed("王小明");
		StubServer server = TestApp.server();
		// The bank query route is replaced with an error reply for this test only.
		server.route("/app/account/myBank.html", true, r -> Reply.error("银行卡查询失败"));
		MainAct a;
		try {
			a = accountTab();
			TestApp.waitForToast("银行卡查询失败");
		} finally {
			// Registering the money module again restores its routes, even if the wait failed.
			server.module(MoneyModule.class).register(server);
		}
		a.findViewById(R.id.rel_bankcard).performClick();
		Intent bank = shadowOf(a).getNextStartedActivity();
		assertEquals(BandBankAct.class.getName(), bank.getComponent().getClassName());
		// After a failed query, the card entry opens in its unbound mode, 0.
		assertEquals(0, bank.getIntExtra("ISBANDED_BANK", -1));
	}

	@Test
	public void j28MyAssetsShowsTheFiguresTheTabPasses() throws Exception {
		User u = Money.user(1000);
		u.frozen = 50;
		Money.tender(u, 2000, true);
		// Moving the receipt back one day makes this tender's 10 interest count as yesterday's.
		Money.tender(u, 1000, true).plan.get(0).receivedTime -= 24 * 3600 * 1000L;
		final MainAct a = accountTab();
		waitUntil(() -> text(a, R.id.tx_crash).equals("1000.00"));
		assertEquals("10.00", text(a, R.id.tx_yeasterday_income));
		a.findViewById(R.id.lin_top).performClick();
		MyAssetsAct assets = TestApp.next(a, MyAssetsAct.class);
		// total = available + frozen + pending capital and interest; the collected halves brought 20 interest
		// today and 10 yesterday
		int[] ids = { R.id.tx_balance, R.id.tx_canuse, R.id.tx_frozen, R.id.tx_todayincom, R.id.tx_addupincom,
				R.id.tx_inbidmoney, R.id.tx_addupinvest };
		// Pending amounts are 1000 capital + 20 interest for the 2000 tender and 500 + 10 for the
		// 1000 tender, 1530 in all. 1000 + 50 + 1530 = 2580. Invested capital still pending is
		// 1000 + 500 = 1500, and the total invested is 3000.
		String[] figures = { "2580.00", "1000.00", "50.00", "20.00", "30.00", "1500.00", "3000.00" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(figures[i], text(assets, ids[i]));
		}
	}
}
