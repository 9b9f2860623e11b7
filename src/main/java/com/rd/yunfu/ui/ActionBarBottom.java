/*
 * Bottom strip of the action bar: a centered horizontal LinearLayout whose content is rebuilt from
 * a menu id, either as an invest view with a title, a countdown and a calculator icon, or as a
 * single booking button. Clicks on those items are reported by id to one MenuItemClickListener.
 * The title and countdown fields are set only by addInvestView, so the enable, title and countdown
 * methods do nothing until that menu has been loaded.
 */
package com.rd.yunfu.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.yunfu.app.R;

public class ActionBarBottom extends RelativeLayout {
	private static final int INVALID_ID = -1;
	/**
	 * Id of the menu currently built; 0 means none yet, so the first positive id always triggers a
	 * build.
	 */
	private int curMenu = 0;
	private MenuItemClickListener mListener;
	private LinearLayout mMenuLayout;
	private TextView mBottomTitle;
	private CountdownView countdownView;

	public ActionBarBottom(Context context) {
		this(context, null);
	}

	public ActionBarBottom(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionBarBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(false);
		mMenuLayout = new LinearLayout(getContext());
		mMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mMenuLayout, lp);

	}

	/**
	 * Shared by the title and the calculator icon, it forwards the clicked view's own id, so the
	 * listener tells them apart by their layout ids.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			if (null != mListener) {
				mListener.onMenuItemClicked(view.getId());
			}
		}
	};

	public void loadOptionsMenu(int menuId) {
		// Reloading the same id only redraws and keeps the existing children and any running
		// countdown; ids of zero or less are ignored.
		if (menuId == curMenu) {
			invalidate();
		} else if(menuId > 0)
		{
			curMenu = menuId;
			mDisplayCnt = 0;
			// Old items are removed before building, and an id with no case below leaves the strip
			// empty.
			if (null != mMenuLayout)
				mMenuLayout.removeAllViews();

			switch (menuId) {
			case ActionBar.Menu.INCOME_DETAIL:	
				addInvestView(R.string.bar_now_invest);
				break;
			case ActionBar.Menu.XT_DETAIL:
				addBooking();
				break;
			case ActionBar.Menu.XIAO_WEI_DAI:
				addBooking();
				break;
			default:
				break;
			}

		}
	}

	private int mDisplayCnt;

	private void addTextViewItem(int colorId, final int stringId,
			final int actionId) {
		TextView textView = new TextView(getContext());
		if (mDisplayCnt < 5) {
			textView.setText(stringId);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(getResources().getColor(colorId));
			android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			mMenuLayout.addView(textView, lp);
			textView.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if (null != mListener) {
						mListener.onMenuItemClicked(actionId);
					}
				}
			});
		}
		mDisplayCnt++;
	}

	/**
	 * The button's id is set to action_booking, so the listener receives that id on click; its
	 * height is the fixed bar height rather than wrap_content.
	 */
	private void addBooking() {
		Button btn = new Button(getContext());
		btn.setBackgroundDrawable(null);
		btn.setBackgroundColor(getContext().getResources().getColor(
				R.color.app_button_color));
		btn.setText(R.string.bar_now_booking);
		btn.setGravity(Gravity.CENTER);
		btn.setId(R.id.action_booking);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_1));
		btn.setTextColor(getContext().getResources().getColor(
				R.color.font_color_2));
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.onMenuItemClicked(v.getId());
				}
			}
		});
		int barHeight = (int) getContext().getResources().getDimension(
				R.dimen.action_bar_height);
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, barHeight);
		mMenuLayout.addView(btn, lp);
	}

	public void addInvestView(int sID) {
		// Inflates the detail layout without a parent and keeps references to its title and
		// countdown, replacing any from an earlier build. The countdown draws its units in white,
		// shows no time background, and reports its end to countdownEndListener.
		View v = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.bar_project_detail, null);
		mBottomTitle = (TextView) v.findViewById(R.id.bottom_bar_title);
		mBottomTitle.setText(sID);
		mBottomTitle.setOnClickListener(clickListener);
		countdownView = (CountdownView) v
				.findViewById(R.id.bottom_bar_count_time);
		countdownView.setUnitTextColor(Color.parseColor("#FFFFFF"));
		countdownView.showTimeBackGround(false);
		countdownView.setOnCountDownListener(countdownEndListener);
		ImageView iv = (ImageView) v.findViewById(R.id.calculator_id);
		iv.setOnClickListener(clickListener);
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mMenuLayout.addView(v, lp);
	}

	/**
	 * When the countdown finishes, it re-enables the title and restores a fixed invest label,
	 * whatever text the title had before.
	 */
	private CountdownView.OnCountDownTimeEndListener countdownEndListener = new CountdownView.OnCountDownTimeEndListener() {

		@Override
		public void countDownTimeEnd() {
			if (mBottomTitle != null) {
				mBottomTitle.setEnabled(true);
				mBottomTitle.setText("立即投资");
			}
		}
	};

	public void setBottomTitledEnable(boolean enable, String inString) {
		if (mBottomTitle != null) {
			mBottomTitle.setEnabled(enable);
			mBottomTitle.setText(inString);
		}
	}

	/**
	 * Blanks the title text while the countdown runs in its place; the title comes back through
	 * countdownEndListener when the time set by setBaseTime2 runs out. If there is no countdown
	 * view, only the enable flag and the blank text take effect.
	 */
	public void setBottomTitledEnable(boolean enable, long seconds) {
		if (mBottomTitle != null) {
			mBottomTitle.setEnabled(enable);
			mBottomTitle.setText("");
			if(countdownView != null){
				countdownView.setVisibility(View.VISIBLE);
				countdownView.setBaseTime2(seconds);
				countdownView.start();
			}
		}
	}
	
	public void stopCountTime(){
		if(countdownView != null){
			countdownView.stop();
		}
	}

	public void setMenuItemClickListener(MenuItemClickListener l) {
		mListener = l;
	}

	public void setBottomTitle(String title) {
		if (mBottomTitle != null) {
			mBottomTitle.setText(title);
		}
	}

}
