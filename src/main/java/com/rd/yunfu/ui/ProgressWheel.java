package com.rd.yunfu.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rd.yunfu.app.R;

/**
 * 圆环进度: 底环(rim) + 进度弧(bar, 从 12 点顺时针, 0~360 度) + 中间文字
 */
public class ProgressWheel extends View {

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mContourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();

	private float mBarWidth;
	private float mRimWidth;
	private float mContourSize;
	private float mRadius;
	private boolean mDrawOutCircle;
	private boolean mDrawRim;
	/** 进度的角度 0~360 */
	private float mProgress = 0;
	private String mText = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		mBarWidth = a.getDimension(R.styleable.ProgressWheel_barWidth, 4 * density);
		mRimWidth = a.getDimension(R.styleable.ProgressWheel_rimWidth, 4 * density);
		mContourSize = a.getDimension(R.styleable.ProgressWheel_contourSize, density);
		mRadius = a.getDimension(R.styleable.ProgressWheel_pw_radius, -1);
		mDrawOutCircle = a.getBoolean(R.styleable.ProgressWheel_draw_out_circle, false);
		mDrawRim = a.getBoolean(R.styleable.ProgressWheel_draw_rim, true);
		mBarPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, Color.parseColor("#FF9900")));
		mRimPaint.setColor(a.getColor(R.styleable.ProgressWheel_rimColor, Color.parseColor("#E5E5E5")));
		mCirclePaint.setColor(a.getColor(R.styleable.ProgressWheel_circleColor, Color.TRANSPARENT));
		mContourPaint.setColor(a.getColor(R.styleable.ProgressWheel_contourColor, Color.parseColor("#E5E5E5")));
		mTextPaint.setColor(a.getColor(R.styleable.ProgressWheel_textColor, Color.BLACK));
		mTextPaint.setTextSize(a.getDimension(R.styleable.ProgressWheel_textSize, 12 * density));
		String text = a.getString(R.styleable.ProgressWheel_text);
		if (text != null) {
			mText = text;
		}
		a.recycle();

		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(mBarWidth);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(mRimWidth);
		mContourPaint.setStyle(Paint.Style.STROKE);
		mContourPaint.setStrokeWidth(mContourSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 整环显示, 中间显示 text (如 售完 / 过期) */
	public void setProgress(String text) {
		setProgress(360, text);
	}

	/** degrees 为进度的角度 0~360 */
	public void setProgress(double degrees, String text) {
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
		float stroke = Math.max(mBarWidth, mRimWidth);
		float radius = Math.min(width, height) / 2f - stroke / 2f - (mDrawOutCircle ? mContourSize : 0);
		if (mRadius > 0 && mRadius < radius) {
			radius = mRadius;
		}
		mBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

		canvas.drawCircle(cx, cy, radius, mCirclePaint);
		if (mDrawOutCircle) {
			canvas.drawCircle(cx, cy, radius + stroke / 2f + mContourSize / 2f, mContourPaint);
		}
		if (mDrawRim) {
			canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		}
		canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);

		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
	}
}
