/*
 * Robolectric tests of the two booking flows and the list of bookings: a trust booked from
 * TrustDetailAct through BookingAct, a cash loan applied for in BespeakAct, and BookRecordActivity
 * showing both kinds on two tabs. openBooking and bookTrust drive the screens from the trust's
 * detail, applyLoan fills the loan form, and post writes bookings straight to the server paths
 * with the user's oauth_token. Tests sign in with a name first, since the trust form is sent with
 * the user's name and an empty name is refused.
 */
package com.rd.yunfu.invest;

import static com.rd.yunfu.TestApp.rowsText;
import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.BespeakAct;
import com.rd.yunfu.app.BookRecordActivity;
import com.rd.yunfu.app.BookingAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.TrustDetailAct;
import com.rd.yunfu.stub.Product;
import com.rd.yunfu.stub.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J24 booking a trust, J25 applying for a cash loan, J26 my bookings listing both. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * Taken from products().list(3) at index 1; its id, uuid, name and financing are what the
	 * screens and rows are checked against.
	 */
	private final Product trust = TestApp.server().products().list(3).get(1);

	/** From the trust's detail: 立即预约, then 确认预约 with the name and phone filled in. */
	private BookingAct bookTrust() throws Exception {
		BookingAct b = openBooking();
		b.findViewById(R.id.reset_complete).performClick();
		return b;
	}

	/** From the trust's detail: 立即预约. */
	private BookingAct openBooking() throws Exception {
		// STYLE 3 with the trust's ID and UUID opens its detail; waiting for the financing tag and
		// the type content makes sure the detail has loaded before action_booking is tapped.
		final TrustDetailAct d = Robolectric.buildActivity(TrustDetailAct.class,
				new Intent().putExtra("ID", trust.id).putExtra("STYLE", 3).putExtra("UUID", trust.uuid)).setup().get();
		waitUntil(() -> text(d.findViewById(R.id.detail_tag_value_3)).contains(trust.financing)
				&& text(d.findViewById(R.id.id_vp)).contains(trust.trustTypeContent));
		d.findViewById(R.id.action_booking).performClick();
		return TestApp.next(d, BookingAct.class);
	}

	/** 现金贷 with the first borrower type picked, or none; amount, period and description typed. */
	private BespeakAct applyLoan(boolean pickType) {
		BespeakAct a = Robolectric.buildActivity(BespeakAct.class).setup().get();
		if (pickType) {
			a.findViewById(R.id.jk_type_et).performClick();
			// The type picker opens as a popup window; tapping its btnSubmit takes the first
			// choice, which j25 expects to be 个体工商户.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.btnSubmit).performClick();
		}
		TestApp.fill(a, R.id.jk_money_et, "50000", R.id.jk_limit_et, "6个月", R.id.jk_ind_et, "进货周转");
		a.findViewById(R.id.action_booking).performClick();
		return a;
	}

	@Test
	public void j24TrustBookingIsRecorded() throws Exception {
		TestApp.signInNamed("张三");
		final BookingAct b = bookTrust();
		// The screen finishing is the sign that the booking reply came back.
		waitUntil(() -> b.isFinishing());
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j24BookingLostOnTheNetworkKeepsTheScreenOpen() throws Exception {
		TestApp.signInNamed("张三");
		BookingAct b = openBooking();
		TestApp.offline();
		try {
			b.findViewById(R.id.reset_complete).performClick();
			TestApp.waitForToast("网络请求失败，请稍后再试");
			// settle runs before isFinishing is read, so a close that came late would still fail
			// the test.
			TestApp.settle();
			assertFalse(b.isFinishing());
		} finally {
			TestApp.server();
		}
	}

	@Test
	public void j25LoanApplicationWithTheTypePickedIsRecorded() throws Exception {
		TestApp.signInNamed("张三");
		final BespeakAct a = applyLoan(true);
		assertEquals("个体工商户", text(a.findViewById(R.id.jk_type_et)).trim());
		waitUntil(() -> a.isFinishing());
		assertEquals("预约贷款成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j26MyBookingsListsBothKinds() throws Exception {
		User u = TestApp.signInNamed("张三");
		// booked through the stand-in's paths as the two booking screens post them (J24, J25 go through the screens)
		post(u, "/app/trust/doTrustApply.html", "id=" + trust.id + "&apply_user_name=张三&apply_user_phone=" + u.phone);
		post(u, "/app/extra/doBespeak.html", "name=张三&phone=" + u.phone
				+ "&borrow_use=个体工商户&description=进货周转&limit_time=6个月&money=50000");
		final BookRecordActivity r = Robolectric.buildActivity(BookRecordActivity.class).setup().get();
		// Tab 0 lists loans and tab 1 trusts; the wait needs both because each tab loads on its
		// own.
		waitUntil(() -> rowsText(list(r, 0)).contains("个体工商户") && rowsText(list(r, 1)).contains(trust.name));
		// The trailing newline pins the whole amount: 50000 shown with two decimals as 50000.00元
		// at the end of a line.
		assertTrue(rowsText(list(r, 0)).contains("50000.00元\n"));
		assertTrue(rowsText(list(r, 1)).contains(trust.financing));
	}

	@Test
	public void j26LeavingMyBookingsBeforeTheRepliesCrashesNothing() throws Exception {
		TestApp.signInNamed("张三");
		synchronized (TestApp.server()) { // the stand-in answers nothing until the screen is gone
			final ActivityController<BookRecordActivity> c = Robolectric.buildActivity(BookRecordActivity.class).setup();
			waitUntil(() -> list(c.get(), 0) != null && list(c.get(), 1) != null);
			// The activity is destroyed while the server is still held, so replies can only arrive
			// after the screen is gone; settle then lets them land and the crash count must stay
			// 0.
			c.pause().stop().destroy();
		}
		TestApp.settle();
		assertEquals(0, TestApp.crashes());
	}

	/**
	 * Sends the form with oauth_token first and requires res_code 1 in the JSON reply, so a
	 * refused booking fails the test here rather than later in the list.
	 */
	private static void post(User u, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server().url(path)).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("oauth_token=" + TestApp.server().session(u).oauthToken + "&" + form)
				.getBytes(StandardCharsets.UTF_8));
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"res_code\":1"));
	}

	private static PullToRefreshListView list(BookRecordActivity r, int tab) {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so each
		// tab is found by that tag; getView is null until the fragment's view exists.
		return (PullToRefreshListView) r.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.id_vp + ":" + tab).getView().findViewById(R.id.list);
	}

	@Test
	public void missingFieldsAreRefused() throws Exception {
		TestApp.signInNamed("张三");
		BespeakAct a = applyLoan(false);
		// Without a borrower type the form is refused with a toast and the screen stays open.
		assertEquals("请填写全信息！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Signing in again with an empty name leaves the trust form's name empty, which is refused
		// too.
		TestApp.signInNamed("");
		BookingAct b = bookTrust();
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(b.isFinishing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bookingButtonTextKeepsItsSizeOnADenseScreen() {
		BespeakAct a = Robolectric.buildActivity(BespeakAct.class).setup().get();
		// font_size_1 in pixels at xhdpi; the button's text size must equal it within half a
		// pixel.
		float px = a.getResources().getDimension(R.dimen.font_size_1); // 16sp
		assertEquals(px, ((TextView) a.findViewById(R.id.action_booking)).getTextSize(), 0.5f);
	}
}
