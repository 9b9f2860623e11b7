/*
 * Drives a home screen: a pull-to-refresh page with a banner strip, two product cards and a header
 * that shows either a login prompt or the user's name, unread marker, avatar and yesterday's
 * earnings. Data arrives through a chain of background requests: the home request fills mHomeDao
 * and the cards and, when stored tokens decode, triggers the real-name request, whose success
 * triggers the account-basics request. Worker callbacks pass results to mHandler or handler, whose
 * branches do the view updates and pick the next request. The real-name res_code chooses the path:
 * "3" starts a token refresh that repeats the real-name request on success, and "4" opens the
 * signed-out dialog. Most requests overwrite the shared dia and progressDialog fields, and their
 * callbacks dismiss whichever dialog those fields hold at that moment.
 */
package com.rd.yunfu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rd.yunfu.adapter.ImageArrayAdapter;
import com.rd.yunfu.app.AccountSafeAct;
import com.rd.yunfu.app.AuthenNameAct;
import com.rd.yunfu.app.BespeakAct;
import com.rd.yunfu.app.FirmlyDetailAct;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.MessageAct;
import com.rd.yunfu.app.MyApplication;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.WebViewActivity;
import com.rd.yunfu.data.AuthInfoDAO;
import com.rd.yunfu.data.FirmlyDAO;
import com.rd.yunfu.data.HomePageDAO;
import com.rd.yunfu.data.PicDAO;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.gustruelock.LockActivity;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.CountdownView;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.ui.HorizontalListView;
import com.rd.yunfu.ui.SmartImageView;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited members mApplication, mPreference, mThreadPool, mImageLoader, requestRefresh
 * and getDisplayImageOptions; the login flag lives in mApplication, and the stored tokens and auth
 * info live in mPreference.
 */
public class HomePageFrag extends BaseFragment {
	private Context context = getActivity();
	private TextView mNameTv;
	private TextView mYeasterdayTv;// 昨日收益

