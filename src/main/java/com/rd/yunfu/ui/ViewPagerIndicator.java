/*
 * A row of title tabs bound to a ViewPager. setTabItemTitles creates one TextView per title, and
 * tapping a tab sets the pager's current item. setViewPager installs a page listener that updates
 * mPagePosition for the underline and changes which tab is highlighted. onMeasure gives each tab
 * the total width divided by the visible count, and dispatchDraw paints the underline at that
 * position. setViewPager highlights only tabs that already exist, so titles need to be set first.
 */
package com.rd.yunfu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.yunfu.app.R;

import java.util.List;

/**
 * ViewPager 上方的标题栏: 点击标题切换页面, 下划线随页面滑动;
 * 每个标题宽为总宽除以可见数(未设置时为标题数)
 */
public class ViewPagerIndicator extends LinearLayout {

	/**
	 * Zero or less means every tab is visible.
	 */
	private int mTabVisibleCount;
	private int mTabWidth;
	/** 当前页面位置(含滑动偏移), 下划线画在它下面 */
	private float mPagePosition;
	private ViewPager mViewPager;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mLineHeight;
	private final int mTextColorNormal;
	private final int mTextColorHighlight;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mTextColorNormal = getResources().getColor(R.color.text_grey);
		mTextColorHighlight = getResources().getColor(R.color.app_main_style_color);
		mPaint.setColor(mTextColorHighlight);
		mLineHeight = 2 * getResources().getDisplayMetrics().density;
	}

	public void setVisibleTabCount(int count) {
		mTabVisibleCount = count;
		requestLayout();
	}

	/** 每个标题一个 TextView, 点击时切换到对应页面 */
	public void setTabItemTitles(List<String> titles) {
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(titles.get(i));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(mTextColorNormal);
			// A final copy of the loop index for the click listener.
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(index);
					}
				}
			});
			// The width of 0 is replaced in onMeasure.
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		}
	}

	public void setViewPager(ViewPager viewPager, int pos) {
		mViewPager = viewPager;
		// This replaces any page change listener already set on the pager.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Position 1 with offset 0.5 gives 1.5, placing the underline one and a half tab
				// widths from the left.
				mPagePosition = position + positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				highlightTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setCurrentItem(pos);
		// Set here as well so the underline starts under pos before any scroll callback.
		mPagePosition = pos;
		highlightTab(pos);
	}

	private void highlightTab(int position) {
		// The cast relies on every child being a TextView made by setTabItemTitles.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? mTextColorHighlight : mTextColorNormal);
		}
	}

	private int visibleCount() {
		return mTabVisibleCount > 0 ? mTabVisibleCount : getChildCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() > 0) {
			// Integer division, so 1080px with 4 visible gives 270 each; with 6 tabs and 4
			// visible, the last two lie past the right edge.
			mTabWidth = MeasureSpec.getSize(widthMeasureSpec) / visibleCount();
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).getLayoutParams().width = mTabWidth;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() > 0) {
			// Uses the tab width from the last measure pass.
			float left = mPagePosition * mTabWidth;
			canvas.drawRect(left, getHeight() - mLineHeight, left + mTabWidth, getHeight(), mPaint);
		}
	}
}
