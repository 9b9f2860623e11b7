package com.rd.yunfu.money;

import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.R;
import com.rd.yunfu.stub.Tender;
import com.rd.yunfu.stub.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the money tests share: a user ready to move money, investments, list rows, the pay dialog, the next screen. */
final class Money {
	static final String CARD = "6225880212345678";

	private Money() {
	}

	/** A signed-in user who passed the real-name check, with a trading password, a bound card and money. */
	static User user(double available) throws Exception {
		User u = TestApp.signIn();
		u.realName = "王小明";
		u.cardId = "110101199001011234";
		u.realNameStatus = 1;
		u.payPassword = "135790";
		u.bankName = "招商银行";
		u.bankAccountNo = CARD;
		u.available = available;
		return u;
	}

	/** An investment in the store's full product 3, paid back in two halves; the first received when collected. */
	static Tender tender(User u, double money, boolean collected) {
		Tender t = new Tender();
		t.user = u;
		t.product = TestApp.server().products().byId(3);
		t.money = money;
		t.addTime = System.currentTimeMillis();
		for (int i = 1; i <= 2; i++) {
			Tender.Repayment p = new Tender.Repayment();
			p.period = i;
			p.capital = money / 2;
			p.interest = money / 100;
			p.time = t.addTime + i * 30L * 24 * 3600 * 1000;
			p.receivedTime = collected && i == 1 ? t.addTime : 0;
			t.plan.add(p);
		}
		u.tenders.add(t);
		return t;
	}

	/** The list's own adapter, without the pull-to-refresh header and footer. */
	static ListAdapter adapter(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of every row, as the adapter draws it. */
	static String rows(PullToRefreshListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = adapter(list);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			sb.append(TestApp.text(a.getView(i, null, list.getRefreshableView())));
		}
		return sb.toString();
	}

	/** Pulls the list up for more, as the finger would at its end. */
	static void pullUp(PullToRefreshListView list) {
		PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		l.onPullUpToRefresh(list);
	}

	/** Types the trading password into the open pay dialog and confirms. */
	static void pay(String password) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_pasword)).setText(password);
		d.findViewById(R.id.bt_sure).performClick();
	}

	/** Waits for the screen from starts next, checks its type and creates it the way the system would. */
	static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
