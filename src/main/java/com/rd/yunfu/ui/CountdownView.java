/*
 * Shows a ticking countdown as a horizontal row of day, hour, minute and second numbers, each
 * followed by a unit label, all built in code by createView. One of the setBaseTime methods loads
 * the day, hour, minute and second fields and paints them. start() then makes updateRunning queue
 * a delayed message. Each handled message takes one second off, borrowing from the next larger
 * field, then repaints and queues the next message. When every field reaches zero, the handler
 * stops the countdown and notifies the listener.
 */
package com.rd.yunfu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.util.ScaleUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 倒计时view LinearLayout
 */
public class CountdownView extends LinearLayout {

	private TextView mSecondsTv, mMinuteTv, mHourTv, mDayTv;// 秒，分，时，天的显示控件
	private TextView hourUnit, dayUnit, minuteUnit, secondsUnit;// 天，时，分，秒的显示单位控件
	/**
	 * mStarted is what the caller asked for; mRunning is whether a tick chain is actually queued,
	 * and updateRunning keeps the two in step.
	 */
	private boolean mStarted = false;
	private boolean mRunning;
	private boolean mShowDay = false;
	private OnCountDownTimeEndListener listener;// 结束监听接口
	private long mTime;
	private int mSeconds;
	private int mMinute;
	private int mHour;
	private int mDay;
	private static final int INVALID_ORDER = -1;
	private static final int CHANGE_SECONDS = 1;
	private static final int CHANGE_MINUTE = 2;
	private static final int CHANGE_HOUR = 3;
	private static final int CHANGE_DAY = 4;
	private static final int TICK_WHAT = 0;
	/**
	 * Largest unit changed by the last tick; updateText refreshes that unit and every smaller one.
	 */
	private int order = INVALID_ORDER;// 时间变化的顺序
	/**
	 * Created without a Looper argument, so its messages are handled on the thread that constructs
	 * the view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after stop() is dropped here and queues no successor, which
			// ends the chain.
			if (mRunning) {
				// Borrowing runs like an odometer going backwards: 1 h 0 min 0 s becomes 0 h 59
				// min 59 s with order CHANGE_HOUR, so the hour, minute and second texts are all
				// rewritten.
				if (mSeconds > 0) {
					mSeconds--;
					order = CHANGE_SECONDS;
				} else if (mMinute > 0) {
					mMinute--;
					mSeconds = 59;
					order = CHANGE_MINUTE;
				} else if (mHour > 0) {
					mHour--;
					mMinute = 59;
					mSeconds = 59;
					order = CHANGE_HOUR;
				} else if (mDay > 0) {
					mDay--;
					mHour = 23;
					mMinute = 59;
					mSeconds = 59;
					order = CHANGE_DAY;
				} else {
					order = INVALID_ORDER;
				}
				updateText(order);
				// At the end the countdown stops itself, so isRunning() returns false and a later
				// start() queues ticks again.
				if (order == INVALID_ORDER) {
					stop();
					if (listener != null) {
						listener.countDownTimeEnd();
					}
				} else {
					// Each tick queues one successor, so there is a single chain of messages while
					// running; the one-second delay counts from when the tick is handled.
					sendMessageDelayed(Message.obtain(this, TICK_WHAT), 1000);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Both shorter constructors delegate here, so createView runs once per instance whichever
	 * constructor is used.
	 */
	@SuppressLint("NewApi")
	public CountdownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.createView();

	}

	public CountdownView(Context context) {
		this(context, null);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * View创建
	 */
	private void createView() {
		// Scaling is initialised before the ScaleUtils.scale calls that size every child below.
		ScaleUtils.scaleInit(this.getContext(), 800, 480, 240);
		// Children are then added in a fixed order: day, day unit, hour, hour unit, minute, minute
		// unit, second, second unit.
		this.removeAllViews();
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setPadding(0, 0, 0, 0);
		// 创建天数显示（固定宽度24IP，高度24IP）
		mDayTv = new TextView(getContext());
		mDayTv.setTextColor(Color.parseColor("#FFFFFF"));
		mDayTv.setBackgroundResource(R.drawable.countdown_view_bg);
		mDayTv.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(
				ScaleUtils.scale(24), ScaleUtils.scale(24));
		this.addView(mDayTv, dayParams);
		// 创建天数单位显示（距离左边4IP）
		dayUnit = new TextView(getContext());
		dayUnit.setTextColor(Color.parseColor("#666666"));
		dayUnit.setText(R.string.day_unit);
		LinearLayout.LayoutParams dayUnitParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dayUnitParams.leftMargin = ScaleUtils.scale(4);
		this.addView(dayUnit, dayUnitParams);
		// 创建小时显示
		mHourTv = new TextView(getContext());
		mHourTv.setTextColor(Color.parseColor("#FFFFFF"));
		mHourTv.setBackgroundResource(R.drawable.countdown_view_bg);
		mHourTv.setGravity(Gravity.CENTER);
		// Unlike the other number boxes, the hour box wraps its width, so it widens for hour
		// counts such as 100 that setBaseTime3 can produce.
		LinearLayout.LayoutParams hourParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, ScaleUtils.scale(24));
		this.addView(mHourTv, hourParams);
		// 创建小时单位显示
		hourUnit = new TextView(getContext());
		hourUnit.setTextColor(Color.parseColor("#666666"));
		hourUnit.setText(R.string.hour_unit);
		LinearLayout.LayoutParams hourUnitParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		hourUnitParams.leftMargin = ScaleUtils.scale(4);
		this.addView(hourUnit, hourUnitParams);
		// 创建分钟显示容器
		mMinuteTv = new TextView(getContext());
		mMinuteTv.setTextColor(Color.parseColor("#FFFFFF"));
		mMinuteTv.setBackgroundResource(R.drawable.countdown_view_bg);
		mMinuteTv.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams minuteParams = new LinearLayout.LayoutParams(
				ScaleUtils.scale(24), ScaleUtils.scale(24));
		// Minute and second boxes get a wider gap before them than the unit labels do; the hour
		// box gets no gap.
		minuteParams.leftMargin = ScaleUtils.scale(8);
		this.addView(mMinuteTv, minuteParams);
		// 创建分钟单位显示
		minuteUnit = new TextView(getContext());
		minuteUnit.setTextColor(Color.parseColor("#666666"));
		minuteUnit.setText(R.string.minute_unit);
		LinearLayout.LayoutParams minuteUnitParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		minuteUnitParams.leftMargin = ScaleUtils.scale(4);
		this.addView(minuteUnit, minuteUnitParams);
		// 创建秒显示（宽度24IP,高度24IP）
		mSecondsTv = new TextView(getContext());
		mSecondsTv.setTextColor(Color.parseColor("#FFFFFF"));
		mSecondsTv.setGravity(Gravity.CENTER);
		mSecondsTv.setBackgroundResource(R.drawable.countdown_view_bg);
		LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(
				ScaleUtils.scale(24), ScaleUtils.scale(24));
		secondParams.leftMargin = ScaleUtils.scale(8);
		this.addView(mSecondsTv, secondParams);
		// 创建秒单位显示
		secondsUnit = new TextView(getContext());
		secondsUnit.setTextColor(Color.parseColor("#666666"));
		secondsUnit.setText(R.string.seconds_unit);
		LinearLayout.LayoutParams secondUnitParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		secondUnitParams.leftMargin = ScaleUtils.scale(4);
		this.addView(secondsUnit, secondUnitParams);
	}

	/**
	 * 设置小时,分，秒 单位的显示于否
	 * 
	 * @param isShow
	 */
	public void showUnitView(boolean isShow) {
		// The day unit is not touched here; setBaseTime3 is what hides it.
		hourUnit.setVisibility(!isShow ? View.GONE : View.VISIBLE);
		minuteUnit.setVisibility(!isShow ? View.GONE : View.VISIBLE);
		secondsUnit.setVisibility(!isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * 设置单位的文本颜色
	 * 
	 * @param color
	 */
	public void setUnitTextColor(int color) {
		dayUnit.setTextColor(color);
		hourUnit.setTextColor(color);
		minuteUnit.setTextColor(color);
		secondsUnit.setTextColor(color);
	}

	/**
	 * Showing re-applies the drawable used in createView; hiding clears the backgrounds of all
	 * four number boxes and leaves the unit labels as they are.
	 */
	public void showTimeBackGround(boolean isShow) {
		if (isShow) {
			mDayTv.setBackgroundResource(R.drawable.countdown_view_bg);
			mHourTv.setBackgroundResource(R.drawable.countdown_view_bg);
			mMinuteTv.setBackgroundResource(R.drawable.countdown_view_bg);
			mSecondsTv.setBackgroundResource(R.drawable.countdown_view_bg);
		} else {
			mDayTv.setBackgroundDrawable(null);
			mHourTv.setBackgroundDrawable(null);
			mMinuteTv.setBackgroundDrawable(null);
			mSecondsTv.setBackgroundDrawable(null);
		}
	}

	/**
	 * start count down
	 */
	public void start() {
		mStarted = true;
		updateRunning();
	}

	/**
	 * stop count down
	 */
	public void stop() {
		mStarted = false;
		updateRunning();
	}

	/**
	 * is count down is running
	 * 
	 * @return true :running; false:stop
	 */
	public boolean isRunning() {
		// Reports the requested state, which turns false by itself once the countdown reaches
		// zero.
		return mStarted;
	}

	/**
	 * set count down base time (hour, minute and second of the given time)
	 * 
	 * @param time
	 */
	public void setBaseTime(long time) {
		// Only the hour, minute and second of the timestamp, read in the default time zone, are
		// used; the day field keeps its earlier value, 0 on a new view.
		this.mTime = time;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		mSeconds = c.get(Calendar.SECOND);
		// CHANGE_HOUR repaints the hour, minute and second boxes but not the day box.
		updateText(CHANGE_HOUR);
	}

	/**
	 * 起始时间已yyyyMMddHHmmss的时间形式传入
	 * 
	 * @param time
	 *            yyyyMMddHHmmss
	 */
	public void setBaseTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// Parses in the default time zone, so only the HHmmss part reaches the fields through
		// setBaseTime(long); on a parse error the stack trace is printed and the fields keep their
		// old values.
		try {
			long millis = sdf.parse(time).getTime();
			setBaseTime(millis);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 倒计时是多少时间以秒为单位，如一天就是24 * 3600 s
	 * 
	 * @param ss
	 *            多少秒
	 */
	public void setBaseTime2(long ss) {
		mShowDay = true;
		int mi = 60;
		int hh = mi * 60;
		int dd = hh * 24;

		// Example: ss = 90061 gives 1 day, 1 hour, 1 minute, 1 second.
		mDay = (int) (ss / dd);
		mHour = (int) ((ss - mDay * dd) / hh);
		mMinute = (int) ((ss - mDay * dd - mHour * hh) / mi);
		mSeconds = (int) (ss - mDay * dd - mHour * hh - mMinute * mi);
		// CHANGE_DAY repaints all four boxes, including the day count.
		updateText(CHANGE_DAY);
	}

	/**
	 * 倒计时是多少时间以秒为单位，如一天就不会是多少s 一天
	 * 
	 * @param ss
	 *            多少秒
	 */
	public void setBaseTime3(long ss) {
		mShowDay = false;
		int mi = 60;
		int hh = mi * 60;

		// The day box and its unit stay hidden afterwards; setBaseTime2 does not show them again.
		mDayTv.setVisibility(View.GONE);
		dayUnit.setVisibility(View.GONE);

		// A value of -1 stops the tick handler from ever borrowing a day, since it only borrows
		// while the day is above zero.
		mDay = -1;
		// All time goes into hours with no 24-hour cap, so ss = 90061 gives 25 h 1 min 1 s.
		mHour = (int) (ss / hh);
		mMinute = (int) ((ss - mHour * hh) / mi);
		mSeconds = (int) (ss - mHour * hh - mMinute * mi);
		updateText(CHANGE_HOUR);
	}

	/**
	 * update count down time
	 */
	private void updateRunning() {
		// Acts only on a change of state, so calling start() twice queues one tick chain, not two,
		// and a second stop() does nothing.
		boolean running = mStarted;
		if (running != mRunning) {
			if (running) {
				mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT),
						1000);
			} else {
				// Dropping queued ticks means a later start() begins with a fresh one-second wait
				// rather than reusing a pending tick.
				mHandler.removeMessages(TICK_WHAT);
			}
			mRunning = running;
		}
	}

	/**
	 * update count down display
	 * 
	 * @param order
	 */
	private void updateText(int order) {
		// Cases fall through without break, so a change in a larger unit also rewrites every
		// smaller one; INVALID_ORDER matches nothing and leaves the texts unchanged.
		switch (order) {
		case CHANGE_DAY:
			mDayTv.setText(String.valueOf(mDay));
		case CHANGE_HOUR:
			mHourTv.setText(String.valueOf(mHour));
		case CHANGE_MINUTE:
			mMinuteTv.setText(String.valueOf(mMinute));
		case CHANGE_SECONDS:
			mSecondsTv.setText(String.valueOf(mSeconds));
			break;
		default:
			break;
		}
	}

	/** 倒计时结束监听 */
	public void setOnCountDownListener(OnCountDownTimeEndListener l) {
		// Only one listener is kept; a new call replaces the old one, and null turns off the end
		// notice.
		this.listener = l;
	}

	/**
	 * countdown time end listener
	 */
	public interface OnCountDownTimeEndListener {
		/**
		 * countdown time end
		 */
		public void countDownTimeEnd();
	}
}
