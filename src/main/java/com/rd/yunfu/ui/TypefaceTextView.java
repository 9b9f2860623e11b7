/*
 * Reads the typefaceName attribute and, when it is present, loads that font from assets; without
 * the attribute, or if loading fails, the default font stays.
 */
package com.rd.yunfu.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rd.yunfu.app.R;

/**
 * 使用 assets 中字体(typefaceName)的 TextView; 没有设置或找不到字体时用默认字体
 */
public class TypefaceTextView extends TextView {

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypeFaceTextView);
		String typefaceName = a.getString(R.styleable.TypeFaceTextView_typefaceName);
		// The TypedArray is released as soon as the string has been read.
		a.recycle();
		if (typefaceName != null) {
			try {
				setTypeface(Typeface.createFromAsset(context.getAssets(), typefaceName));
			} catch (RuntimeException e) {
				// 字体文件不存在, 保留默认字体
			}
		}
	}
}
