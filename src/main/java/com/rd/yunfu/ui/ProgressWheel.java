/*
 * Draws a full rim circle, then a bar arc starting at 12 o'clock and sweeping mProgress degrees
 * clockwise over it, and text centred in the middle. The setters store colours, angle and text and
 * call invalidate, and onDraw reads them. Stroke width is 4dp and text size is 12dp.
 */
package com.rd.yunfu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度: 底环(rim) + 进度弧(bar, 从 12 点顺时针, 0~360 度) + 中间文字
 */
public class ProgressWheel extends View {

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();

	/** 底环和进度弧的线宽 */
	private final float mStrokeWidth;
	/** 进度的角度 0~360 */
	private float mProgress = 0;
	private String mText = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// On a density of 2 this is an 8px stroke.
		mStrokeWidth = 4 * density;
		mBarPaint.setColor(Color.parseColor("#FF9900"));
		mRimPaint.setColor(Color.parseColor("#E5E5E5"));
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(12 * density);

		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(mStrokeWidth);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(mStrokeWidth);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 整环显示, 中间显示 text (如 售完 / 过期) */
	public void setProgress(String text) {
		setProgress(360, text);
	}

	/** degrees 为进度的角度 0~360 */
	public void setProgress(double degrees, String text) {
		// The angle is not clamped; it goes straight to drawArc as the sweep.
		mProgress = (float) degrees;
		mText = text;
		invalidate();
	}

	public void setRimColor(int color) {
		mRimPaint.setColor(color);
		invalidate();
	}

	public void setBarColor(int color) {
		mBarPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// Half the stroke is taken off the radius so the stroke stays inside the view; 100x100
		// with a 4px stroke gives radius 48 and bounds from 2 to 98.
		float radius = Math.min(width, height) / 2f - mStrokeWidth / 2f;
		mBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		// drawArc measures angles from 3 o'clock, so -90 starts at 12 o'clock.
		canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);

		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Shifting the baseline by the mean of ascent and descent centres the text vertically;
		// ascent -11 and descent 3 put the baseline at cy + 4.
		canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
	}
}
