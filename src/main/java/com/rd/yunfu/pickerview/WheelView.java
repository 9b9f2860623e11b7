/*
 * Vertical wheel drawn from a WheelAdapter: the scroll state is a pixel offset, and the current
 * item is that offset rounded to the nearest row height. Drags change the offset directly through
 * the GestureDetector, while flings and snaps run through the Scroller and are stepped in
 * computeScroll. Every change goes through setScrollPosition, which clamps the offset and tells
 * the listeners when the item changes. When a gesture or fling ends, snapToItem animates to the
 * current item's exact offset.
 */
package com.rd.yunfu.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.rd.yunfu.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: 竖向滚动选择 WheelAdapter 中的一项, 中间一行为当前项, 松手后对齐到最近的一项
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int COLOR_CURRENT = Color.parseColor("#333333");
	private static final int COLOR_OTHER = Color.parseColor("#AAAAAA");

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	/** 滚动位置(像素), 当前项 = 四舍五入(mScrollY / mItemHeight) */
	private int mScrollY = 0;
	private final int mItemHeight;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 中间选中行的背景 */
	private final Drawable mCenterDrawable;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCenterDrawable = getResources().getDrawable(R.drawable.wheel_val);
		// Each row is twice the text size; at 18sp with scaledDensity 2 that is 36px of text in a
		// 72px row.
		mItemHeight = (int) (textSize * 2);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// A new press stops any fling or snap, so the finger takes over from the current
				// offset.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, which raises the offset and
				// moves toward later items.
				setScrollPosition(mScrollY + (int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a downward fling has positive velocity but should
				// move toward earlier items; the fling stays within 0..maxScroll.
				mScroller.fling(0, mScrollY, 0, (int) -velocityY, 0, 0, 0, maxScroll());
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// Keeps the current index but clamps it to the new list, so a shorter list moves the
		// selection to its last item and notifies the listeners.
		mScroller.forceFinished(true);
		setScrollPosition(mCurrentItem * mItemHeight);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** 选中第 index 项 (超出范围时取最近的一项) */
	public void setCurrentItem(int index) {
		mScroller.forceFinished(true);
		// On a 5-item list, index 7 clamps to item 4 and negative indexes go to 0.
		setScrollPosition(index * mItemHeight);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int itemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int maxScroll() {
		// Offset of the last item; zero for an empty or one-item list.
		return Math.max(0, itemsCount() - 1) * mItemHeight;
	}

	/** 滚到 y (限制在首尾之间), 当前项变化时通知监听 */
	private void setScrollPosition(int y) {
		mScrollY = Math.max(0, Math.min(y, maxScroll()));
		// Adding half a row rounds to the nearest item: with 72px rows, offset 100 gives
		// (100+36)/72 = 1 and offset 110 gives 2.
		int item = (mScrollY + mItemHeight / 2) / mItemHeight;
		if (item != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = item;
			// Listeners run inside this call, so a linked wheel is updated at once.
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		boolean handled = mGesture.onTouchEvent(event);
		int action = event.getAction();
		// Snap only when no fling is running; otherwise computeScroll snaps once the fling ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			snapToItem();
		}
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops a scrolling parent from taking the vertical drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return handled;
	}

	private void snapToItem() {
		// Starts nothing when already aligned, which ends the snap loop with computeScroll.
		int target = mCurrentItem * mItemHeight;
		if (target != mScrollY) {
			mScroller.startScroll(0, mScrollY, 0, target - mScrollY, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Called on each redraw while the scroller runs; setScrollPosition invalidates, which
		// keeps the animation going.
		if (mScroller.computeScrollOffset()) {
			setScrollPosition(mScroller.getCurrY());
			if (mScroller.isFinished()) {
				snapToItem();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < itemsCount(); i++) {
			String item = mAdapter.getItem(i);
			if (item != null) {
				width = Math.max(width, (int) mTextPaint.measureText(item));
			}
		}
		// Width is the widest item text plus one row height of spare room plus padding; height
		// fits five rows.
		width += mItemHeight + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// The highlight covers the middle row, where the item at the current offset is drawn.
		int top = (int) (centerY - mItemHeight / 2f);
		mCenterDrawable.setBounds(0, top, getWidth(), top + mItemHeight);
		mCenterDrawable.draw(canvas);

		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative, so this offset moves the baseline down to centre the text on y.
		float baselineOffset = -(fm.ascent + fm.descent) / 2f;
		// Draws only rows near the centre: with the offset at item 10, items 7 to 13 are drawn;
		// both ends are clamped, and an empty or missing adapter draws no text.
		int first = Math.max(0, mScrollY / mItemHeight - VISIBLE_ITEMS / 2 - 1);
		int last = Math.min(itemsCount() - 1, mScrollY / mItemHeight + VISIBLE_ITEMS / 2 + 1);
		for (int i = first; i <= last; i++) {
			String item = mAdapter.getItem(i);
			if (item == null) {
				continue;
			}
			// Item i sits i rows below the centre minus the offset, so the item whose offset
			// equals the scroll position lands on the centre.
			float y = centerY + i * mItemHeight - mScrollY;
			mTextPaint.setColor(i == mCurrentItem ? COLOR_CURRENT : COLOR_OTHER);
			canvas.drawText(item, centerX, y + baselineOffset, mTextPaint);
		}
	}
}
