/*
 * Shows the user's records as four paged, pull-to-refresh lists plus one extra panel, with only
 * one of them visible at a time and a dialog at the top to switch between them. The which field
 * picks the view. Each send method hides every view and shows its own list. It then posts the page
 * number and user token to its endpoint on the shared thread pool, parses the JSON reply into DAO
 * rows, and passes the rows or an error code to handler. handler appends the rows to the matching
 * list, and AppTool.islistmore decides whether it only refreshes the current adapter (load more)
 * or rebuilds it through the matching init method. Each init method must run once before its send
 * method, because the send method and its callback use the list view and adapter that init sets
 * up.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.AllRecordAdapter;
import com.rd.yunfu.adapter.InvestmentAdapter;
import com.rd.yunfu.adapter.RechargeRecordAdapter;
import com.rd.yunfu.adapter.WithdrawRecordAdapter;
import com.rd.yunfu.data.InvestmentDAO;
import com.rd.yunfu.data.RecordDAO;
import com.rd.yunfu.fragment.PaymentOKFrag;
import com.rd.yunfu.fragment.PaymentWaitFrag;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.ui.MenuItemClickListener;
import com.rd.yunfu.ui.ViewPagerIndicator;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.rd.yunfu.util.PreferenceManage;
import com.rd.yunfu.util.ThreadPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the action bar's menu listener, so taps on back and on the title arrive in
 * onMenuItemClicked.
 */
public class TransactionRecordsActivity extends FragmentActivity implements MenuItemClickListener,OnClickListener{

	/**
	 * Supplies the stored user token that every send method must attach; without one no request is
	 * sent.
	 */
	protected PreferenceManage mPreference;
	private Context mContext;
	private RelativeLayout mRootView;
    private ActionBar mActionBar;
    
    /**
     * Recreated on each send call, only to produce progressDialog.
     */
    private GetDialog dia;
    private ViewPager mViewPager;
    private ViewPagerIndicator mIndicator;
    /**
     * Tab titles from a string array resource. The indicator receives the whole list, while
     * initItems makes a page for at most the first two.
     */
    private List<String> mItemTitles;
    /** Tab页面列表 */
    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    /** ViewPager的适配器 */
    private FragmentPagerAdapter mAdapter;
    
    /**
     * Panel shown instead of a list when which is 2; it has no page counter or request of its own
     * here.
     */
    private LinearLayout rel_payment_records;
    private PullToRefreshListView all_records_list;//全部记录list
    private AllRecordAdapter allrecordadapter;
    /**
     * Page counters like this one start at 1 and go up by one on pull-up. They return to 1 on
     * pull-down or on a new dialog choice, and drop back by one when a load-more fails.
     */
    private int allrecordcurrentPage= 1;
    /**
     * Each of these lists is replaced rather than cleared when its view starts afresh. That is why
     * handler rebuilds the adapter in that case instead of calling setData on the old one.
     */
    private ArrayList<RecordDAO> allrecordrecordlist = new ArrayList<RecordDAO>();
    private PullToRefreshListView invest_record_list;//投资记录list
    private InvestmentAdapter investmentadapter;
    private int InvestmentcurrentPage= 1;
    private ArrayList<InvestmentDAO> investrecordlist = new ArrayList<InvestmentDAO>();
    private PullToRefreshListView recharge_record_list;//充值记录list
    private RechargeRecordAdapter rechargedapter;
    private int rechargecurrentPage= 1;
    private ArrayList<RecordDAO> rechargerecordlist = new ArrayList<RecordDAO>();
    private PullToRefreshListView rel_withdrawals_list;//提现记录list
    private WithdrawRecordAdapter withdrawdapter;
    private int withdrawcurrentPage= 1;
    private ArrayList<RecordDAO> withdrawrecordlist = new ArrayList<RecordDAO>();
    
    private Intent i;
    private String isfirstsend = "1";
    private String isopen ;
    /**
     * Last error text received by handler's case 7.
     */
    private String errmsg;
    

