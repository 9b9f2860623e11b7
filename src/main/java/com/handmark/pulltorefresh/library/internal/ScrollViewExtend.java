/*
 * A ScrollView that passes each touch event to an optional GestureDetector and reports scroll
 * changes to an optional OnScrollListener. It also tells whether its first child is taller than
 * the view, and whether the view is scrolled to the top or the bottom. dispatchTouchEvent hands
 * the event to the detector before normal dispatch. When the event then reaches this view's
 * onTouchEvent, the detector gets it a second time there. Either setter may be called at any time;
 * a null detector or listener is skipped.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 支持手势检测和滚动监听的ScrollView
 * 
 */
public class ScrollViewExtend extends ScrollView {
	private static final int OFFSET = 100;
	private GestureDetector mGestureDetector;
	private OnScrollListener mListener;

	public ScrollViewExtend(Context context) {
		this(context, null);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Super runs first so the view still scrolls. When a detector is set, its return value
		// replaces super's as the result.
		boolean handle = super.onTouchEvent(ev);
		if (mGestureDetector != null) {
			handle = mGestureDetector.onTouchEvent(ev);
		}
		return handle;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(ev);
		}
		super.dispatchTouchEvent(ev);
		// Returns true whatever super returned, so this view keeps receiving the rest of the
		// gesture.
		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener receives the same new and old offsets that super received, once per scroll
		// change.
		if (mListener != null) {
			mListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	public boolean canScroll() {
		View child = getChildAt(0);
		if (child != null) {
			int childHeight = child.getHeight();
			// Padding counts as content. For example, a view of height 800 with padding 10 and 10
			// and a child of 790 gives 800 < 810, which is true. With no child, the method returns
			// false.
			if (getHeight() < childHeight + getPaddingTop() + getPaddingBottom()) {

				return true;
			}
		}
		return false;
	}
	
	public boolean isScrollBottom() {
		View child = getChildAt(0);
		if (child != null) {
			int childHeight = child.getHeight();
			// The bottom test uses exact equality. For example, a child of 1000 with no padding in
			// a view of 800 counts as the bottom only when scrollY is exactly 200.
			int allHeight = childHeight + getPaddingTop() + getPaddingBottom();  
			// 判断滚动距离getScrollY() + ScrollView高度getHeight()是否等于内容总高度
            return getScrollY() + getHeight() == allHeight; 
			  
		}
		return false;
	}

	public boolean isScrollTop() {
		return getScrollY() == 0;
	}

	/**
	 * 滚动监听
	 * 
	 */
	public interface OnScrollListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

}
