/*
 * Draws the ImageView's normal content only inside the largest circle that fits the padded content
 * area, centred in that area.
 */
package com.rd.yunfu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像): 图片只在内切圆内显示
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The path is rebuilt on every draw so size or padding changes apply; a 200x100 content
		// area gives radius 50 centred at (paddingLeft + 100, paddingTop + 50).
		mClipPath.reset();
		mClipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, Path.Direction.CW);
		// save and restore limit the clip to this draw pass.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
