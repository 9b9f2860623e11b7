/*
 * A quantity stepper with a minus button on the left, a plus button on the right and a centred
 * count between them that starts at "1". Each tap parses the shown text, moves it by one within 0
 * to Integer.MAX_VALUE and shows the new count. It then passes count times base (default 100) to
 * the result listener, if one is set. The displayed text is the only place the count is stored.
 */
package com.rd.yunfu.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.yunfu.app.R;

/**
 * specific quantity adjust view.
 *
 */
public class AdjustEditText extends RelativeLayout {

	/** MAX_VALUE        max values       */
	private static final int MAX_VALUE = Integer.MAX_VALUE;
	/** MIN_VALUE        min values       */
	private static final int MIN_VALUE = 0;
	/** mContext        context       */
	private Context mContext;
	/** plus       plus image        */
	private ImageView plus;
	/** minus        minus image       */
	private ImageView minus;
	/** TextView       current values     */
	private TextView values;

	/** base       base price count     */
	private int base = 100;

	/** listener        the listener       */
	private onClickResultListener resultListener;

	public AdjustEditText(Context context) {
		this(context, null);
	}

	public AdjustEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdjustEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// create() starts with removeAllViews, so calling it again rebuilds the children and
		// resets the count to "1".
		create();
	}
	
	
	
	/**
	 * create UI 
	 */
	void create(){
		removeAllViews();
		/** minus button */
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		minus = new ImageView(mContext);
		minus.setId(R.id.minus);
		minus.setImageResource(R.drawable.minus);
		minus.setOnClickListener(listener);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(minus, lp);

		/** plus button */
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		plus = new ImageView(mContext);
		plus.setId(R.id.plus);
		plus.setImageResource(R.drawable.plus);
		plus.setOnClickListener(listener);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(plus, lp);

		/** text view that show the values */
		values = new TextView(mContext);
		values.setBackgroundResource(R.drawable.adjust_edit_bg);
		values.setText("1");
		values.setGravity(Gravity.CENTER);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The count is placed between the two buttons by their ids and aligned to the plus
		// button's top and bottom. The ids must therefore be set on the buttons as done above.
		lp.addRule(LEFT_OF, R.id.plus);
		lp.addRule(RIGHT_OF, R.id.minus);
		lp.addRule(ALIGN_BOTTOM,R.id.plus);
		lp.addRule(ALIGN_TOP,R.id.plus);
		addView(values, lp);
	}

	/**
	 * minus the value 
	 */
	private synchronized void decreaseValues() {
		// At 0 nothing changes and the listener is not told. From "3" with base 100, the text
		// becomes "2" and the listener receives 200.
		String vs = values.getText().toString();
		try {
			int value = Integer.valueOf(vs);
			if (value > MIN_VALUE) {
				--value;
				values.setText(String.valueOf(value));
				if (resultListener != null) {
					resultListener.notifyResult(value * base);
				}
			}
		} catch (NumberFormatException e) {
			// Text that is not an integer leaves the count and the listener untouched; only the
			// stack trace is printed.
			e.printStackTrace();
		}
	}

	/**
	 * add the value 
	 */
	private synchronized void increaseValues() {
		// At Integer.MAX_VALUE nothing changes. From "1" with base 100, the text becomes "2" and
		// the listener receives 200.
		String vs = values.getText().toString();
		try {
			int value = Integer.valueOf(vs);
			if (value < MAX_VALUE) {
				++value;
				values.setText(String.valueOf(value));
				if (resultListener != null) {
					resultListener.notifyResult(value * base);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/** increase or decrease 's listener */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// One listener serves both buttons and tells them apart by the ids set in create().
			switch (v.getId()) {
			case R.id.minus:
				decreaseValues();
				break;
			case R.id.plus:
				increaseValues();
				break;
			default:
				break;
			}
		}
	};

	/** base price */
	public void setBase(int base) {
		// Affects only later notifications; the shown count is unchanged.
		this.base = base;
	}

	/**
	 * receives the adjusted value multiplied by the base
	 * 
	 */
	public interface onClickResultListener {
		void notifyResult(int value);
	}

	/**
	 * set listener
	 * 
	 * @param l
	 */
	public void setonClickResultListener(onClickResultListener l) {
		resultListener = l;
	}
}
