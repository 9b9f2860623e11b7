/*
 * Tests recharge and withdrawal. Each uses a ready user from Money.user. submit() types an amount
 * and taps submit, Money.pay answers the password dialog, and result() reads the message on the
 * result screen. The balance is then checked on the server's User. The refusal tests cover the
 * limits checked on the screen, errors from the server, a login from elsewhere and an expired
 * login.
 */
package com.rd.yunfu.money;

import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.RechangeActivity;
import com.rd.yunfu.app.RechangeRsultActivity;
import com.rd.yunfu.app.WithdrawActivity;
import com.rd.yunfu.stub.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Recharge (RechangeActivity) and withdrawal (WithdrawActivity), with their result screen. */
@RunWith(RobolectricTestRunner.class)
public class RechargeWithdrawTest {

	/** Types the amount and taps submit; the pay dialog opens unless the amount is refused. */
	private static void submit(Activity a, int amountField, String amount) {
		TestApp.fill(a, amountField, amount);
		a.findViewById(R.id.bt_submit).performClick();
	}

	/**
	 * This waits for the result screen opened from the given screen and reads its message.
	 */
	private static String result(Activity from) throws Exception {
		return text(TestApp.next(from, RechangeRsultActivity.class), R.id.tx_reslut);
	}

	@Test
	public void j29RechargeRaisesTheBalanceAndTheResultSaysSo() throws Exception {
		User u = Money.user(20);
		RechangeActivity a = Robolectric.buildActivity(RechangeActivity.class).setup().get();
		submit(a, R.id.edit_rechange, "100.5");
		Money.pay(u.payPassword);
		// The message repeats the amount as it was typed, "100.5".
		assertEquals("成功充值100.5元", result(a));
		// 20 + 100.5 = 120.5.
		assertEquals(120.5, u.available, 0.001);
		assertEquals("recharge", u.logs.get(0).type);
	}

	@Test
	public void rechargeRefusesNoAmountTooSmallAnAmountAndAWrongPassword() throws Exception {
		User u = Money.user(20);
		RechangeActivity a = Robolectric.buildActivity(RechangeActivity.class).setup().get();
		submit(a, R.id.edit_rechange, "");
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		// 0.09 is just under the 0.1 minimum and is refused before any password is asked.
		submit(a, R.id.edit_rechange, "0.09");
		assertEquals("充值金额不能小于0.1元", ShadowToast.getTextOfLatestToast());
		// 0.1 passes the screen's check, so the pay dialog opens and the wrong password is refused
		// there.
		submit(a, R.id.edit_rechange, "0.1");
		Money.pay("246801");
		TestApp.waitForToast("交易密码错误");
		// A refused password leaves the balance untouched.
		assertEquals(20, u.available, 0);
	}

	@Test
	public void j30WithdrawalLowersTheBalanceToTheBoundCard() throws Exception {
		User u = Money.user(500);
		final WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
		// The card is shown by its last four digits.
		waitUntil(() -> text(a, R.id.tx_bankcardnum).equals("尾号5678"));
		assertEquals("招商银行", text(a, R.id.tx_bank));
		submit(a, R.id.edit_wirhdraw, "200");
		Money.pay(u.payPassword);
		assertEquals("成功提现200元", result(a));
		// 500 - 200 = 300.
		assertEquals(300, u.available, 0.001);
	}

	@Test
	public void withdrawalRefusesMoreThanAvailableAndShowsTheReasonOfAnyOtherCode() throws Exception {
		User u = Money.user(500);
		WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
		// The message asks for more than 2, so exactly 2 is refused.
		submit(a, R.id.edit_wirhdraw, "2");
		assertEquals("提现金额需大于2元", ShadowToast.getTextOfLatestToast());
		// 500.01 passes the screen and is refused only by the server, one cent over the balance.
		submit(a, R.id.edit_wirhdraw, "500.01");
		Money.pay(u.payPassword);
		TestApp.waitForToast("可提现余额不足");
		assertEquals(500, u.available, 0);
		// signed in elsewhere: toCash answers 4, which the screen shows as text (it used to end the app)
		TestApp.server().login(u);
		Robolectric.buildActivity(WithdrawActivity.class).setup();
		TestApp.waitForToast("您的账号已在其他设备登录");
	}

	@Test
	public void anExpiredLoginOnWithdrawalAsksForANewOne() throws Exception {
		User u = Money.user(500);
		// The token is expired before the screen opens, so its first request meets the expired
		// login.
		TestApp.server().expireToken(u);
		WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
		TestApp.waitForToast("登录失效，请重新登录");
		// The screen sends the user to the login screen.
		assertEquals(LoginAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
