/*
 * Booking-record screen with two swipeable tabs. initView loads the tab titles from the
 * bookrecord_titles array. initItems creates one fragment per known tab index and wraps the list
 * in a FragmentPagerAdapter. The indicator is then bound to the pager at tab 0. It extends
 * FragmentActivity rather than BaseActivity, so it builds its own ActionBar with a back action.
 */
package com.rd.yunfu.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.rd.yunfu.fragment.BookRecordLittleFrg;
import com.rd.yunfu.fragment.BookRecordNoneFrg;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.ui.MenuItemClickListener;
import com.rd.yunfu.ui.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookRecordActivity extends FragmentActivity implements MenuItemClickListener,OnClickListener{
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private ViewPagerIndicator mIndicator;
	private List<String> mItemTitles;
	private Context mContext;
	private ActionBar mActionBar;
	private RelativeLayout mRootView;
	private CustomProgressDialog progressDialog = null;
	private GetDialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bookrecord);
		mContext = this;
		// initView must run before initItems, because initItems loops over mItemTitles and
		// onCreate then passes the resulting adapter to the pager.
		initView();
		initItems();
		mIndicator.setTabItemTitles(mItemTitles);
		mViewPager.setAdapter(mAdapter);

		mIndicator.setViewPager(mViewPager, 0);
		initActionBar();
	}

	private void initActionBar() {
		mActionBar = new ActionBar(this, mRootView);
		mActionBar.setMenuItemClickListener(this);
		mActionBar.loadOptionsMenu(ActionBar.Menu.BOOKRECORD);
		mActionBar.setTitle(R.string.book_record);
	}

	private void initItems() {
		// Only indices 0 and 1 get a fragment, so with three titles the adapter still reports two
		// pages.
		for (int i = 0; i < mItemTitles.size(); i++) {
			Fragment frg = null;
			switch (i) {
			case 0:
				frg = new BookRecordLittleFrg();
				break;
			case 1:
				frg = new BookRecordNoneFrg();
				break;
			}
			if (frg != null) {
				mTabContents.add(frg);
			}
		}

		// Pages come from the prebuilt mTabContents list, so getCount and getItem always agree
		// with it.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}
		};
	}

	private void initView() {
		mRootView = (RelativeLayout)findViewById(R.id.rel_bookrecord);
		mViewPager = (ViewPager) findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
		mItemTitles = Arrays.asList(getResources().getStringArray(
				R.array.bookrecord_titles));
	}



	@Override
	public void onClick(View v) {
	}

	@Override
	public void onMenuItemClicked(int action) {
		switch (action) {
		case R.id.action_back:
			if(progressDialog != null){
				if(progressDialog.isShowing() == true){
					progressDialog.dismiss();
				}
			}
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// RESULT_CANCELED is set before finishing, so a caller that used startActivityForResult
		// sees a cancel on back.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
