package com.rd.yunfu.money;

import android.app.Dialog;
import android.widget.EditText;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.R;
import com.rd.yunfu.stub.Tender;
import com.rd.yunfu.stub.User;

import org.robolectric.shadows.ShadowDialog;

/** What the money tests share: a user ready to move money, investments, the pay dialog. */
final class Money {
	static final String CARD = "6225880212345678";

	private Money() {
	}

	/** A signed-in, real-named user with a trading password, a bound card and money. */
	static User user(double available) throws Exception {
		User u = TestApp.signInNamed("王小明");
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
			p.tender = t;
			p.capital = money / 2;
			p.interest = money / 100;
			p.time = t.addTime + i * 30L * 24 * 3600 * 1000;
			p.receivedTime = collected && i == 1 ? t.addTime : 0;
			t.plan.add(p);
		}
		u.tenders.add(t);
		return t;
	}

	/** Types the trading password into the open pay dialog and confirms. */
	static void pay(String password) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_pasword)).setText(password);
		d.findViewById(R.id.bt_sure).performClick();
	}
}
