/*
 * Wraps a ScrollViewExtend in the pull-to-refresh base and fixes pulling to vertical. The base
 * asks the two readiness methods whether a pull may start, and they defer to the scroll view's own
 * top and bottom checks.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.internal.ScrollViewExtend;

/**
 * 可下拉刷新的 ScrollViewExtend (支持手势检测和滚动监听)
 */
public class PullToRefreshExtendScrollView extends PullToRefreshBase<ScrollViewExtend> {

	public PullToRefreshExtendScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ScrollViewExtend createRefreshableView(Context context, AttributeSet attrs) {
		ScrollViewExtend scrollView = new ScrollViewExtend(context, attrs);
		// A fixed id lets Android save and restore the view's state.
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().isScrollTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return getRefreshableView().isScrollBottom();
	}
}
