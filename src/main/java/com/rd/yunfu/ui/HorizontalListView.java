/*
 * Shows adapter items in one row, left to right, and scrolls them horizontally. Gesture callbacks
 * only move mNextX (or start the Scroller) and request a layout. onLayout then clamps mNextX,
 * shifts mFirstLeft by the scroll change, removes children that have left the view, fills gaps on
 * both sides from the adapter, positions the children, and finally sets mCurrentX. Removed views
 * go into per-view-type lists and return to getView as convertView. A data change restarts
 * everything at item 0 on the next layout.
 */
package com.rd.yunfu.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的列表: 子项从左到右排列, 可拖动和快速滑动, 点击子项回调 OnItemClickListener。
 * 只创建可见的子项, 移出屏幕的子项按类型回收再用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	/** 当前滚动位置, 以及下一次布局要滚到的位置 (内容坐标, 0 为最左) */
	private int mCurrentX;
	/**
	 * Gestures write this value; onLayout copies it into mCurrentX after laying out.
	 */
	private int mNextX;
	/** 最大滚动位置; 还没排到最后一项时未知 */
	private int mMaxX = Integer.MAX_VALUE;
	/** 第一个子 view 对应的 adapter 位置和它的左边界 */
	private int mFirstPosition;
	/**
	 * In view pixels; negative while the first child is partly scrolled off the left edge.
	 */
	private int mFirstLeft;
	private boolean mDataChanged = false;

	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Indexed by adapter view type; setAdapter creates one list for each type.
	 */
	private final List<List<View>> mRecycled = new ArrayList<List<View>>();

	private final DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops a running fling.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					// 横向拖动时不让外层的竖向滚动拦截
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// A finger moving left reports positive distanceX, which raises the scroll
				// position.
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated so a leftward fling raises the position. The bound is mMaxX,
				// which may still be Integer.MAX_VALUE; onLayout's clamp stops the fling at the
				// real end.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is tested because the children sit in one row, and they are kept in
					// adapter order, so the child index maps to mFirstPosition + i.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		// The old lists are dropped because view types belong to the old adapter.
		mRecycled.clear();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
			for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
				mRecycled.add(new ArrayList<View>());
			}
		}
		// Forces the next layout to start again from item 0.
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// 没有选中项的概念
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度没有给定时, 取第一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// Item 0 is measured with unspecified height and then put in the recycle list so the
			// first layout can reuse it. For example, a 80px item with 8px top and bottom padding
			// under AT_MOST 90 gives min(96, 90) = 90.
			View child = obtainView(0);
			measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			recycle(0, child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// 数据变化后从头排列
			removeAllViewsInLayout();
			mFirstPosition = 0;
			mFirstLeft = getPaddingLeft();
			mCurrentX = mNextX = 0;
			mMaxX = Integer.MAX_VALUE;
			mScroller.forceFinished(true);
			mDataChanged = false;
		}
		// While a fling runs, its current position replaces the drag position.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX < 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		} else if (mNextX > mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// Children move opposite to the scroll: going from mCurrentX 100 to mNextX 130 moves
		// mFirstLeft 30px left.
		mFirstLeft += mCurrentX - mNextX;
		removeInvisibleChildren();
		fillList();
		// fillList may only now have found an mMaxX below mNextX. For example, mNextX 500 and
		// mMaxX 420 push the children 80px right, and they are trimmed and refilled.
		if (mNextX > mMaxX) {
			// 最后一项排好后才知道最大滚动位置, 超出时退回
			mFirstLeft += mNextX - mMaxX;
			mNextX = mMaxX;
			mScroller.forceFinished(true);
			removeInvisibleChildren();
			fillList();
		}
		positionChildren();
		mCurrentX = mNextX;
		// Posting another layout on each pass keeps a fling animating until the Scroller finishes.
		if (!mScroller.isFinished()) {
			post(new Runnable() {

				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void removeInvisibleChildren() {
		while (getChildCount() > 0) {
			View first = getChildAt(0);
			// The first child stays while its right edge is past 0; each removed child adds its
			// width to mFirstLeft so the ones left behind keep their place.
			if (mFirstLeft + first.getMeasuredWidth() > 0) {
				break;
			}
			mFirstLeft += first.getMeasuredWidth();
			removeViewInLayout(first);
			recycle(mFirstPosition, first);
			mFirstPosition++;
		}
		while (getChildCount() > 0) {
			int lastIndex = getChildCount() - 1;
			// Trailing children whose left edge is at or past the right edge are removed and
			// recycled under their adapter position.
			if (childLeft(lastIndex) < getWidth()) {
				break;
			}
			View last = getChildAt(lastIndex);
			removeViewInLayout(last);
			recycle(mFirstPosition + lastIndex, last);
		}
	}

	private void fillList() {
		int count = mAdapter.getCount();
		// 右侧补齐
		int edge = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			edge += getChildAt(i).getMeasuredWidth();
		}
		int position = mFirstPosition + getChildCount();
		// Appends items until the right edge passes the view width or the adapter runs out.
		while (edge < getWidth() && position < count) {
			View child = obtainView(position);
			addAndMeasure(child, -1);
			edge += child.getMeasuredWidth();
			position++;
		}
		if (position == count) {
			int contentRight = edge + getPaddingRight();
			// Once the last item is placed, the maximum is the current scroll plus how far the
			// content's right edge overshoots. For example, mNextX 200, edge 1100, no right
			// padding and width 1000 give 300; short content gives 0.
			mMaxX = Math.max(0, mNextX + contentRight - getWidth());
		}
		// 左侧补齐
		while (mFirstLeft > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			View child = obtainView(mFirstPosition);
			addAndMeasure(child, 0);
			mFirstLeft -= child.getMeasuredWidth();
		}
	}

	private void positionChildren() {
		int left = mFirstLeft;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	/**
	 * Sums widths from the first child, so the cost grows with the index.
	 */
	private int childLeft(int index) {
		int left = mFirstLeft;
		for (int i = 0; i < index; i++) {
			left += getChildAt(i).getMeasuredWidth();
		}
		return left;
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = null;
		// A type outside the list range, such as a negative type, gets no convertView here and is
		// not recycled either.
		if (type >= 0 && type < mRecycled.size() && !mRecycled.get(type).isEmpty()) {
			convertView = mRecycled.get(type).remove(0);
		}
		return mAdapter.getView(position, convertView, this);
	}

	private void recycle(int position, View view) {
		int type = mAdapter.getItemViewType(position);
		if (type >= 0 && type < mRecycled.size()) {
			mRecycled.get(type).add(view);
		}
	}

	private void addAndMeasure(View child, int index) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Without layout params a child is given wrap-content width and match-parent height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		// Every child is measured to exactly the content height.
		measureItem(child, MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(),
				MeasureSpec.EXACTLY));
	}

	private void measureItem(View child, int heightSpec) {
		LayoutParams params = child.getLayoutParams();
		// A positive pixel width from the layout params is enforced; anything else lets the child
		// choose its own width.
		int widthSpec = params != null && params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children still get the event through super, and the gesture detector sees every event as
		// well; the event counts as handled if either one used it.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
