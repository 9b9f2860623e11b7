/*
 * Renders HTML and replaces each link with a ClickableSpan that passes the link's URL to the
 * listener instead of opening it. The LinkMovementMethod set in the constructor is what makes the
 * spans respond to taps.
 */
package com.rd.yunfu.ui;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 显示 HTML 内容的 TextView, 点击其中的链接时回调 OnClickTextListener
 */
public class TextViewForHtml extends TextView {

	private OnClickTextListener mListener;

	public TextViewForHtml(Context context) {
		super(context);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setOnClickTextListner(OnClickTextListener listener) {
		mListener = listener;
	}

	/** 显示 html, 其中的链接改为回调监听 */
	public void loadContent(String html) {
		// The text is copied into an editable builder so its spans can be swapped.
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			final String url = span.getURL();
			// Start, end and flags are read before removal so the new span covers the same text in
			// the same way.
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			text.removeSpan(span);
			text.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// The listener is read at click time, so it can be set after loadContent.
					if (mListener != null) {
						mListener.onClick(url);
					}
				}
			}, start, end, flags);
		}
		setText(text);
	}
}