	/**
	 * One dialog shared by all four lists; every send call replaces it and every callback
	 * dismisses whatever it holds at that moment.
	 */
	private CustomProgressDialog progressDialog = null;
    //线程池
    protected ThreadPool mThreadPool;
    private Dialog dialog;//导航按钮控制的弹框
    
    private int which;//弹框显示哪个列表的标识
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_transaction_records);
		mContext = TransactionRecordsActivity.this;
		// Opens on the investment list, which matches the title set in initActionBar. The values
		// are 0 all records, 1 investment, 2 payment panel, 3 recharge and 4 withdrawal.
		which = 1;
		// The pool is taken from MyApplication, so requests go to a pool owned by the application
		// rather than by this activity.
		mThreadPool = ((MyApplication) getApplication()).getThreadPool();
		mPreference = new PreferenceManage(this);
		// initTwoView must run first, because initItems loops over mItemTitles and initActionBar
		// builds on mRootView.
		initTwoView();
		initItems();
        // initItems has already built mAdapter, so the pager gets its adapter before the indicator
        // is tied to it at page 0.
        mIndicator.setTabItemTitles(mItemTitles);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager, 0);
        initActionBar();
        // initEvery binds the four list views and their adapters before whichone runs, because the
        // send methods and their callbacks use them.
        initEvery();
        whichone();
	}
	
	@Override
	  public void onResume(){
	     super.onResume();
	     // Any progress dialog still open from an earlier request is closed on every resume.
	     if(progressDialog!=null&&progressDialog.isShowing()){
	    	progressDialog.dismiss();
	     }
	}
    
	/**
	 * Created on the main thread during construction with no Looper argument, so every case runs
	 * on the UI thread. The network callbacks send messages here instead of touching the lists
	 * directly. Codes 1, 8, 9 and 10 carry rows for investment, recharge, withdrawal and all
	 * records; 7 carries error text; 4 means res_code 3.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1://投标记录
					investrecordlist.addAll((ArrayList<InvestmentDAO>) msg.obj);
					// The page's rows come in msg.obj and join the list here, on the UI thread. A
					// load-more page only needs the spinner stopped and the grown list given to
					// the existing adapter. Any other result rebuilds the adapter through
					// inittouRecord, because a pull-down refresh replaces investrecordlist with a
					// new ArrayList that the old adapter does not hold. inittouRecord also clears
					// AppTool.islistmore.
					if(AppTool.islistmore.equals("1")){
						invest_record_list.onRefreshComplete();
						investmentadapter.setData(investrecordlist);
						AppTool.islistmore="";
					}else{
						inittouRecord();
					}
					break;
				// Sent for res_code 3: the sp_user preferences are wiped, the login screen opens
				// with isback set to "0", and this activity finishes.
				case 4:
					Toast.makeText(TransactionRecordsActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
					SharedPreferences sp = getSharedPreferences("sp_user",
							MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.clear();
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(TransactionRecordsActivity.this, LoginAct.class);
					intent.putExtra("isback", "0");
					startActivity(intent);
					finish();
					break;
				case 5:
					Toast.makeText(TransactionRecordsActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(TransactionRecordsActivity.this, "无相关数据", Toast.LENGTH_SHORT).show();
					break;
				case 7:
					// Holds res_msg from codes 5 and 0, or from any other non-success code; in
					// that last case optString can make it an empty string.
					errmsg = (String) msg.obj;
					if(errmsg.equals("暂无数据")){
						Toast.makeText(TransactionRecordsActivity.this, "没有过往记录", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TransactionRecordsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
					// A failed load-more asks for the same page on the next pull-up.
					if(AppTool.islistmore.equals("1")){
						// Example: page 2 has loaded, a pull-up raises the counter to 3, the
						// server returns an error, and the counter goes back to 2. which 2 has no
						// counter to adjust.
						if(which==0){
							allrecordcurrentPage--;
						}else if(which==1){
							InvestmentcurrentPage--;
						}else if(which==3){
							rechargecurrentPage--;
						}else if(which==4){
							withdrawcurrentPage--;
						}
					}
					// whichinit rebuilds the visible list's adapter, which ends its refresh
					// spinner and clears islistmore so the next reply is not treated as a
					// load-more.
					whichinit();
					break;
				case 8://充值记录
					// Same two paths as case 1, applied to the recharge list and its adapter.
					rechargerecordlist.addAll((ArrayList<RecordDAO>) msg.obj);
					if(AppTool.islistmore.equals("1")){
						recharge_record_list.onRefreshComplete();
						rechargedapter.setData(rechargerecordlist);
						AppTool.islistmore="";
					}else{
						initRechargeRecord();
					}
					break;	
				case 9://提现记录
					withdrawrecordlist.addAll((ArrayList<RecordDAO>) msg.obj);
					if(AppTool.islistmore.equals("1")){
						rel_withdrawals_list.onRefreshComplete();
						withdrawdapter.setData(withdrawrecordlist);
						AppTool.islistmore="";
					}else{
						initWirhdrawRecord();
					}
					break;	
				case 10://全部记录
					allrecordrecordlist.addAll((ArrayList<RecordDAO>) msg.obj);
					if(AppTool.islistmore.equals("1")){
						all_records_list.onRefreshComplete();
						allrecordadapter.setData(allrecordrecordlist);
						AppTool.islistmore="";
					}else{
						initAllrecord();
					}
					break;	
			}
	}};
	
	
	/**
	 * Binds the four list views and the payment panel, gives each list an adapter over its
	 * still-empty data and refresh listeners, then hides them all. whichone later shows one.
	 */
	private void initEvery() {
		all_records_list = (PullToRefreshListView)findViewById(R.id.all_records_list);
		invest_record_list = (PullToRefreshListView)findViewById(R.id.invest_record_list);
		recharge_record_list = (PullToRefreshListView)findViewById(R.id.recharge_record_list);
		rel_withdrawals_list = (PullToRefreshListView)findViewById(R.id.rel_withdrawals_list);
		rel_payment_records = (LinearLayout) findViewById(R.id.rel_payment_records);

		initAllrecord();
		inittouRecord();
		initRechargeRecord();
		initWirhdrawRecord();
		goneEvery();
		
	}

	/**
	 * Hides all five views. Every show step calls this first, so only its own view is visible
	 * afterwards.
	 */
	private void goneEvery() {
		all_records_list.setVisibility(View.GONE);
		invest_record_list.setVisibility(View.GONE);
		rel_payment_records.setVisibility(View.GONE);
		recharge_record_list.setVisibility(View.GONE);
		rel_withdrawals_list.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the view for the current which; only 2 stays local, and the others fetch their current
	 * page.
	 */
	private void whichone() {
		switch (which) {
		case 0:
			sendAllrecord();
			break;
		case 1:
			sendtouRecord();
			break;
		case 2:
			showbackmoney();
			break;
		case 3:
			sendRechargeRecord();
			break;
		case 4:
			sendWirhdrawRecord();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Rebuilds the adapter for which after an error; which 2 has no list and falls to default.
	 */
	private void whichinit() {
		switch (which) {
		case 0:
			initAllrecord();
			break;
		case 1:
			inittouRecord();
			break;
		case 3:
			initRechargeRecord();
			break;
		case 4:
			initWirhdrawRecord();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Builds on mRootView from initTwoView. The down-arrow title drawable is the one showDialog
	 * swaps out while its dialog is open and restores on dismiss.
	 */
	private void initActionBar() {
		mActionBar = new ActionBar(this, mRootView);
        mActionBar.setMenuItemClickListener(this);
        mActionBar.loadOptionsMenu(ActionBar.Menu.HELP);
        mActionBar.setTitle(R.string.invest_record);
        mActionBar.setTitleDrawable(R.drawable.nav_downarrow);
	}



	/**
	 * Looks up the root layout the action bar is built on, plus the pager, indicator and tab
	 * titles that onCreate wires together.
	 */
	private void initTwoView() {
		mRootView = (RelativeLayout) findViewById(R.id.rel_tran);
		
		
		mViewPager = (ViewPager) findViewById(R.id.id_vp);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        mItemTitles = Arrays.asList(getResources().getStringArray(R.array.backmoney_titles));
	}
	
	  /**
     * 全部记录的方法
     */
	private void sendAllrecord() {
		// The screen switches to this list before the token check, so the list is shown even when
		// a missing token stops the request.
		goneEvery();
		all_records_list.setVisibility(View.VISIBLE);
		String currentPage = Integer.toString(allrecordcurrentPage);
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("page", currentPage);
		// With no token set, or one that addToken rejects, a toast appears and neither the dialog
		// nor the request starts.
		Set<String> tokens = mPreference.getUserToken();
		if (tokens == null || !builder.addToken(tokens)) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		// Replaces progressDialog. The callback reads the field when it runs, so it closes
		// whichever dialog is current at that time.
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(TransactionRecordsActivity.this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(TransactionRecordsActivity.this);
		mRunable.setUrl("https://www.lendingapp.example/app/account/log.html");
		mRunable.setRequestBody(builder.build());
		// The listener reads the response body through future.get(). Dialog and spinner changes go
		// through runOnUiThread, and list data goes through handler.
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				// Posted before the result is read, so the dialog and spinner end for every
				// outcome, a null result included.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(progressDialog !=null && progressDialog.isShowing()){
							 progressDialog.dismiss();
					 }
					 all_records_list.onRefreshComplete();
					}
				});
				String result = future.get();
				AppTool.Log(result);
				// A null body sends nothing to handler; only the UI reset above takes place.
				if (result == null) {
					return;
				}
				try {
					// A reply that is not JSON, or that lacks res_code, the list key or an item
					// field, throws JSONException. The exception is only printed, and no message
					// reaches handler.
					JSONObject jsonObject = new JSONObject(result);
					Message message = Message.obtain();
					// res_code "1" is success. "3" maps to handler case 4, and "5", "0" and any
					// other code map to error case 7.
					if(jsonObject.getString("res_code").equals("1")){
						JSONArray array = jsonObject.getJSONArray("log_list");
						ArrayList<RecordDAO> rows = new ArrayList<RecordDAO>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							RecordDAO info = new RecordDAO();
							info.setAccount(item.getString("money"));
							info.setTitle(item.getString("name"));
							// For this list the title field holds name and the status field holds
							// use_money.
							info.setStatus(item.getString("use_money"));
							info.setAddtime(item.getString("add_time"));
									// Both branches append at the end. On an empty list i is 0 for
									// the first item, and the list is no longer empty after that.
									// The handler adds this page after the earlier ones, so with 10
									// items from page 1, page 2's items land at indexes 10 to 19.
									if (rows.size() == 0) {
										rows.add(i, info);
									} else {
										rows.add(rows.size(),
												info);
							}
						}
						// The whole page travels as one list in msg.obj. An empty page adds no
						// rows but still takes the rebuild or load-more path in handler.
						Message msg = Message.obtain();
							msg.what = 10;
							msg.obj = rows;
							handler.sendMessage(msg);
					}else if (jsonObject.getString("res_code").equals("5")) {
						message.obj = jsonObject.getString("res_msg");
						message.what = 7;
						handler.sendMessage(message);
					} else if (jsonObject.getString("res_code").equals("3")) {
						message.what = 4;
						handler.sendMessage(message);
					} else if (jsonObject.getString("res_code").equals("0")) {
						message.obj = jsonObject.getString("res_msg");
						message.what = 7;
						handler.sendMessage(message);
					} else {
						// optString gives an empty string when res_msg is missing, where getString
						// in the branches above would throw.
						message.obj = jsonObject.optString("res_msg");
						message.what = 7;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	 /**
     * 全部记录刷新加载更多
     */
	private void initAllrecord() {
		// Clearing islistmore first makes the next reply rebuild the adapter. The new adapter
		// wraps the current allrecordrecordlist, the same object handler appends to and passes to
		// setData on a load-more.
		AppTool.islistmore = "";
		// BOTH enables pull-down, which starts over, and pull-up, which fetches the next page.
		all_records_list.setMode(Mode.BOTH);
		allrecordadapter = new AllRecordAdapter(this);
		allrecordadapter.setData(allrecordrecordlist);
		all_records_list.setAdapter(allrecordadapter);
		// Ends any refresh spinner left over from the request that led to this rebuild.
		all_records_list.onRefreshComplete();
		allrecordadapter.notifyDataSetChanged();
		// Set again on every rebuild, replacing the listener from the earlier adapter.
		all_records_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
				isfirstsend = "1";
				AppTool.islistmore = "";
				// Pull-down starts over with a fresh list at page 1. Because islistmore is "", the
				// handler then rebinds the adapter to the new list.
				allrecordrecordlist = new ArrayList<RecordDAO>();
				allrecordcurrentPage = 1;
				sendAllrecord();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("更多");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");
				isfirstsend ="";
				AppTool.islistmore = "1";
				// Raised before the send; if the reply is an error, handler's case 7 takes it
				// back.
				allrecordcurrentPage ++;
				sendAllrecord();
			}
		});
		
	}
	 /**
     * 投标记录
     */
	private void sendtouRecord() {
		// Same flow as sendAllrecord for the investment list, except the success path is wrapped
		// in a null check instead of returning early.
		goneEvery();
		invest_record_list.setVisibility(View.VISIBLE);
		String currentPage = Integer.toString(InvestmentcurrentPage);
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("page", currentPage);
		Set<String> tokens = mPreference.getUserToken();
		if (tokens == null || !builder.addToken(tokens)) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(TransactionRecordsActivity.this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(TransactionRecordsActivity.this);
		mRunable.setUrl("https://www.lendingapp.example/app/account/hasTenderList.html");
		mRunable.setRequestBody(builder.build());
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(progressDialog !=null && progressDialog.isShowing()){
							 progressDialog.dismiss();
					 }
					 invest_record_list.onRefreshComplete();
					}
				});
				String result = future.get();
				AppTool.Log(result);
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						if(jsonObject.getString("res_code").equals("1")){
							JSONArray array = jsonObject.getJSONArray("has_tender_list");
							ArrayList<InvestmentDAO> rows = new ArrayList<InvestmentDAO>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								InvestmentDAO info = new InvestmentDAO();
								// Six string fields per item. If getString finds one missing it
								// throws, and the whole page is dropped in the catch below.
								info.setEndtime(item.getString("endtime"));
								info.setMoney(item.getString("money"));
								info.setName(item.getString("name"));
								info.setWait_interest(item.getString("wait_interest"));
								info.setYes_interest(item.getString("yes_interest"));
								info.setStatus(item.getString("status"));
								if (rows.size() == 0) {
									rows.add(i, info);
								} else {
									rows.add(rows.size(),
											info);
								}
							}
							Message msg = Message.obtain();
							// Code 1 routes the rows to the investment branch of handler.
							msg.what = 1;
							msg.obj = rows;
							handler.sendMessage(msg);
						}else if (jsonObject.getString("res_code").equals("5")) {
							message.obj = jsonObject.getString("res_msg");
							message.what = 7;
							handler.sendMessage(message);
						} else if (jsonObject.getString("res_code").equals("3")) {
							message.what = 4;
							handler.sendMessage(message);
						}else if (jsonObject.getString("res_code").equals("0")) {
							message.obj = jsonObject.getString("res_msg");
							message.what = 7;
							handler.sendMessage(message);
						}else {
							message.obj = jsonObject.optString("res_msg");
							message.what = 7;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	 /**
     * 投标记录刷新加载更多
     */
	private void inittouRecord() {
		// Same rebuild as initAllrecord for the investment list; handler's case 1 calls it after a
		// fresh first page.
		AppTool.islistmore = "";
		invest_record_list.setMode(Mode.BOTH);
		investmentadapter = new InvestmentAdapter(this);
		investmentadapter.setData(investrecordlist);
		invest_record_list.setAdapter(investmentadapter);
		invest_record_list.onRefreshComplete();
		investmentadapter.notifyDataSetChanged();
		invest_record_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
				AppTool.islistmore = "";
				// Replaced before sendtouRecord, so the first page fills a new list that the
				// rebuilt adapter will hold.
				investrecordlist = new ArrayList<InvestmentDAO>();
				InvestmentcurrentPage = 1;
				isfirstsend = "1";
				sendtouRecord();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("更多");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");
				isfirstsend ="";
				AppTool.islistmore = "1";
				InvestmentcurrentPage ++;
				sendtouRecord();
			}
		});
		
	}
	 /**
     * 回款记录
     */
	private void showbackmoney() {
		// Switches to the payment panel with no request, no page counter and no list reset.
		goneEvery();
		rel_payment_records.setVisibility(View.VISIBLE);
	}
	 /**
     * 充值记录
     */
	private void sendRechargeRecord() {
		// Same flow as sendAllrecord against the recharge endpoint; success sends code 8.
		goneEvery();
		recharge_record_list.setVisibility(View.VISIBLE);
		String currentPage = Integer.toString(rechargecurrentPage);
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("page", currentPage);
		Set<String> tokens = mPreference.getUserToken();
		if (tokens == null || !builder.addToken(tokens)) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(TransactionRecordsActivity.this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(TransactionRecordsActivity.this);
		mRunable.setUrl("https://www.lendingapp.example/app/account/rechargeLogList.html");
		mRunable.setRequestBody(builder.build());
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(progressDialog !=null && progressDialog.isShowing()){
							 progressDialog.dismiss();
					 }
					 recharge_record_list.onRefreshComplete();
					}
				});
				String result = future.get();
				AppTool.Log(result);
				if (result == null) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					Message message = Message.obtain();
					if(jsonObject.getString("res_code").equals("1")){
						JSONArray array = jsonObject.getJSONArray("recharge_log_list");
						ArrayList<RecordDAO> rows = new ArrayList<RecordDAO>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							RecordDAO info = new RecordDAO();
							info.setAccount(item.getString("money"));
							// type and trade_No fill fields that the all-records parsing leaves
							// unset.
							info.setType(item.getString("type"));
							info.setTrade_no(item.getString("trade_No"));
							info.setStatus(item.getString("status"));
							info.setAddtime(item.getString("add_time"));
							if (rows.size() == 0) {
								rows.add(i, info);
							} else {
								rows.add(rows.size(),
										info);
							}
						}
						Message msg = Message.obtain();
						msg.what = 8;
						msg.obj = rows;
						handler.sendMessage(msg);
					}else if (jsonObject.getString("res_code").equals("5")) {
						message.obj = jsonObject.getString("res_msg");
						message.what = 7;
						handler.sendMessage(message);
					} else if (jsonObject.getString("res_code").equals("3")) {
						message.what = 4;
						handler.sendMessage(message);
					}else if (jsonObject.getString("res_code").equals("0")) {
						message.obj = jsonObject.getString("res_msg");
						message.what = 7;
						handler.sendMessage(message);
					} else {
						message.obj = jsonObject.optString("res_msg");
						message.what = 7;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	 /**
     * 充值记录刷新加载更多
     */
	private void initRechargeRecord() {
		// Same rebuild as initAllrecord for the recharge list; handler's case 8 calls it after a
		// fresh page.
		AppTool.islistmore = "";
		recharge_record_list.setMode(Mode.BOTH);
		rechargedapter = new RechargeRecordAdapter(this);
		rechargedapter.setData(rechargerecordlist);
		recharge_record_list.setAdapter(rechargedapter);
		recharge_record_list.onRefreshComplete();
		rechargedapter.notifyDataSetChanged();
		recharge_record_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
				isfirstsend = "1";
				AppTool.islistmore = "";
				rechargerecordlist = new ArrayList<RecordDAO>();
				rechargecurrentPage = 1;
				sendRechargeRecord();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("更多");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");
				isfirstsend ="";
				AppTool.islistmore = "1";
				rechargecurrentPage ++;
				sendRechargeRecord();
			}
		});
	}
	 /**
     * 提现记录
     */
	private void sendWirhdrawRecord() {
		// Same flow as sendAllrecord against the withdrawal endpoint; success sends code 9.
		goneEvery();
		rel_withdrawals_list.setVisibility(View.VISIBLE);
		String currentPage = Integer.toString(withdrawcurrentPage);
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("page", currentPage);
		Set<String> tokens = mPreference.getUserToken();
		if (tokens == null || !builder.addToken(tokens)) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(TransactionRecordsActivity.this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(TransactionRecordsActivity.this);
		mRunable.setUrl("https://www.lendingapp.example/app/account/cashLogList.html");
		mRunable.setRequestBody(builder.build());
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(progressDialog !=null && progressDialog.isShowing()){
							 progressDialog.dismiss();
					 }
					 rel_withdrawals_list.onRefreshComplete();
					}
				});
				String result = future.get();
				AppTool.Log(result);
				if (result == null) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					Message message = Message.obtain();
					if(jsonObject.getString("res_code").equals("1")){
						JSONArray array = jsonObject.getJSONArray("cash_log_list");
						ArrayList<RecordDAO> rows = new ArrayList<RecordDAO>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							RecordDAO info = new RecordDAO();
							info.setAccount(item.getString("money"));
							// For this list the bank value is stored as the title.
							info.setTitle(item.getString("bank"));
							info.setStatus(item.getString("status"));
							info.setAddtime(item.getString("add_time"));
							if (rows.size() == 0) {
								rows.add(i, info);
							} else {
								rows.add(rows.size(),
										info);
							}
						}
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = rows;
						handler.sendMessage(msg);
					}else if (jsonObject.getString("res_code").equals("5")) {
						message.obj = jsonObject.getString("res_msg");
						message.what = 7;
						handler.sendMessage(message);
					} else if (jsonObject.getString("res_code").equals("3")) {
						message.what = 4;
						handler.sendMessage(message);
					}else if (jsonObject.getString("res_code").equals("0")) {
						message.obj = jsonObject.getString("res_msg");
						message.what = 7;
						handler.sendMessage(message);
					} else {
						message.obj = jsonObject.optString("res_msg");
						message.what = 7;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	 /**
     * 提现记录刷新加载更多
     */
	private void initWirhdrawRecord() {
		// Same rebuild as initAllrecord for the withdrawal list; handler's case 9 calls it after a
		// fresh page.
		AppTool.islistmore = "";
		rel_withdrawals_list.setMode(Mode.BOTH);
		withdrawdapter = new WithdrawRecordAdapter(this);
		withdrawdapter.setData(withdrawrecordlist);
		rel_withdrawals_list.setAdapter(withdrawdapter);
		rel_withdrawals_list.onRefreshComplete();
		withdrawdapter.notifyDataSetChanged();
		rel_withdrawals_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
				AppTool.islistmore = "";
				isfirstsend = "1";
				withdrawrecordlist = new ArrayList<RecordDAO>();
				withdrawcurrentPage = 1;
				sendWirhdrawRecord();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("更多");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");
				isfirstsend ="";
				AppTool.islistmore = "1";
				withdrawcurrentPage ++;
				sendWirhdrawRecord();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onMenuItemClicked(int menuId) {
		switch (menuId) {
		case R.id.action_back:
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			onBackPressed();
			break;
		case R.id.recordtop:
			showDialog();
			break;
		default:
			break;
		}
		
	}
	
	/**
     * 初始化展示的Items
     */
    private void initItems()
    {
        // Only indexes 0 and 1 get a fragment, so the pager has at most two pages whatever the
        // title count.
        for (int i = 0; i < mItemTitles.size(); i++)
        {
            Fragment fragment = null;
            switch (i)
            {
            case 0:
            	fragment = new PaymentWaitFrag();
            	break;
            case 1:
            	fragment = new PaymentOKFrag();
            	break;
            default:
                break;
            }
            if (fragment != null)
            {
            	mTabContents.add(fragment);
            }
        }
        // Serves fragments from mTabContents by position, so getCount must follow that list's size
        // and not the number of titles.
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
    
    /**
    * 弹框
     */
    private void showDialog(){
    	// Builds a new dialog on each open. Its dismiss listener restores the down arrow that is
    	// swapped for the open-state arrow below.
    	dialog = new Dialog(this,R.style.dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_record);
        dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mActionBar.setTitleDrawable(R.drawable.nav_downarrow);
			}
		});
        
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_record);
        // Pinned to the top at full width with wrapped height. A tap outside cancels it, which
        // also fires the dismiss listener.
        window.setGravity(Gravity.TOP);
        window.setLayout(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout rel_transaction_records = (LinearLayout) dialog.findViewById(R.id.rel_transaction_records);
        LinearLayout rel_invest_record = (LinearLayout) dialog.findViewById(R.id.rel_invest_record);
        // This local row shadows the rel_payment_records field: the field is the activity's panel,
        // while this is the dialog's row.
        LinearLayout rel_payment_records = (LinearLayout) dialog.findViewById(R.id.rel_payment_records);
        LinearLayout rel_recharge_record = (LinearLayout) dialog.findViewById(R.id.rel_recharge_record);
        LinearLayout rel_withdrawals_record = (LinearLayout) dialog.findViewById(R.id.rel_withdrawals_record);
        ImageView img_transaction_records = (ImageView) dialog.findViewById(R.id.img_transaction_records);
        ImageView img_invest_record = (ImageView) dialog.findViewById(R.id.img_invest_record);
        ImageView img_payment_records = (ImageView) dialog.findViewById(R.id.img_payment_records);
        ImageView img_recharge_record = (ImageView) dialog.findViewById(R.id.img_recharge_record);
        ImageView img_withdrawals_record = (ImageView) dialog.findViewById(R.id.img_withdrawals_record);
        
        // Every marker is hidden first, then only the one for the current which is shown.
        img_transaction_records.setVisibility(View.INVISIBLE);
        img_invest_record.setVisibility(View.INVISIBLE);
        img_payment_records.setVisibility(View.INVISIBLE);
        img_recharge_record.setVisibility(View.INVISIBLE);
        img_withdrawals_record.setVisibility(View.INVISIBLE);
        
        mActionBar.setTitleDrawable(R.drawable.nav_downarrow2);
        
        switch (which) {
		case 0:
			img_transaction_records.setVisibility(View.VISIBLE);
			break;
		case 1:
			img_invest_record.setVisibility(View.VISIBLE);
			break;
		case 2:
			img_payment_records.setVisibility(View.VISIBLE);
			break;
		case 3:
			img_recharge_record.setVisibility(View.VISIBLE);
			break;
		case 4:
			img_withdrawals_record.setVisibility(View.VISIBLE);
		default:
			break;
		}
        
        // Each row sets which before fetching, so whichinit and the selection marker follow the
        // new choice, and starts its list afresh at page 1, as its pull-down does.
        rel_transaction_records.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				which = 0;
				mActionBar.setTitle(R.string.all_records);
				allrecordrecordlist = new ArrayList<RecordDAO>();
				allrecordcurrentPage = 1;
				sendAllrecord();
				dialog.dismiss();
			}
		});
        
 
        rel_invest_record.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				which = 1;
				mActionBar.setTitle(R.string.invest_record);
				investrecordlist = new ArrayList<InvestmentDAO>();
				InvestmentcurrentPage = 1;
				sendtouRecord();
				dialog.dismiss();
			}
		});
        
       rel_payment_records.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Payment panel choice: no list is reset and no request is sent.
				which = 2;
				mActionBar.setTitle(R.string.payment_records);
				 showbackmoney();
				 dialog.dismiss();
			}
		});
        
        rel_recharge_record.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				which = 3;
				mActionBar.setTitle(R.string.recharge_record);
				rechargerecordlist = new ArrayList<RecordDAO>();
				rechargecurrentPage = 1;
				sendRechargeRecord();
				dialog.dismiss();
			}
		});
        
        rel_withdrawals_record.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				which = 4;
				mActionBar.setTitle(R.string.withdrawals_record);
				withdrawrecordlist = new ArrayList<RecordDAO>();
				withdrawcurrentPage = 1;
				sendWirhdrawRecord();
				dialog.dismiss();
			}
		});
        dialog.show();
    }
    
    @Override
	public void onBackPressed() {
		// The result is always RESULT_CANCELED, whatever records were viewed.
		setResult(RESULT_CANCELED);
		super.onBackPressed();

	}
}
