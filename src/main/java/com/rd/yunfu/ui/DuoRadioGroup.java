/*
 * Makes RadioButtons nested at any depth inside this LinearLayout mutually exclusive. Each added
 * child is searched recursively, and every RadioButton found gets the one shared listener. When a
 * button becomes checked, the listener unchecks the previously recorded id and records the new
 * one, which check and getCheckedRadioButtonId rely on. Buttons are found again by id, so each
 * needs a distinct id.
 */
package com.rd.yunfu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以多行排列的单选组: 子布局(行)中的 RadioButton 互斥, 同时只有一个选中
 */
public class DuoRadioGroup extends LinearLayout {

	private int mCheckedId = View.NO_ID;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The uncheck issued below calls this listener again with false and returns here.
			if (!isChecked) {
				return;
			}
			// Checking the already recorded button again does not uncheck it.
			if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
				setCheckedStateForView(mCheckedId, false);
			}
			mCheckedId = buttonView.getId();
		}
	};

	public DuoRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Only the subtree present at add time is searched; buttons added later to an already
		// added row get no listener.
		watchRadioButtons(child);
	}

	/** 找出 view 之下所有的 RadioButton 并监听其选中状态 */
	private void watchRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(mChildListener);
			// Buttons checked in XML are recorded; if two are checked, the later one found
			// unchecks the earlier.
			if (button.isChecked()) {
				mChildListener.onCheckedChanged(button, true);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				watchRadioButtons(group.getChildAt(i));
			}
		}
	}

	/** 选中 id 对应的按钮; 回调会取消原来选中的按钮并记下 id */
	public void check(int id) {
		// An id that is not found, or that does not belong to a RadioButton, leaves everything
		// unchanged.
		setCheckedStateForView(id, true);
	}

	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		View view = findViewById(viewId);
		if (view instanceof RadioButton) {
			((RadioButton) view).setChecked(checked);
		}
	}
}