	private TextView mBaoAprTv, mBaoLowestTv, mBaoLimitTv;// 宝可贷的年化利率,投资限额，投资期限
	private View mBaoKuanLayout;// 宝可贷区域
	private TextView mUnLoginLayout; // 未登录Layout
	/**
	 * MAIN_REQUEST is both mHandler's home-data message code and the request code for opening the
	 * message centre.
	 */
	private static final int MAIN_REQUEST = 18;// 首页刷新
	/**
	 * These three are only mHandler message codes; LOGIN_REQUEST is a different value from
	 * MainAct.LOGIN_REQUEST_CODE, which is used for activity results.
	 */
	private static final int WORTH_REQUEST = 19;// 进入资产详情刷新
	private static final int AUTH_REQUEST = 20;// 实名信息
	private static final int LOGIN_REQUEST = 21;
	/**
	 * Starts as an empty HomePageDAO, so initDataBao and initDataGu can run before the first
	 * response; MAIN_REQUEST fills this same object in place.
	 */
	private HomePageDAO mHomeDao = new HomePageDAO();// 从服务器获取的数据
	private AuthInfoDAO mAuthInfodao = new AuthInfoDAO();// 实名信息
	private ImageArrayAdapter mAdapter;
	/**
	 * Set to true after the first pull and never reset, so every later request passes true to
	 * dia.show and setIsShowToast; the first pull's own request still sees false, because the flag
	 * is set only after requestHomePage is called.
	 */
	private boolean mIsRefresh = false;// 是否下拉刷新标志位
	/**
	 * Holds the login state the header was last drawn for; onHiddenChanged compares it with
	 * mApplication's flag to decide whether the header is stale.
	 */
	private boolean mHomePageLoginState = false;// 首页的登陆状态
	/**
	 * Backing list given to ImageArrayAdapter; initDataBao clears and refills this same instance,
	 * so the adapter sees the new banners after notifyDataSetChanged.
	 */
	private List<PicDAO> mCustomData = new ArrayList<>();// 活动广告
	private LinearLayout mCountDownLayout;// 倒计时layout
	private CountdownView mCountdownView;// 广告倒计时
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mRootView;
	private TextView mGuLimitTv;
	private TextView mGuAprTv;
	private TextView mGuLowestTv;
	private TextView mGuBiaoNameTv;
	private View mGuShouLayout;
	private LinearLayout mLoginSuccessLayout;// 登陆成功Layout
	private ImageView mFaceImage;// 头像
	private ImageView mMessageIv;
	private ImageView mMessgaeNewIv;// 消息
	private HorizontalListView mListView;// 横向滚动条;
	private String username="";
	private CustomProgressDialog progressDialog = null;
	private GetDialog dia;
	private Dialog mDialog;
	/**
	 * Unread count from the account-basics response; showViewByLoginState reads it when it redraws
	 * the logged-in header.
	 */
	private int unread=0;
	private String code;
	/**
	 * Written on a worker thread in sendresfresh and read by message 24, which persists it.
	 */
	private String refresh_token;
	private Dialog dialog;
	/**
	 * Session handler: 22 starts a token refresh, 24 saves the new refresh token and repeats the
	 * real-name request, 23 shows the signed-out dialog, and 7 wipes sp_user and opens login.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 23:
				showoutLoginDialog();
				break;
			case 7:
				// Clearing all of sp_user also drops islock and isfirstlogin, so the next
				// onActivityCreated skips the lock screen and sends the device report again.
				Toast.makeText(getActivity(), "登录失效，请重新登录", Toast.LENGTH_SHORT)
						.show();
				SharedPreferences sp = getActivity().getSharedPreferences(
						"sp_user", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				Intent loginIntent = new Intent();
				loginIntent.setClass(getActivity(), LoginAct.class);
				// Only this path and the signed-out dialog's confirm pass isback "0"; the other
				// login entries pass "1".
				loginIntent.putExtra("isback", "0");
				startActivity(loginIntent);

				break;
			case 22:
				sendresfresh();
				break;
			case 24:
				SharedPreferences tokenSp = getActivity().getSharedPreferences(
						"sp_user", Context.MODE_PRIVATE);
				Editor tokenEditor = tokenSp.edit();
				// Saved before requestAuthenInfo, so if the repeated request returns "3" again,
				// the next refresh reads the new token and not the old one.
				tokenEditor.putString("refresh_token", refresh_token);
				tokenEditor.commit();
				requestAuthenInfo();
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		// Inflated with a null parent, so the root's layout params in home_page are not resolved
		// against container.
		mRootView = (LinearLayout) inflater.inflate(R.layout.home_page, null);
		return mRootView;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Closes a spinner that is still showing when the fragment returns to the foreground.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"sp_user", Context.MODE_PRIVATE);
		// Read before the views are built; the value "yes" opens LockActivity after the home
		// request has already been submitted.
		String islock = preferences.getString("islock", "");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// initView must find the views before initDataBao and initDataGu write to them, and those
		// two run here against the empty mHomeDao until requestHomePage answers.
		initView();
		initRefreshScollView();
		initDataBao();
		initDataGu();
		requestHomePage();
		mListView = (HorizontalListView) mRootView
				.findViewById(R.id.list_View_hor);
		setupCustomLists();
		if (islock.equals("yes")) {
			Intent lockIntent = new Intent();
			lockIntent.setClass(getActivity(), LockActivity.class);
			lockIntent.putExtra("isback", "1");
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(lockIntent);
		}
		// The device report is sent only while isfirstlogin is empty; getPhonestaus sets it to
		// "yes" once the server answers with res_code "1".
		if (preferences.getString("isfirstlogin", "").equals("")) {
			getPhonestaus();
		}
	}

	private void initView() {
		// 登陆Layout
		mLoginSuccessLayout = (LinearLayout) mRootView
				.findViewById(R.id.login_success_layout);
		// 未登陆Layout
		mUnLoginLayout = (TextView) mRootView.findViewById(R.id.no_login_tv);
		// All four clickable views share one listener, which branches on the view id.
		mUnLoginLayout.setOnClickListener(listener);
		// 用户名
		mNameTv = (TextView) mRootView.findViewById(R.id.name_tv);
		// Bao年化利率
		mBaoAprTv = (TextView) mRootView.findViewById(R.id.bao_apr);
		// 宝 投资限额
		mBaoLowestTv = (TextView) mRootView.findViewById(R.id.bao_lowest);
		// Bao投资期限
		mBaoLimitTv = (TextView) mRootView.findViewById(R.id.bao_limit);
		mGuAprTv = (TextView) mRootView.findViewById(R.id.gu_shou_apr);
		// Gu最低起投金额
		mGuLowestTv = (TextView) mRootView.findViewById(R.id.gu_shou_lowest);
		// Gu投资期限
		mGuLimitTv = (TextView) mRootView.findViewById(R.id.gu_shou_limit);
		// Gu标名称
		mGuBiaoNameTv = (TextView) mRootView.findViewById(R.id.biao_name);
		// 头像
		mFaceImage = (ImageView) mRootView.findViewById(R.id.face_image);
		// The default head stays until an avatar is loaded by the ACCOUNT_REQUEST_CODE result or
		// by WORTH_REQUEST with arg1 equal to 1.
		mFaceImage.setImageResource(R.drawable.default_head);
		mFaceImage.setOnClickListener(listener);
		// 昨日收益
		mYeasterdayTv = (TextView) mRootView.findViewById(R.id.yeasterday);
		// 消息
		mMessageIv = (ImageView) mRootView.findViewById(R.id.message_iv);
		mMessageIv.setOnClickListener(listener);
		// 新消息提示
		mMessgaeNewIv = (ImageView) mRootView.findViewById(R.id.messgae_new_iv);
		// The new-message marker starts hidden; only an unread count above zero shows it.
		mMessgaeNewIv.setVisibility(View.GONE);
		mBaoKuanLayout = mRootView.findViewById(R.id.bao_kuan_layout);
		mBaoKuanLayout.setOnClickListener(listener);
		mGuShouLayout = mRootView.findViewById(R.id.wenwen_gushou_layout);
		mGuShouLayout.setOnClickListener(listener);
		// 倒计时控件
		mCountdownView = (CountdownView) mRootView
				.findViewById(R.id.countdown_view);
		// 广告贷倒计时layout
		mCountDownLayout = (LinearLayout) mRootView
				.findViewById(R.id.count_time_layout);
		// Draws the header from mApplication's login flag, the current mAuthInfodao and username.
		showViewByLoginState();
	}

	/**
	 * 初始化PullToRefreshScrollView
	 */
	private void initRefreshScollView() {
		// 找到PullToRefreshScrollView
		mRefreshScrollView = (PullToRefreshScrollView) mRootView
				.findViewById(R.id.home_srcoll);
		mRefreshScrollView.getLoadingLayoutProxy().setPullLabel("释放刷新");
		mRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(
				"正在获取数据...");
		mRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");
		// Only a pull from the top triggers onRefresh.
		mRefreshScrollView.setMode(Mode.PULL_FROM_START);
		mRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// removeAllTask runs on the shared pool before the new home request is submitted.
				mThreadPool.removeAllTask();
				requestHomePage();
				mIsRefresh = true;
			}
		});
	}

	/**
	 * 初始化listView数据
	 */
	@SuppressLint("NewApi")
	private void setupCustomLists() {
		// The adapter gets mCustomData and the shared image loader, so refilling mCustomData
		// changes what the strip shows.
		mAdapter = new ImageArrayAdapter(getActivity(), mCustomData,
				mImageLoader);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// Position 0 opens BespeakAct only when the user is logged in and both
				// realname_status and phone_status equal 1. A logged-in user missing either goes
				// to AuthenNameAct, and a logged-out user goes to LoginAct. Positions above 2 do
				// nothing.
				if (position == 0) {

					if (mApplication.getIsLogin()) {
						AuthInfoDAO daoTemp = new AuthInfoDAO();
						// Auth info comes from mPreference, not from mAuthInfodao, so it reflects
						// the last stored AUTH_REQUEST result.
						daoTemp.getDAOByString(mPreference.getAuthInfo());
						if (daoTemp.getRealname_status() == 1
								&& daoTemp.getPhone_status() == 1) {
							i.setClass(getActivity(), BespeakAct.class);
							getActivity().startActivity(i);
						} else {
							i.setClass(getActivity(), AuthenNameAct.class);
							getActivity().startActivity(i);
						}
					} else {
						i.setClass(getActivity(), LoginAct.class);
						i.putExtra("isback", "1");
						startActivity(i);
					}

				} else if (position == 1) {
					i.putExtra("WEB_TYPE", 18);
					i.setClass(getActivity(), WebViewActivity.class);
					startActivity(i);
				} else if (position == 2) {
					i.putExtra("WEB_TYPE", 19);
					i.setClass(getActivity(), WebViewActivity.class);
					startActivity(i);
				}
			}
		});
	}

	/**
	 * 向服务器请求首页数据
	 */
	private void requestHomePage() {
		AppTool.Log("Start -------------------requestHomePage");//开始
		 // Each call replaces the shared dia and progressDialog; the callback below dismisses
		 // whatever progressDialog holds when it runs.
		 dia = new GetDialog();
		 progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
		 dia.show(mIsRefresh);
		// The home form carries no token fields, so the request is sent whether or not the user is
		// logged in.
		LocalFormBuilder builder = new LocalFormBuilder();
		RequestBody body = builder.build();
		// 使用自定义请求
		RequestRunable mRunable = new RequestRunable(getActivity());
		mRunable.setUrl("https://www.lender.example/app/index.html");
		mRunable.setIsShowToast(mIsRefresh);
		mRunable.setRequestBody(body);
		// 将自定义请求加入到线程池统一管理
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				String result = future.get();
				AppTool.Log("requestHomePage======="+result);
				// The future completes off the UI thread, so view work is posted to the UI
				// thread, for a null result too. Parsing goes through mHandler, which belongs to
				// the thread that created the fragment.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// onRefreshComplete ends the pull animation whether the request succeeded
						// or not.
						mRefreshScrollView.onRefreshComplete();
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
				// A null result leaves the cards unchanged and starts no real-name request.
				if (result != null) {
					// 首页数据更新
					mHandler.sendMessage(mHandler.obtainMessage(MAIN_REQUEST, result));
				}
			}
		});
	}

	/**
	 * 请求用户的实名认证信息
	 */
	private void requestAuthenInfo() {
		AppTool.Log("Start -------------------requestAuthenInfo");
		LocalFormBuilder builder = new LocalFormBuilder();
		// When there are no stored tokens or addToken returns false, nothing is sent and no
		// spinner appears.
		Set<String> tokens = mPreference.getUserToken();
		if (tokens != null) {
			if (builder.addToken(tokens)) {
				 dia = new GetDialog();
				 progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
				 dia.show(mIsRefresh);
				RequestBody body = builder.build();
				RequestRunable mRunable = new RequestRunable(getActivity());
				mRunable.setUrl("https://www.lender.example/app/account/realInfo.html");
				mRunable.setIsShowToast(mIsRefresh);
				mRunable.setRequestBody(body);
				mThreadPool.submit(mRunable, new FutureListener<String>() {
					@Override
					public void onFutureDone(Future<String> future) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
                        String result = future.get();
						if (result != null) {
                            AppTool.Log("requestAuthenInfo()===="+result);
							// The raw text is passed on; AUTH_REQUEST parses it in mHandler.
							mHandler.sendMessage(mHandler.obtainMessage(AUTH_REQUEST,result));
						}
					}
				});
			}
		}
	}

	/**
	 * 解析宝数据
	 */
	private void initDataBao() {
		if (mHomeDao != null) {
			// Banners are replaced, not appended: the list is cleared, then each URL becomes one
			// PicDAO with all other fields 0, so three URLs give three entries.
			mCustomData.clear();
			List<String> picList = mHomeDao.getBanner_list();
			if (picList != null) {
				for (String url : picList) {// 活动本地数据处理
					mCustomData.add(new PicDAO(0, 0, 0, url, 0));
				}
				mAdapter.notifyDataSetChanged();
			}

			// getRecommed_dao feeds the bao card; a null hides the card.
			FirmlyDAO dao = mHomeDao.getRecommed_dao();
			if (dao == null) {
				mBaoKuanLayout.setVisibility(View.GONE);
			} else {
				// isShown is false when the card or any ancestor is not visible, and only then is
				// VISIBLE set.
				if (!mBaoKuanLayout.isShown()) {
					mBaoKuanLayout.setVisibility(View.VISIBLE);
				}
				mBaoAprTv.setText("" + dao.getApr());// Bao年化利率
				String money = AppTool.convertMoney1(String.valueOf(dao
						.getAccount()));
				mBaoLowestTv
						.setText("投资限额" + "  " + money + "元");// Bao投资限额
				mBaoLimitTv
						.setText("投资期限" + "  " + dao.getTime_limit());// Bao投资期限
				// The running countdown is stopped first, so each refresh restarts it from the new
				// raise_end_time.
				if (mCountdownView.isRunning()) {
					mCountdownView.stop();
				}
				// 宝可贷计时器
				long time = dao.getRaise_end_time();
				// A zero or negative raise_end_time hides the countdown row and leaves the
				// countdown stopped.
				if (time > 0) {
					mCountDownLayout.setVisibility(View.VISIBLE);
					mCountdownView.setBaseTime3(time);
					mCountdownView.start();
				} else {
					mCountDownLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 解析稳稳数据
	 */
	private void initDataGu() {
		if (mHomeDao != null) {
			// getIndex_dao feeds the Gu card; unlike the bao card it has no countdown and also
			// shows the product name.
			FirmlyDAO dao = mHomeDao.getIndex_dao();
			if (dao == null) {
				mGuShouLayout.setVisibility(View.GONE);
			} else {
				if (!mGuShouLayout.isShown()) {
					mGuShouLayout.setVisibility(View.VISIBLE);
				}
				mGuAprTv.setText("" + dao.getApr());// Gu年化利率
				mGuLimitTv.setText("投资期限" + "  " + dao.getTime_limit());
				String money = AppTool.convertMoney1(String.valueOf(dao
						.getLowest_account()));
				// The Gu card shows getLowest_account, while the bao card shows getAccount; both
				// go through AppTool.convertMoney1.
				mGuLowestTv
						.setText("起投金额" + "  " + money + "元");// Gu起投金额
				mGuBiaoNameTv.setText(dao.getName());
			}

		}
	}

	/**
	 * 根据登陆或注销显示View
	 */
	private void showViewByLoginState() {
		// mApplication's flag, not the tokens, decides which header is drawn; onActivityResult
		// resets that flag from the stored tokens.
		if (mApplication.getIsLogin()) {
			mLoginSuccessLayout.setVisibility(View.VISIBLE);
			// The real name is shown only when realname_status is 1; otherwise username goes
			// through AppTool.replacephone, and username stays empty until the first successful
			// AUTH_REQUEST.
			mUnLoginLayout.setVisibility(View.GONE);

			// 显示实名或手机号
			if (mAuthInfodao != null && mAuthInfodao.getRealname_status() == 1)
				mNameTv.setText(mAuthInfodao.getRealname());
			else
				mNameTv.setText(AppTool.replacephone(username));

			// 显示消息状态
			if (unread > 0) {
				// This branch only shows the marker; hiding it when the count is zero is left to
				// WORTH_REQUEST.
				mMessgaeNewIv.setVisibility(View.VISIBLE);
			}
			mHomePageLoginState = true;
		} else {
			// The logged-out branch resets the avatar and hides the marker whatever the unread
			// count is.
			mFaceImage.setImageResource(R.drawable.default_head);
			mLoginSuccessLayout.setVisibility(View.GONE);
			mUnLoginLayout.setVisibility(View.VISIBLE);
			mMessgaeNewIv.setVisibility(View.GONE);
			mHomePageLoginState = false;
		}
	}

	/**
	 * 返回刷新界面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login state is rebuilt from the stored tokens on every result, whatever the request
		// code. MAIN_REQUEST comes from the message centre.
		TokenDAO dao = TokenDAO.getTokenDAO(
				mPreference.getUserToken());
		mApplication.setIsLogin(dao!=null);
		// A login screen that returns with tokens stored starts the real-name request, which then
		// chains to account basics.
		if (requestCode == MainAct.LOGIN_REQUEST_CODE) {
			if (dao!=null) {
				requestAuthenInfo();
			}
			showViewByLoginState();
		} else if (requestCode == MainAct.ACCOUNT_REQUEST_CODE) {
			if (data != null) {
				if (data.getIntExtra("UPLOAD_IMAGE_SUCCESS", 0) == 1) {
					// 重新加载头像
					String path = AppTool.avatar;
					// Relative avatar paths get the site base in front, so "/img/a.png" becomes a
					// full address, while a value starting with "htt" is kept as is;
					// AppTool.avatar is updated so later loads use the full form.
					if(!AppTool.avatar.startsWith("htt")){
                    	path ="https://www.lender.example"+path;
                    	AppTool.avatar=path;	
                    }
					mImageLoader.displayImage(AppTool.avatar, mFaceImage,
							getDisplayImageOptions());
				}
			}
			showViewByLoginState();
		} else if (requestCode == MAIN_REQUEST) {
			// Returning from the message centre reloads account basics with 0, which updates the
			// unread count and earnings without reloading the avatar.
			requestWorthDetail(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 当前Fragment显示或隐藏时会调用此方法
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden == false) {
			// Auth is requested again only when the app is logged in but the header was last drawn
			// logged out, for example after a login made while this fragment was hidden.
			if (mApplication.getIsLogin() && mHomePageLoginState == false) {
				AppTool.Log("requestAuthenInfo");
				requestAuthenInfo();
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Every login redirect here uses startActivityForResult with MainAct.LOGIN_REQUEST_CODE, so
	 * onActivityResult can refresh the header afterwards.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			switch (v.getId()) {
			// 进入账户安全或登陆页面
			case R.id.face_image: {

				if (mApplication.getIsLogin()) {
					i.setClass(getActivity(), AccountSafeAct.class);
					startActivityForResult(i, MainAct.ACCOUNT_REQUEST_CODE);
				} else {
					i.putExtra("isback", "1");
					i.setClass(getActivity(), LoginAct.class);
					startActivityForResult(i, MainAct.LOGIN_REQUEST_CODE);
				}
			}
				break;

			// 点击该处 跳转到消息中心
			case R.id.message_iv: {
				if (mApplication.getIsLogin()) {
					i.setClass(getActivity(), MessageAct.class);
					startActivityForResult(i, MAIN_REQUEST);
				} else {

					i.setClass(getActivity(), LoginAct.class);
					i.putExtra("isback", "1");
					startActivityForResult(i, MainAct.LOGIN_REQUEST_CODE);
				}

			}
				break;

			// 点击该处 跳转到宝可贷详情
			case R.id.bao_kuan_layout:
				if (mApplication.getIsLogin()) {
					// A tap does nothing until the card's dao is loaded; both product cards send
					// the same extras, including STYLE 1, and differ only in which dao supplies
					// them.
					FirmlyDAO dao = mHomeDao.getRecommed_dao();
					if (dao != null) {
						i.putExtra("ID", dao.getId());// ID
						i.putExtra("STYLE", 1);
						i.putExtra("UUID", dao.getUuid());// UUID
						i.putExtra("COUNT_DOWN_TIME",
								dao.getCount_down_time());
						i.putExtra("RAISE_END_TIME",
								dao.getRaise_end_time());
						i.setClass(getActivity(), FirmlyDetailAct.class);
						startActivity(i);
					}
				} else {

					i.setClass(getActivity(), LoginAct.class);
					i.putExtra("isback", "1");
					startActivityForResult(i, MainAct.LOGIN_REQUEST_CODE);
				}

				break;

			// 点击该处 跳转到稳稳赚详情
			case R.id.wenwen_gushou_layout:
				if (mApplication.getIsLogin()) {
					FirmlyDAO dao = mHomeDao.getIndex_dao();
					if (dao != null) {
						i.putExtra("ID", dao.getId());// ID
						i.putExtra("STYLE", 1);
						i.putExtra("UUID", dao.getUuid());// UUID
						i.putExtra("COUNT_DOWN_TIME",
								dao.getCount_down_time());
						i.putExtra("RAISE_END_TIME",
								dao.getRaise_end_time());
						i.setClass(getActivity(), FirmlyDetailAct.class);
						startActivity(i);
					}
				} else {

					i.setClass(getActivity(), LoginAct.class);
					i.putExtra("isback", "1");
					startActivityForResult(i, MainAct.LOGIN_REQUEST_CODE);
				}

				break;
			default:
				break;
			}

		}
	};
	/**
	 * Public static holder that pairs a TextView with a SmartImageView.
	 */
	public static class Holder{
		public TextView textView;
		public SmartImageView imageView;
	}

	/**
	 * Result dispatcher: MAIN_REQUEST parses home data, AUTH_REQUEST parses real-name info,
	 * WORTH_REQUEST applies account basics, and LOGIN_REQUEST runs the inherited requestRefresh.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_REQUEST:// 刷新token
				// Reached when the refresh-token call answers "12"; once requestRefresh reports
				// back through its listener, the real-name request is repeated.
				requestRefresh(getActivity(), new RefreshListener() {
					@Override
					public void refreshListener() {
						requestAuthenInfo();
					}
				});
				break;
			case MAIN_REQUEST:

				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optInt yields 0 for a missing or non-numeric res_code, so only an explicit 1
					// updates the cards.
					int res_code = jsonObject.optInt("res_code");
					if (res_code == 1) {
						if (mHomeDao == null) {
							mHomeDao = new HomePageDAO();
						}
						mHomeDao.getHomePageDaoByJson(result);
						initDataBao();
						initDataGu();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even when parsing failed or res_code was not 1, so any non-null home
				// response starts the real-name request for a user whose stored tokens decode.
				TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
				if(dao!=null){
					requestAuthenInfo();
				}
				break;
			case WORTH_REQUEST:

				// Already parsed and checked for res_code 1 on the worker thread in
				// requestWorthDetail.
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					unread = jsonObject.optInt("unreadMessageCount");
					String yesterdayEarnAmount = jsonObject.optString("yesterdayEarnAmount");
					// getString throws when avatar is absent, which skips the marker, earnings and
					// avatar updates below even though unread has already been set.
					String avatar = jsonObject.getString("avatar");
					AppTool.avatar=avatar;
					// Uses the same prefixing as onActivityResult; the full address is also saved
					// under "avatar" in sp_user.
					if(!avatar.startsWith("htt")){
						avatar ="https://www.lender.example"+avatar;
						AppTool.avatar=avatar;	
                    }
					SharedPreferences sp = getActivity()
							.getSharedPreferences("sp_user", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putString("avatar", avatar);
					editor.commit();
					if (unread > 0) {
						mMessgaeNewIv.setVisibility(View.VISIBLE);
					} else {
						mMessgaeNewIv.setVisibility(View.GONE);
					}
					if (yesterdayEarnAmount != null) {
						mYeasterdayTv.setText(AppTool.convertMoney(yesterdayEarnAmount));
					}
					// arg1 carries requestWorthDetail's downloadImage: 1 after a successful
					// real-name reply, 0 after the message centre.
					if (msg.arg1 == 1) {
						// 重新加载头像
						mImageLoader.displayImage(AppTool.avatar, mFaceImage,
								getDisplayImageOptions());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case AUTH_REQUEST:
				// 处理返回实名信息
				String authResult = (String) msg.obj;
				try {
					Message message = Message.obtain();
					JSONObject rootObject = new JSONObject(authResult);
					// getString returns a numeric code as text, so a JSON 1 matches "1"; a missing
					// res_code throws and nothing else happens.
					code = rootObject.getString("res_code");
					if (code.equals("1")) {
						// The auth set is stored in mPreference first, which the banner's
						// position-0 tap reads; then mAuthInfodao, username and
						// MyApplication.name_state are updated before the header is redrawn.
						Set<String> auth = AuthInfoDAO.getAuthByJson(authResult);
						mPreference.setAuthInfo(auth);
						mAuthInfodao = new AuthInfoDAO();
						mAuthInfodao.getDAOByString(auth);
						username=rootObject.getString("username");
						MyApplication.name_state=mAuthInfodao.getRealname_status();
						showViewByLoginState();
						// Passing 1 makes WORTH_REQUEST reload the avatar.
						requestWorthDetail(1);
						
					}
					else if (code.equals("3")) {
					 // Codes "3" and "4" go to the session handler and any other code is ignored;
					 // the Message obtained before parsing is used only by these two branches.
					 message.what=22;// 刷新token
					 handler.sendMessage(message);
					
					}
					else if (code.equals("4")) {//其他地方登录
						message.what=23;
						 handler.sendMessage(message);
						
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}

	};
	
	// 提示登录的dialog
	private void showDialog() {
		// Builds a login prompt from dialog_islogin; confirm opens LoginAct with isback "1"
		// without waiting for a result.
		mDialog = new Dialog(getActivity(), R.style.dialog_theme);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_islogin);
		Button confirm = (Button) mDialog.findViewById(R.id.bt_sure);
		Button cancel = (Button) mDialog.findViewById(R.id.bt_cancle);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginAct.class);
				intent.putExtra("isback", "1");
				startActivity(intent);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * downloadImage reaches WORTH_REQUEST unchanged as arg1.
	 */
	private void requestWorthDetail(int downloadImage) {
		AppTool.Log("Start -------------------requestWorthDetail");
		LocalFormBuilder builder = new LocalFormBuilder();
		Set<String> tokens = mPreference.getUserToken();
		if (tokens != null) {
			if (builder.addToken(tokens)) {
				 dia = new GetDialog();
				 progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
				 dia.show(mIsRefresh);
				RequestBody body = builder.build();
				RequestRunable mRunable = new RequestRunable(getActivity());
				mRunable.setUrl("https://www.lender.example/app/account/basic.html");
				mRunable.setIsShowToast(mIsRefresh);
				mRunable.setRequestBody(body);
				mThreadPool.submit(mRunable, new FutureListener<String>() {
					@Override
					public void onFutureDone(Future<String> future) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
						String result = future.get();
						if (result != null) {
							AppTool.Log("requestWorthDetail======="+result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								// Only res_code 1 is passed on; other codes and text that does not
								// parse end with at most a stack trace.
								int res_code = jsonObject.optInt("res_code");
								if (res_code == 1) {

									mHandler.sendMessage(mHandler.obtainMessage(
											WORTH_REQUEST, downloadImage, 0,
											jsonObject));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Shown for real-name code "4"; a touch outside the dialog does not close it.
	 */
	private void showoutLoginDialog() {
		// 在其他地方登录的提示dialog

		 dialog = new Dialog(getActivity(), R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_islogin);
		Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
		Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
		TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);
		tx_logintx.setText(getResources().getString(R.string.out_login));

		dialog.setCanceledOnTouchOutside(false);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginAct.class);
				// Confirm only opens login with isback "0"; the stored data stays until a login
				// replaces it.
				intent.putExtra("isback", "0");
				startActivity(intent);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				SharedPreferences sp = getActivity().getSharedPreferences(
						"sp_user", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				// Cancel signs out locally by clearing sp_user, the user token, the auth info and
				// the login flag, then rebuilds the views so initView draws the logged-out header;
				// mHomeDao is kept, so the cards keep their last data.
				editor.clear();
				editor.commit();
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
				initView();
				// View setup runs again, so the refresh listener and a new adapter are registered
				// on the same views.
				initRefreshScollView();
				initDataBao();
				mListView = (HorizontalListView) mRootView
						.findViewById(R.id.list_View_hor);
				setupCustomLists();
			}
		});
		dialog.show();
	}

	private void sendresfresh() {
		AppTool.Log("Start -------------------sendresfresh");
		SharedPreferences sp = getActivity().getSharedPreferences("sp_user",
				Context.MODE_PRIVATE);
		// Defaults to an empty string when no refresh token is saved, and that value is still
		// posted.
		refresh_token = sp.getString("refresh_token", "");
		LocalFormBuilder builder = new LocalFormBuilder();
		RequestBody params = builder.add("refresh_token", refresh_token)
				.build();
		dia = new GetDialog();
		progressDialog= dia.getProgressDialog(getActivity(), "正在获取...");
		dia.show(mIsRefresh);
		RequestRunable runable = new RequestRunable(getActivity());
		runable.setUrl("https://www.lender.example/app/oauth/refresh_token.html");
		runable.setIsShowToast(mIsRefresh);
		runable.setRequestBody(params);
		mThreadPool.submit(runable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				String result = future.get();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
				if (result != null) {

					try {
						AppTool.Log("sendresfresh()+======done");
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();

						// Codes are compared as strings: "1" saves the tokens, "12" goes to
						// mHandler's LOGIN_REQUEST branch, and anything else goes to message 7.
						if (jsonObject.getString("res_code").equals("1")) {
							// getTokensByJson merges the new tokens with the TokenDAO currently
							// stored before they are saved.
							TokenDAO dao = TokenDAO.getTokenDAO(mPreference
									.getUserToken());
							// 刷新token
							mPreference.setUserToken(TokenDAO.getTokensByJson(
									result, dao));
							// 刷新成功后保存refresh_token并重新请求实名信息
							refresh_token = jsonObject
									.getString("refresh_token");
							// Saving the token and repeating the real-name request happen through
							// message 24 on the session handler.
							Message msg = Message.obtain();
							msg.what = 24;
							handler.sendMessage(msg);
						} else if (jsonObject.getString("res_code").equals("12")) {
							// 刷新token过期 让重新请求
							mHandler.sendEmptyMessage(LOGIN_REQUEST);
						}
						//处理其他错误
						else {
							// Any other code requires res_msg; if it is missing, the JSONException
							// means message 7 is never sent, and when it is sent, message 7 shows
							// fixed text instead of this res_msg.
							String res_msg=jsonObject.getString("res_msg");
							message.obj = res_msg;
							message.what = 7;// 登录失效，请重新登录
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
    //上报手机状态
	private void getPhonestaus() {

		// 添加指定参数
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Gathers device and app identifiers for a single startup report.
		String dev_guid = tm.getDeviceId();
		String dev_add_ip = AppTool.getLocalIpAddress();
		String dev_model = Build.MODEL;
		String dev_version = Build.VERSION.RELEASE;
		String dev_os = "android";
		String app_id = "com.rd.yunfu.app";
		String app_version = AppTool.getAppVersionName(getActivity());
		String app_channel_id = AppTool.getQu(getActivity());
		AppTool.Log("dev_guid=" + dev_guid + "++++dev_add_ip=" + dev_add_ip
				+ "+++dev_model=" + dev_model + "+++dev_version="
				+ dev_version + "+++dev_os" + dev_os + "+++app_id=" + app_id
				+ "++++app_version=" + app_version + "+++app_channel_id="
				+ app_channel_id);
		// The form also tags the event with app_module "other", app_func "startup" and app_type
		// "1st".
		RequestBody body = new LocalFormBuilder().add("dev_guid", dev_guid)
				.add("dev_guid", dev_guid).add("dev_add_ip", dev_add_ip)
				.add("dev_model", dev_model).add("dev_version", dev_version)
				.add("dev_os", dev_os).add("app_id", app_id)
				.add("app_version", app_version)
				.add("app_channel_id", app_channel_id)
				.add("app_module", "other").add("app_func", "startup")
				.add("app_type", "1st").build();

		RequestRunable mRunable = new RequestRunable(getActivity());
		mRunable.setUrl("https://www.lender.example/app/doOper.html");
		mRunable.setRequestBody(body);
		// This request creates no spinner; its callback dismisses whichever progressDialog another
		// request last stored.
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				String result = future.get();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
				if (result != null) {
					AppTool.Log(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// "yes" stops onActivityCreated from sending the report again; any other
						// code writes an empty value, so the next start retries, and a null result
						// changes nothing, which also leads to a retry.
						if (jsonObject.getString("res_code").equals("1")) {
							SharedPreferences sp = getActivity()
									.getSharedPreferences("sp_user",
											Context.MODE_PRIVATE);
							Editor editor = sp.edit();
							editor.putString("isfirstlogin", "yes");
							editor.commit();
						} else {
							SharedPreferences sp = getActivity()
									.getSharedPreferences("sp_user",
											Context.MODE_PRIVATE);
							Editor editor = sp.edit();
							editor.putString("isfirstlogin", "");
							editor.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}
}
