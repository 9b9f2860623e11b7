/*
 * Builds a filter panel from a layout, attaches it hidden to a caller's container and reports the
 * chosen filters to a listener. The constructor inflates the panel, finds its two buttons and four
 * radio groups, and checks each group's default choice. show and hide animate the panel and record
 * whether it was last shown. Reset restores the defaults; confirm reads the tag of each group's
 * checked button, parses it as an integer and passes the four numbers to the listener in the order
 * state, limit, income, style.
 */
package com.rd.yunfu.control;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.rd.yunfu.app.R;
import com.rd.yunfu.ui.DuoRadioGroup;
import com.rd.yunfu.util.AnimFactory;

/**
 * 筛选的控件
 */
public class SelectionControl {

	/** 当前窗口是否显示 */
	private boolean mIsShow = false;

	private Button mResetBtn;

	private Button mConfirmBtn;

	private DuoRadioGroup mLimitGroup;

	private DuoRadioGroup mIncomeGroup;

	private RadioGroup mStateGroup;

	private RadioGroup mStyleGroup;

	private ViewGroup mRootView;

	private ViewGroup contentView;

	private Activity activity;

	public SelectionControl(Activity activity, ViewGroup contentView) {
		this.activity = activity;
		this.contentView = contentView;
		initView();
	}

	public void setOnSelectedListener(OnSelectedListener l) {
		this.selectedListener = l;
	}

	private void initView() {
		// Inflated without a parent, then added to contentView right below; it starts GONE so
		// nothing appears until show() is called.
		mRootView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.selection, null);
		mRootView.setVisibility(View.GONE);

		contentView.addView(mRootView);

		mResetBtn = (Button) mRootView.findViewById(R.id.reset_btn);
		mResetBtn.setOnClickListener(listener);

		mConfirmBtn = (Button) mRootView.findViewById(R.id.confirm_btn);
		mConfirmBtn.setOnClickListener(listener);

		mStateGroup = (RadioGroup) mRootView.findViewById(R.id.state_group);
		mStyleGroup = (RadioGroup) mRootView.findViewById(R.id.style_group);

		mLimitGroup = (DuoRadioGroup) mRootView.findViewById(R.id.limit_group);
		mIncomeGroup = (DuoRadioGroup) mRootView.findViewById(R.id.income_group);

		// Every group must have a checked button before confirmSelection runs, because it looks up
		// the checked button's view by id; this call gives each group one at construction.
		resetSelection();
	}

	public void show() {
		AnimFactory.animateIn(mRootView);
		// isShow reports whichever of show or hide was called last.
		mIsShow = true;
	}

	/**
	 * 是否当前窗口正在显示
	 */
	public boolean isShow() {
		return this.mIsShow;
	}

	public void hide() {
		AnimFactory.animateOut(mRootView);
		mIsShow = false;
	}

	private OnSelectedListener selectedListener;

	// 恢复默认选择
	private void resetSelection() {
		mStateGroup.check(R.id.state_all_id);
		mLimitGroup.check(R.id.limit_infinite_id);
		mIncomeGroup.check(R.id.income_all_id);
		mStyleGroup.check(R.id.style_all_id);
	}

	/**
	 * Each checked button's tag must be a String holding a decimal integer, for example "0";
	 * Integer.valueOf throws NumberFormatException otherwise, and the boxed results are unboxed
	 * into the listener's int parameters.
	 */
	private void confirmSelection() {

		int stateId = mStateGroup.getCheckedRadioButtonId();
		int limitId = mLimitGroup.getCheckedRadioButtonId();
		int incomeId = mIncomeGroup.getCheckedRadioButtonId();
		int styleId = mStyleGroup.getCheckedRadioButtonId();

		String stateValue = (String) mStateGroup.findViewById(stateId).getTag();
		String limitValue = (String) mLimitGroup.findViewById(limitId).getTag();
		String incomeValue = (String) mIncomeGroup.findViewById(incomeId).getTag();
		String styleValue = (String) mStyleGroup.findViewById(styleId).getTag();

		// With no listener set, confirming reads and parses the selection but reports it nowhere.
		if (selectedListener != null) {
			selectedListener.onResult(Integer.valueOf(stateValue), Integer.valueOf(limitValue), Integer.valueOf(incomeValue),
					Integer.valueOf(styleValue));
		}
	}

	/**
	 * One click handler is shared by the reset and confirm buttons and chooses its action by the
	 * clicked view's id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reset_btn:
				resetSelection();
				break;
			case R.id.confirm_btn:
				confirmSelection();
			default:
				break;
			}

		}
	};

	/**
	 * Receives the four parsed tag values, one per radio group.
	 */
	public interface OnSelectedListener {
		void onResult(int state, int limit, int income, int style);
	}
}
