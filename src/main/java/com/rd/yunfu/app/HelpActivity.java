/*
 * Hosts the help pages for registration, recharge and investment as swipeable tabs. A
 * ViewPagerIndicator shows titles from the help_titles array, and a custom ActionBar's back action
 * leaves the screen. onCreate relies on initView loading the titles before initItems sizes its
 * loop with them. It also relies on initItems building the adapter before the adapter is attached
 * to the pager and the indicator is set to start at tab 0.
 */
package com.rd.yunfu.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.rd.yunfu.fragment.HelpCharneyFrag;
import com.rd.yunfu.fragment.HelpInvestmentFrag;
import com.rd.yunfu.fragment.HelpRegistFrag;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.ui.MenuItemClickListener;
import com.rd.yunfu.ui.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 帮助分类页面：注册、充值、投资
 */
public class HelpActivity extends FragmentActivity implements
		MenuItemClickListener,View.OnClickListener {
	/**
	 * 当前项中的每一项对应的Fragment
	 */
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	/**
	 * 滚动查看内容区域
	 */
	private ViewPager mViewPager;
	/**
	 * 导航菜单适配器
	 */
	private FragmentPagerAdapter mAdapter;
	/**
	 * TAB 中每一项的标题
	 */
	private List<String> mItemTitles;
	/**
	 * 菜单布局
	 */
	private ViewPagerIndicator mIndicator;

	/**
	 * 标题栏
	 */
	private ActionBar mActionBar;

	private Context mContext;

	private GetDialog dia;
	private CustomProgressDialog progressDialog = null;

	/**
	 * 根布局，供标题栏使用
	 */
	private RelativeLayout mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help);
		mContext = this;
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
		mActionBar.loadOptionsMenu(ActionBar.Menu.HELP);
		mActionBar.setTitle(R.string.help);
	}

	/*
	 * 初始化布局和数据
	 */
	private void initView() {
		// mRootView must be found here because initActionBar, called last in onCreate, builds the
		// ActionBar inside it.
		mRootView = (RelativeLayout) findViewById(R.id.rel_help);
		mViewPager = (ViewPager) findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);

		// 初始化TAB数据
		mItemTitles = Arrays.asList(getResources().getStringArray(R.array.help_titles));
	}

	/*
	 * 初始化TAB中的每一项Fragment
	 */
	private void initItems() {
		// Each title index picks a fragment: 0 is registration, 1 recharge and 2 investment.
		// Indices above 2 produce null and are skipped, so with four titles only three pages
		// exist. With two titles the investment page is never made.
		for (int i = 0; i < mItemTitles.size(); i++) {
			Fragment fragment = null;
			switch (i) {
			case 0:
				// 注册
				fragment = new HelpRegistFrag();
				break;
			case 1:
				// 充值
				fragment = new HelpCharneyFrag();
				break;
			case 2:
				// 投资
				fragment = new HelpInvestmentFrag();
				break;
			default:
				break;
			}
			if (null != fragment) {
				mTabContents.add(fragment);
			}

		}

		// 初始化适配器
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				// The page count comes from the built fragment list, not from the titles.
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}
		};

	}


	@Override
	public void onMenuItemClicked(int action) {
		switch (action) {
		// Only the back action is handled: a showing progress dialog is dismissed before the
		// activity is left.
		case R.id.action_back:
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			onBackPressed();
			break;

		default:
			break;
		}

	}


	@Override
	public void onClick(View v) {
	}
}
