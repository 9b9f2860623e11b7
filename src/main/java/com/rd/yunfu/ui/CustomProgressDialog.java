/*
 * A loading dialog that is built only through createDialog, which applies the dialog theme and
 * inflates the layout. setMessage then looks up the text view in that layout and returns the
 * dialog so calls can be chained.
 */
package com.rd.yunfu.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.rd.yunfu.app.R;

/**
 * 加载中对话框：一个图标加一行提示文字。
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.loading_dialog);
		return dialog;
	}

	public CustomProgressDialog setMessage(String msg) {
		// The lookup works only after setContentView; if the view is not found, the message is
		// dropped without error.
		TextView tv = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tv != null) {
			tv.setText(msg);
		}
		return this;
	}
}
