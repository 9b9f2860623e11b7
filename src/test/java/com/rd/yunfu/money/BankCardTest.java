/*
 * Tests the bank card binding screen, BandBankAct. Each test picks a bank from the list, a place
 * from the popup, and types the card and phone. submitWithCode waits for the SMS code dialog, then
 * types the code the server last sent, or a copy with its first digit changed. A wrong code must
 * bind nothing, and the right one shows the masked card. A second test checks that submit becomes
 * enabled only after the place is picked.
 */
package com.rd.yunfu.money;

import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.BandBankAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.WebViewActivity;
import com.rd.yunfu.stub.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bank card screen (BandBankAct): binding a card with the SMS code, then the bound card. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	/** Taps submit, types the code into the SMS code dialog that opens once the stand-in has sent it, and waits for the reply. */
	private static void submitWithCode(BandBankAct a, User u, boolean right) throws Exception {
		// The current dialog is remembered so the wait can tell a new one apart.
		final Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.bank_submit).performClick();
		// The dialog must be new, showing and the one with the confirm button.
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		String code = TestApp.server().lastCode(u.phone);
		((EditText) d.findViewById(R.id.edit_pasword)).setText(right ? code : (code.charAt(0) + 1) % 10 + code.substring(1));
		d.findViewById(R.id.confirm).performClick();
		TestApp.settle(); // a refusal shows nothing
	}

	@Test
	public void j31BindsTheCardPickedFromTheListsWithTheSmsCodeAndShowsIt() throws Exception {
		final User u = TestApp.signInNamed("王小明");
		final BandBankAct a = Robolectric.buildActivity(BandBankAct.class).setup().get();
		waitUntil(() -> text(a, R.id.bank_name).equals("王小明"));
		// the terms
		TextView license = (TextView) a.findViewById(R.id.license_tv);
		((Spanned) license.getText()).getSpans(0, license.length(), ClickableSpan.class)[0].onClick(license);
		// The first link in the terms text opens the web screen with type 3.
		assertEquals(3, TestApp.next(a, WebViewActivity.class).getIntent().getIntExtra("WEB_TYPE", 0));

		a.findViewById(R.id.add_bank_layout).performClick();
		a.findViewById(R.id.banks_open_layout).performClick();
		ListView banks = (ListView) a.findViewById(R.id.banks);
		View row = banks.getAdapter().getView(5, null, banks);
		// The sixth row reads with its daily limit, followed by a newline.
		assertEquals("招商银行(1万/日)\n", text(row));
		banks.performItemClick(row, 5, 5);
		assertEquals("招商银行", text(a, R.id.bank_open));
		a.findViewById(R.id.position_layout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnSubmit).performClick();
		assertFalse(text(a, R.id.bank_position).isEmpty());
		TestApp.fill(a, R.id.bank_number, Money.CARD, R.id.bank_mobile, u.phone);

		submitWithCode(a, u, false);
		// A wrong code binds nothing and leaves the binding form showing.
		assertNull(u.bankAccountNo);
		assertEquals(View.VISIBLE, a.findViewById(R.id.banding_bank_bank).getVisibility());

		submitWithCode(a, u, true);
		// Only the card's last four digits are shown in the bound view.
		waitUntil(() -> text(a, R.id.b_banded_bank_no).equals("**** **** **** 5678"));
		assertEquals("绑定银行卡成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("招商银行", text(a, R.id.b_banded_bank_name));
		assertEquals(Money.CARD, u.bankAccountNo);
	}

	@Test
	public void submitOpensWhenThePlaceIsPickedLast() throws Exception {
		User u = TestApp.signInNamed("王小明");
		final BandBankAct a = Robolectric.buildActivity(BandBankAct.class).setup().get();
		waitUntil(() -> text(a, R.id.bank_name).equals("王小明"));
		a.findViewById(R.id.add_bank_layout).performClick();
		a.findViewById(R.id.banks_open_layout).performClick();
		ListView banks = (ListView) a.findViewById(R.id.banks);
		banks.performItemClick(banks.getAdapter().getView(5, null, banks), 5, 5);
		TestApp.fill(a, R.id.bank_number, Money.CARD, R.id.bank_mobile, u.phone);
		// With every field but the place filled, submit stays disabled.
		assertFalse(a.findViewById(R.id.bank_submit).isEnabled());
		a.findViewById(R.id.position_layout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnSubmit).performClick();
		// Picking the place last is enough to enable submit.
		assertTrue(a.findViewById(R.id.bank_submit).isEnabled());
	}
}
