/*
 * Shows the detail screen of one investment item and keeps it in step with the server. onCreate
 * reads the item id and countdown values from the intent extras and builds the views. It fills the
 * header from the FinanceDetailDAO, sets up the tab pager and a full-screen picture overlay, then
 * requests the detail. Each server reply is passed from the thread pool to mHandler. There a reply
 * code of 1 refills the header, 3 refreshes the stored tokens and asks again, and 4 opens a logout
 * dialog. Back presses, scrolls and flings switch the overlay and the action bar through
 * mShowState and mActionBar.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExtendScrollView;
import com.handmark.pulltorefresh.library.internal.ScrollViewExtend;
import com.rd.yunfu.adapter.PicShowViewAdapter;
import com.rd.yunfu.data.AuthInfoDAO;
import com.rd.yunfu.data.FinanceDetailDAO;
import com.rd.yunfu.data.IncomeDetailDAO;
import com.rd.yunfu.data.PicDAO;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.fragment.BaseFragment;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.ui.MenuItemClickListener;
import com.rd.yunfu.ui.MessageDialog;
import com.rd.yunfu.ui.ViewPagerIndicator;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.rd.yunfu.util.PreferenceManage;
import com.rd.yunfu.util.ShowPicListener;
import com.rd.yunfu.util.ThreadPool;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestDetailAct extends FragmentActivity implements MenuItemClickListener, View.OnClickListener, ShowPicListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult matches on them to tell the
	 * real-name screen apart from the buy screen.
	 */
	private static final int FLAG_TO_AUTHEN = 18;
	private static final int FLAG_TO_BUY = 19;
	/**
	 * The two display states read by onBackPressed: SHOW_PIC means the picture overlay is visible
	 * and the next back press only hides it.
	 */
	private static final int SHOW_MAIN = 1, SHOW_PIC = 2;
	private int mShowState = SHOW_MAIN;

	// view
	private RelativeLayout mRootView;
	private RelativeLayout mPicShowLayout;
	private ViewPager mViewPager;
	protected ViewPagerIndicator mIndicator;
	private FragmentPagerAdapter mAdapter;
	private TextView mPicShowTitle;
	private ViewPager mPicShowViewPager;
	protected ActionBar mActionBar;
	protected MyApplication mApplication;
	protected int itemId = -1;
	protected long uuID = -1;
	protected long raise_end_time = -1, count_down_time = -1;
	protected FinanceDetailDAO mDetail = null;
	protected TextView mNameTv, mAddTimeTv, mScalesTv, mAprTv, mAccountTv, mLimitTv, mTagValue_1_Tv, mTagValue_2_Tv, mTagValue_3_Tv, mTagValue_4_Tv,
			mTag_key_1Tv, mTag_key_2Tv, mTag_key_3Tv, mTag_key_4Tv;
	protected ProgressBar mScalesBar;
	protected RelativeLayout mInvestLayout;

	private GetDialog dia;
	private CustomProgressDialog progressDialog = null;
	private ThreadPool mThreadPool;
	private PreferenceManage mPreference;
	private Context mContext;

	private PullToRefreshExtendScrollView mRefreshScrollView;
	private ScrollViewExtend mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invest_detail);
		mApplication = (MyApplication) getApplication();
		mContext = this;
		// With no extras the ids stay at -1. With extras but a missing key, Bundle's getInt and
		// getLong give 0 instead.
		Bundle b = getIntent().getExtras();
		if (null != b) {
			itemId = b.getInt("ID");
			uuID = b.getLong("UUID");
			count_down_time = b.getLong("COUNT_DOWN_TIME");
			raise_end_time = b.getLong("RAISE_END_TIME");
		}
		mThreadPool = mApplication.getThreadPool();
		mPreference = new PreferenceManage(this);
		mDetail = getFinanceDetail();
		// The order matters: initView must run first, because the action bar, initDatas, initItems
		// and initPicShowView all use the views it looks up. The refresh view must exist before
		// requestInvestDetail, whose no-token branch calls onRefreshComplete on it.
		initView();
		initRefreshScollView();
		initActionBar();
		initDatas();
		initItems();
		initPicShowView();
		requestInvestDetail();
	}

	private void initRefreshScollView() {
		mRefreshScrollView = (PullToRefreshExtendScrollView) findViewById(R.id.home_srcoll);
		// Only the labels of the pull header are set here. Pulling works only from the top
		// (PULL_FROM_START), and each completed pull sends a fresh detail request.
		mRefreshScrollView.getLoadingLayoutProxy().setPullLabel("释放刷新");
		mRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");
		mRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");
		mRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mScrollView = mRefreshScrollView.getRefreshableView();
		// The gesture detector and the scroll listener both decide when the action bar slides in
		// or out.
		mScrollView.setGestureDetector(new GestureDetector(this, new YScrollDetector()));
		mScrollView.setOnScrollListener(onScrollListener);
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollViewExtend>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollViewExtend> refreshView) {
				requestInvestDetail();
			}
		});
	}

	/**
	 * initDatas reads from the object returned here, so it must be non-null before initDatas runs
	 * in onCreate.
	 */
	public FinanceDetailDAO getFinanceDetail() {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides a progress dialog still showing from a request sent before another screen was
		// opened.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void initActionBar() {
		mActionBar = new ActionBar(this, mRootView);
		mActionBar.setMenuItemClickListener(this);
	}

	/**
	 * Runs once in onCreate and again after every reply with res_code 1, once doActionByResCode
	 * has loaded the JSON into mDetail. The progress bar and the percentage text both show
	 * getScales, so they always agree.
	 */
	protected void initDatas() {
		mNameTv.setText(mDetail.getName());
		mAddTimeTv.setText("发布时间：" + AppTool.getDateByIntHour(mDetail.getAdd_time()));
		mScalesBar.setProgress(mDetail.getScales());
		mScalesTv.setText(mDetail.getScales() + getResources().getString(R.string.percent_unit));
		mAprTv.setText(mDetail.getApr() + getResources().getString(R.string.percent_unit));
		mLimitTv.setText(mDetail.getTime_limit());
		mTagValue_1_Tv.setText(AppTool.converMoneyAndUnit(mDetail.getLowest_account(), getResources().getString(R.string.money_unit)));
	}

	/**
	 * The tab count comes from the fragment list, while the indicator's titles and visible tab
	 * count come from getItemTitles. Both lists need the same length for the titles to line up
	 * with the pages. The adapter hands back the same fragment instances each time, and the
	 * indicator starts on page 0.
	 */
	private void initItems() {
		final List<BaseFragment> mTabContent = getFragments();
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabContent.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContent.get(position);
			}
		};
		mIndicator.setTabItemTitles(getItemTitles());
		mIndicator.setVisibleTabCount(getItemTitles().size());
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager, 0);
	}

	protected void initView() {
		mRootView = (RelativeLayout) findViewById(R.id.income_detail_root);
		mViewPager = (ViewPager) findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
		mNameTv = (TextView) findViewById(R.id.name_detail);
		mAddTimeTv = (TextView) findViewById(R.id.add_time_datail);
		mScalesBar = (ProgressBar) findViewById(R.id.scale_detail_bar);
		mScalesTv = (TextView) findViewById(R.id.scale_datail_tv);
		mAprTv = (TextView) findViewById(R.id.apr_detail);
		mAccountTv = (TextView) findViewById(R.id.account_datail);
		mLimitTv = (TextView) findViewById(R.id.limit_time_detail);
		mTagValue_1_Tv = (TextView) findViewById(R.id.detail_tag_value_1);
		mTagValue_2_Tv = (TextView) findViewById(R.id.detail_tag_value_2);
		mTagValue_3_Tv = (TextView) findViewById(R.id.detail_tag_value_3);
		mTagValue_4_Tv = (TextView) findViewById(R.id.detail_tag_value_4);
		mTag_key_1Tv = (TextView) findViewById(R.id.detail_tag_1);
		mTag_key_2Tv = (TextView) findViewById(R.id.detail_tag_2);
		mTag_key_3Tv = (TextView) findViewById(R.id.detail_tag_3);
		mTag_key_4Tv = (TextView) findViewById(R.id.detail_tag_4);
		mInvestLayout = (RelativeLayout) findViewById(R.id.invest_record_layout);
	}

	/**
	 * The picture layout is added to the root as a match-parent child, so when visible it covers
	 * the whole screen. Because it is attached before the lookups, findViewById on the activity
	 * can reach its title and pager.
	 */
	private void initPicShowView() {
		mPicShowLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pic_show, null);
		mRootView.addView(mPicShowLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mPicShowTitle = (TextView) findViewById(R.id.pic_show_title);
		mPicShowViewPager = (ViewPager) findViewById(R.id.pic_show_view_page);
	}

	protected List<String> getItemTitles() {
		return null;
	}

	protected List<BaseFragment> getFragments() {
		return null;
	}

	protected String getURL() {
		return "https://www.invest-platform.example/app/invest/investDetail.html";
	}

	/**
	 * A value of 2 turns on income rounding in the calculator dialog, and the value also goes to
	 * the buy screen as STYLE_.
	 */
	protected int getStyle() {
		return 0;
	}

	@Override
	public void onMenuItemClicked(int action) {
		switch (action) {
		case R.id.action_back:
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			onBackPressed();
			break;
		// The auth info is read from preferences on each click. A realname_status of 1 opens
		// booking with the item id. Any other value opens real-name entry for a result, and
		// onActivityResult then records status 1.
		case R.id.action_booking:
			AuthInfoDAO dao = new AuthInfoDAO();
			dao.getDAOByString(mPreference.getAuthInfo());
			Intent intent = new Intent();

			if (dao.getRealname_status() == 1) {
				intent.putExtra("XINTUO_ID", mDetail.getId());
				intent.setClass(this, BookingAct.class);
				startActivity(intent);
			} else {
				intent.setClass(this, AuthenNameAct.class);
				this.startActivityForResult(intent, FLAG_TO_AUTHEN);
			}

			break;
		case R.id.calculator_id:
			MessageDialog calculatorDialog = new MessageDialog(this);
			calculatorDialog.setStyle(MessageDialog.CALCULATOR);
			calculatorDialog.setIsIncomeRound(getStyle() == 2);
			// Both this case and the buy case cast mDetail to IncomeDetailDAO, so they need the
			// detail object to be of that type.
			calculatorDialog.setTardingPayParams((IncomeDetailDAO) mDetail);
			calculatorDialog.show();

			break;
		case R.id.bottom_bar_title:
			// Here the gate is the static MyApplication.name_state, not the stored auth info that
			// the booking case checks. When the buy screen returns RESULT_OK, the detail is
			// requested again so the amounts update.
			if (MyApplication.name_state == 1) {
				Intent i = new Intent();
				i.putExtra("ID", itemId);
				i.putExtra("UUID", uuID);
				i.putExtra("APR", mDetail.getApr());
				i.putExtra("TIME_LIMIT", mDetail.getTime_limit());
				i.putExtra("STYLE_STR", ((IncomeDetailDAO) mDetail).getStyleStr());
				i.putExtra("IS_BIAO_PWD", ((IncomeDetailDAO) mDetail).getIs_mb());
				i.putExtra("START_INVEST_MONEY", mDetail.getLowest_account());
				i.putExtra("STYLE_", getStyle());
				i.setClass(this, BuyAct.class);
				startActivityForResult(i, FLAG_TO_BUY);
			} else {
				MessageDialog tipsDialog = new MessageDialog(this);
				tipsDialog.setStyle(MessageDialog.SHOW_TIPS);
				tipsDialog.setListener(mListener);
				tipsDialog.show();

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Positive button of the tips dialog. It starts real-name entry without asking for a result,
	 * so onActivityResult records nothing for this path.
	 */
	private MessageDialog.MessageListener mListener = new MessageDialog.MessageListener() {

		@Override
		public void onPositive(int what, Object obj) {
			Intent i = new Intent();
			i.setClass(InvestDetailAct.this, AuthenNameAct.class);
			InvestDetailAct.this.startActivity(i);

		}

		@Override
		public void onCancel() {
		}

	};

	/**
	 * optInt gives 0 when res_code is missing, so a reply without a code, or with any code other
	 * than 1, 3 or 4, changes nothing. A string that is not JSON throws here, and the handler
	 * catches it.
	 */
	private void doActionByResCode(Object obj) throws JSONException {
		JSONObject rootObject = new JSONObject((String) obj);
		switch (rootObject.optInt("res_code")) {
		case 1:
			mDetail.getDetailDAOByJson(rootObject);
			initDatas();
			break;
		case 3:
			requestRefreshTokens();
			break;
		case 4:
			showoutLoginDialog("outlogin");
			break;
		}
	}

	/**
	 * Sends the stored refresh token and shows a progress dialog. The reply goes to mHandler as
	 * message 8, whose success branch saves the new tokens and repeats the detail request.
	 */
	private void requestRefreshTokens() {
		Set<String> tokens = mPreference.getUserToken();
		TokenDAO dao = TokenDAO.getTokenDAO(tokens);
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("refresh_token", dao.getRefresh_token());
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.invest-platform.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(builder.build());
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				// The listener does not run on the UI thread, so the dialog is dismissed through
				// runOnUiThread, and the result is handed to mHandler.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
				String result = future.get();
				mHandler.sendMessage(mHandler.obtainMessage(8, result));
			}
		});
	}

	/**
	 * Sends the item id together with the stored tokens to getURL(). The reply reaches mHandler as
	 * message 32 and then doActionByResCode.
	 */
	protected void requestInvestDetail() {
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("id", String.valueOf(itemId));
		Set<String> tokens = mPreference.getUserToken();
		// The request only goes out when a token set is stored and addToken accepts it. Otherwise
		// the user is asked to log in, nothing is sent and a pull in progress ends.
		if (tokens != null && builder.addToken(tokens)) {
			dia = new GetDialog();
			progressDialog = dia.getProgressDialog(this, "正在获取...");
			progressDialog.show();
			RequestRunable mRunable = new RequestRunable(this);
			mRunable.setUrl(getURL());
			mRunable.setRequestBody(builder.build());
			// future.get() is read before the UI work is posted. The dialog and the pull indicator
			// are cleared on the UI thread, and the result is logged and sent as message 32.
			mThreadPool.submit(mRunable, new FutureListener<String>() {

				@Override
				public void onFutureDone(Future<String> future) {
					String result = future.get();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							if (mRefreshScrollView != null && mRefreshScrollView.isRefreshing()) {
								mRefreshScrollView.onRefreshComplete();
							}
						}
					});
					AppTool.Log(result);
					mHandler.sendMessage(mHandler.obtainMessage(32, result));
				}
			});
		} else {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			mRefreshScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the investment record list for the same item id. The picture back button goes
		// through onBackPressed, so it only hides the overlay.
		case R.id.invest_record_layout:
			Intent i = new Intent();
			i.putExtra("ID", itemId);
			i.setClass(this, InvestRecordAct.class);
			startActivity(i);
			break;
		case R.id.pic_show_back:
			onBackPressed();
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a successful real-name entry the stored auth info is marked as verified, and the
		// returned name and card id are kept when data is present. The next booking click then
		// goes straight to the booking screen.
		if (requestCode == FLAG_TO_AUTHEN && resultCode == RESULT_OK) {
			AuthInfoDAO dao = new AuthInfoDAO();
			dao.getDAOByString(mPreference.getAuthInfo());
			dao.setRealname_status(1);
			if (data != null) {
				dao.setRealname(data.getStringExtra("NAME"));
				dao.setCard_id(data.getStringExtra("ID_STRING"));
			}
			mPreference.setAuthInfo(dao.getAuthSet());
		}
		if (requestCode == FLAG_TO_BUY && resultCode == RESULT_OK) {
			requestInvestDetail();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void showPic(List<PicDAO> list, int position, String tag) {
		mShowState = SHOW_PIC;
		mPicShowLayout.setVisibility(View.VISIBLE);
		pageCount = list.size();
		mPicShowViewAdapter = new PicShowViewAdapter(list, this);
		mPicShowTitle.setText((position + 1) + " of " + list.size());
		mPicShowViewPager.setAdapter(mPicShowViewAdapter);
		mPicShowViewPager.setCurrentItem(position);
		mPicShowViewPager.setOnPageChangeListener(onPageChangeListener);

	}

	@Override
	public void notifyUpdateShowView(String tag, int posotion) {
	}

	private PicShowViewAdapter mPicShowViewAdapter;

	/**
	 * While the overlay is visible, back only hides it and returns to SHOW_MAIN. A second press
	 * then leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		switch (mShowState) {
		case SHOW_MAIN:
			super.onBackPressed();
			break;
		case SHOW_PIC:
			mShowState = SHOW_MAIN;
			mPicShowLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private ScrollViewExtend.OnScrollListener onScrollListener = new ScrollViewExtend.OnScrollListener() {

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// The two checks are independent: reaching the top shows the action bar, and reaching
			// the bottom hides it. If the content cannot scroll, nothing changes.
			if (mScrollView.canScroll()) {
				if (mScrollView.isScrollTop()) {
					if (mActionBar != null) {
						mActionBar.show(true, true);
					}
				}
				if (mScrollView.isScrollBottom()) {
					if (mActionBar != null) {
						mActionBar.show(false, true);
					}
				}
			}
		}
	};

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may touch views. Message 8 carries a token-refresh reply and message 32 a detail reply.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 8:
				try {
					JSONObject rootObject = new JSONObject((String) msg.obj);
					// On success the new tokens are merged into the stored TokenDAO before being
					// saved, and the login flag is set before the detail is fetched again. Any
					// exception here, such as a reply with no res_msg or one that does not parse,
					// is caught and dropped.
					if (rootObject.optInt("res_code") == 1) {
						TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
						mPreference.setUserToken(TokenDAO.getTokensByJson((String) msg.obj, dao));
						mApplication.setIsLogin(true);
						requestInvestDetail();
					} else {
						String mes = rootObject.getString("res_msg");
						Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
				break;
			case 32:
				// A failed request gives null, which is left like a reply that does not parse.
				if (msg.obj == null) {
					break;
				}
				try {
					doActionByResCode(msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private Dialog dialog;

	/**
	 * Only the reason "outlogin" sets up the text and both buttons. Touching outside cannot close
	 * the dialog, so the user has to pick a button.
	 */
	private void showoutLoginDialog(String reason) {
		dialog = new Dialog(this, R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_islogin);

		Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
		Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
		dialog.setCanceledOnTouchOutside(false);
		TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);

		if (reason.equals("outlogin")) {
			tx_logintx.setText(getResources().getString(R.string.out_login));
			confirm.setText(getResources().getString(R.string.login));
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(InvestDetailAct.this, LoginAct.class);
					intent.putExtra("isback", "0");
					startActivity(intent);
				}
			});

			// Cancel logs the user out on this device: it clears the sp_user preferences, the
			// stored tokens and auth info and the application login flag, then closes this screen.
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					SharedPreferences sp = InvestDetailAct.this.getSharedPreferences("sp_user", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.clear();
					editor.commit();
					mPreference.setUserToken(null);
					mPreference.setAuthInfo(null);
					mApplication.setIsLogin(false);
					finish();
				}
			});

		}
		dialog.show();
	}

	/**
	 * Set by showPic and read by onPageSelected to build the "n of total" title.
	 */
	int pageCount = 0;
	/** 监听 page的状态 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The position is 0-based, so selecting position 0 of 4 pictures shows "1 of 4".
			mPicShowTitle.setText((position + 1) + " of " + pageCount);

		}
	};

	public static class Product {
		public String who;
		public String what;
		public String where;
	}

	/**
	 * A fling of more than 100 raw pixels shows or hides the action bar. For example, from y=500
	 * to y=650 the difference is 150, so it counts as a downward fling and the bar is shown. An
	 * upward fling of the same size hides it. Smaller flings go to the default handler. When the
	 * content cannot scroll, true is returned without any action.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = true;
			if (mScrollView.canScroll()) {
				if (e2.getRawY() - e1.getRawY() > 100) {
					if (mActionBar != null) {
						mActionBar.show(true, true);
					}
					result = true;
				} else if (e1.getRawY() - e2.getRawY() > 100) {
					if (mActionBar != null) {
						mActionBar.show(false, true);
					}
					result = true;
				} else {
					result = super.onFling(e1, e2, velocityX, velocityY);
				}
			}
			return result;
		}
	}

	@Override
	protected void onDestroy() {
		// The action bar's count timer is stopped before the activity is torn down.
		mActionBar.setStopCountTime();
		super.onDestroy();
	}

}
