/*
 * Signs in a named user, opens the Finance tab of MainAct, and taps each of its six entries in
 * turn. The three arrays are index-aligned: entry, expected screen and expected extra. The first
 * three entries carry STYLE and the rest carry WEB_TYPE.
 */
package com.rd.yunfu.invest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.BespeakAct;
import com.rd.yunfu.app.InvestAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: each entry of the Finance tab opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class J18FinanceTabTest {

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		TestApp.signInNamed("张三"); // the booking entry checks the real name
		MainAct m = TestApp.startMain().get();
		m.findViewById(R.id.main_tab1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int[] entries = { R.id.firmly_income_tv, R.id.net_finance_tv, R.id.trust_tv, R.id.bespeak_tv, R.id.credit_appy_tv,
				R.id.insurance_tv };
		Class<?>[] screens = { InvestAct.class, InvestAct.class, InvestAct.class, BespeakAct.class, WebViewActivity.class,
				WebViewActivity.class };
		// Booking expects 0, which is also the read default, so it passes when no extra is sent.
		int[] extras = { 1, 2, 3, 0, 18, 19 };
		for (int i = 0; i < entries.length; i++) {
			m.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only its own
			// tap.
			Intent next = shadowOf(m).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Indexes 0 to 2 are the product categories, read as STYLE; the others are read as
			// WEB_TYPE.
			assertEquals(extras[i], next.getIntExtra(i < 3 ? "STYLE" : "WEB_TYPE", 0));
		}
	}
}
