/*
 * Bottom popup picker built from the pw_options layout with two WheelViews; setPicker fills them
 * through ListWheelAdapter, and the submit button reports both wheel positions to the listener.
 * Both buttons dismiss the popup, and submit reports only when a listener is set. Call setPicker
 * before setSelectOptions, because a WheelView clamps its position to the items its adapter holds.
 */
package com.rd.yunfu.pickerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rd.yunfu.app.R;

import java.util.List;

/**
 * 从底部弹出的选项选择器: 一列, 或两列(第二列可随第一列联动); 确定时把各列选中的位置交给监听
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

	private final WheelView wv_option1;
	private final WheelView wv_option2;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPopupWindow(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Transparent background; together with setOutsideTouchable and setFocusable, touching
		// outside the popup dismisses it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setFocusable(true);
		setAnimationStyle(R.style.timepopwindow_anim_style);

		View rootView = LayoutInflater.from(context).inflate(R.layout.pw_options, null);
		rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		View optionspicker = rootView.findViewById(R.id.optionspicker);
		wv_option1 = (WheelView) optionspicker.findViewById(R.id.options1);
		wv_option2 = (WheelView) optionspicker.findViewById(R.id.options2);
		setContentView(rootView);
	}

	/** 一列 */
	public void setPicker(List<String> optionsItems) {
		wv_option1.setAdapter(new ListWheelAdapter(optionsItems));
		// The hidden second wheel keeps whatever position it had, and that value is still passed
		// as option2 on submit.
		wv_option2.setVisibility(View.GONE);
	}

	/** 两列: options2Items.get(i) 是第一列第 i 项的第二列; linkage 时第二列随第一列切换 */
	public void setPicker(List<String> options1Items, final List<List<String>> options2Items, boolean linkage) {
		wv_option1.setAdapter(new ListWheelAdapter(options1Items));
		// The second list is chosen by the first wheel's current position, so options2Items must
		// have an entry at that index, and at index 0 even when options1Items is empty.
		wv_option2.setAdapter(new ListWheelAdapter(options2Items.get(wv_option1.getCurrentItem())));
		if (linkage) {
			wv_option1.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Switching the first column swaps in its matching list and moves the second
					// wheel back to the top.
					wv_option2.setAdapter(new ListWheelAdapter(options2Items.get(newValue)));
					wv_option2.setCurrentItem(0);
				}
			});
		}
	}

	public void setSelectOptions(int option1) {
		wv_option1.setCurrentItem(option1);
	}

	public void setSelectOptions(int option1, int option2) {
		// With linkage, moving the first wheel fires the listener and resets the second wheel to
		// 0, so option1 must be set before option2 or option2 is lost.
		wv_option1.setCurrentItem(option1);
		wv_option2.setCurrentItem(option2);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit && optionsSelectListener != null) {
			// 第三列(options3)在这两种用法中都不显示, 总是 0
			optionsSelectListener.onOptionsSelect(wv_option1.getCurrentItem(), wv_option2.getCurrentItem(), 0);
		}
		dismiss();
	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	/** 字符串列表的滚轮适配器 */
	private static class ListWheelAdapter implements WheelAdapter {
		private final List<String> items;

		ListWheelAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public String getItem(int index) {
			return items.get(index);
		}

		@Override
		public int getMaximumLength() {
			// WheelView 按各项文字的实际宽度测量, 不用这个值
			return -1;
		}
	}
}
