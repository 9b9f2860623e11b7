package com.rd.yunfu.account;

import android.app.Activity;
import android.widget.TextView;

/** Typing into and tapping the views of a screen, for the login, register and password tests. */
final class PasswordForms {
	private PasswordForms() {
	}

	/** Types the texts into the views, in pairs: id, text, id, text, ... */
	static void fill(Activity a, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
