/*
 * Shows the signed-in user's investment records in a pull-to-refresh list, fetched page by page
 * from the server. Each request is submitted to the thread pool, and its callback parses the JSON
 * reply and posts a numbered message to the handler, which updates the list and views on the main
 * thread. Pull-down empties the list and asks for page 1. Pull-up asks for the next page and
 * appends it, with the static AppTool.islistmore flag telling the handler which of the two is
 * pending. A res_code of 3 starts a token refresh whose success stores the new tokens and repeats
 * the same page request; other failures end in a toast, a logout prompt or the login screen.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.InvestmentRrecordAdapter;
import com.rd.yunfu.data.InvestmentRrecordBean;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>
 * 类描述:投资记录
 *
 */
public class InvestmentRecordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Page number sent as the "page" form field, starting at 1; pull-up raises it before its
	 * request, and case 2 lowers it again when that request brings a server message instead of
	 * rows.
	 */
	private int currentPage = 1;
	private PullToRefreshListView invitation_list;
	private InvestmentRrecordAdapter listAdapter;
	/**
	 * Every row loaded since the last pull-down, in server order; pull-down swaps in a new empty
	 * list, which the adapter only sees once initView runs again.
	 */
	private ArrayList<InvestmentRrecordBean> bidrecordlist = new ArrayList<InvestmentRrecordBean>();
	private String id;
	private String errmsg;
	private CustomProgressDialog progressDialog = null;// 创建进度条
	private ArrayList<InvestmentRrecordBean> infos;
	private Dialog dialog;
	/**
	 * Shared by sendresfresh, which first reads it from sp_user and on success replaces it with
	 * the server's new token, and by handler case 24, which writes it back to sp_user.
	 */
	private String refresh_token;
	private String isfirstsend = "1";
	private GetDialog dia;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice);
		
		/** 加载菜单项 **/
		this.mActionBar.loadOptionsMenu(ActionBar.Menu.WORTHLIST);
		/** 设置标题 **/
		this.mActionBar.setTitle(R.string.worth_list);
		getAndroiodScreenProperty();
		// initView must run before the first request: it assigns invitation_list, which the
		// request callback calls onRefreshComplete on.
		initView();
		startDataRequest();
	}
	
	/**
	 * Keeps the screen width and density in the AppTool static fields.
	 */
	public void getAndroiodScreenProperty() {
		WindowManager wm = (WindowManager) InvestmentRecordActivity.this
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		AppTool.screenWidth = dm.widthPixels; // 屏幕宽度（像素）
		AppTool.density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
	}
	
	
	/**
	 * 
	 * 消息处理
	 * 
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Runs on the main thread; 1 and 2 come from the page request, 22 and 23 from its
			// res_code 3 and 4, and 24, 25 and 7 from the token refresh.
			switch (msg.what) {
			case 1:
				// Example: 10 rows shown, a pull-up brings 10 more, so with islistmore "1" the
				// adapter is given the 20-row list; after a pull-down the flag is empty, and
				// initView builds a new adapter over the fresh list.
				bidrecordlist.addAll((ArrayList<InvestmentRrecordBean>) msg.obj);
				if (AppTool.islistmore.equals("1")) {
					listAdapter.setData(bidrecordlist);
					// islistmore "1" marks a page appended to bidrecordlist; the adapter holds a
					// copy, so it is handed the grown list; any other value rebuilds the adapter
					// through initView.
					AppTool.islistmore = "";
				} else {
					// 设置适配器，填充显示数据
					initView();
				}
				break;
			case 4:
				Toast.makeText(InvestmentRecordActivity.this, "已无更多数据",
						Toast.LENGTH_SHORT).show();
				initView();
				break;
			case 2:
				errmsg = (String) msg.obj;
				// Only this exact server text counts as an empty record set; any other text is
				// shown as it is.
				if (errmsg.equals("暂无数据")) {
					Toast.makeText(InvestmentRecordActivity.this, "没有过往记录",
							Toast.LENGTH_SHORT).show();
					isfirstsend = "";
				}else{
					Toast.makeText(InvestmentRecordActivity.this, errmsg,
							Toast.LENGTH_SHORT).show();
				}
				// A failed load-more asks for the same page on the next pull-up.
				if (AppTool.islistmore.equals("1")) {
					currentPage--;
				}
				// Rebuilds the adapter so the list shows bidrecordlist as it now stands, including
				// the empty list left by a pull-down.
				initView();
				break;
			case 3:
				Toast.makeText(InvestmentRecordActivity.this, "请求失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
				
			// Reached when the token refresh answers with a code other than 1 or 12: every value
			// in sp_user is cleared, the login screen opens and this activity finishes.
			case 7:
				Toast.makeText(InvestmentRecordActivity.this,
						"登录失效，请重新登录", Toast.LENGTH_SHORT).show();
				SharedPreferences sp = InvestmentRecordActivity.this
						.getSharedPreferences("sp_user",
								MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				Intent  intent=new Intent();
				intent.setClass(InvestmentRecordActivity.this, LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
				InvestmentRecordActivity.this.finish();
				break;
				
			case 22:
				sendresfresh();
				break;
				
			case 23:
				showoutLoginDialog();
				break;
				
			case 24:

				// Retries with the same currentPage and islistmore, so a load-more interrupted by
				// a refresh still appends. On the path through case 25 the field still holds the
				// value sendresfresh read at its start, so that value is written back.
				SharedPreferences.Editor tokenEditor = InvestmentRecordActivity.this.getSharedPreferences("sp_user", MODE_PRIVATE).edit();
				tokenEditor.putString("refresh_token", refresh_token);
				tokenEditor.commit();
				startDataRequest();
				break; 
				
			case 25:
				// Reached when the refresh endpoint answers 12; the listener posts 24, so the page
				// request is retried once requestRefresh calls it.
				requestRefresh(mContext, new RefreshListener() {

					@Override
					public void refreshListener() {
						Message msg = Message.obtain();
						msg.what = 24;
						handler.sendMessage(msg);
					}
				});
				
				break;

			}

		}
	};
	
	/**
	 * Posts currentPage with the user's tokens to the invest-list endpoint and turns the reply
	 * into a handler message; with no token set, or when addToken returns false, only a login
	 * toast is shown and nothing is sent.
	 */
	private void startDataRequest() {
		
		String page = Integer.toString(currentPage);
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("page", page);
		
		Set<String> tokens = mPreference.getUserToken();
		if (tokens != null && builder.addToken(tokens)) {
		// A new dialog for each request; the field keeps only the latest, and each callback
		// dismisses whichever one is current.
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.app-host.example/app/account/myInvestList.html");
		mRunable.setRequestBody(builder.build());
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				String result = future.get();
				AppTool.Log(result);
				// Posted before the reply is parsed, so the dialog closes and the pull indicator
				// stops for every reply, even a null or unparseable one.
				runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						invitation_list.onRefreshComplete();
					}
				});
				// A null result or a JSONException posts no message, so the handler makes no
				// change to the list or the page number.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						if (jsonObject.getString("res_code").equals("1")) {
							JSONArray array = jsonObject.getJSONArray("my_invest_list");
									ArrayList<InvestmentRrecordBean> rows = new ArrayList<InvestmentRrecordBean>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject item = array.getJSONObject(i);
										InvestmentRrecordBean info = new InvestmentRrecordBean();
										// getString throws JSONException if any of these four
										// fields is missing, which drops the whole page, not just
										// that row.
										info.setName(item.getString("name"));
										info.setRepayment_yes_account(item.getString("repayment_yes_account"));
										info.setScales(item.getString("scales"));
										info.setWait_collection(item.getString("wait_collection"));
										// Both branches append; on an empty list index i equals
										// the current size, so items keep server order; case 1
										// adds the page after the earlier ones.
										if (rows.size() == 0) {
											rows.add(i, info);
										} else {
											rows.add(rows.size(),info);
										}
									}
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = rows;
									handler.sendMessage(msg);
								
						} else {
							// Codes 5, 0 and any unknown code reach case 2 with res_msg; 3 starts
							// a token refresh, 4 asks the user to log in again, and 12 calls
							// requestRefresh, then repeats this request directly without going
							// through the handler.
							if (jsonObject.getString("res_code").equals("5")) {
								message.obj = jsonObject.getString("res_msg");
								message.what = 2;
								handler.sendMessage(message);
							} else {
								if (jsonObject.getString("res_code").equals("3")) {
									message.what = 22;
									handler.sendMessage(message);
								}else if(jsonObject.getString("res_code")
										.equals("4")){
									message.what = 23;
									handler.sendMessage(message);
								}else if (jsonObject.getString("res_code").equals("0")) {
									message.obj = jsonObject.getString("res_msg");
									message.what = 2;
									handler.sendMessage(message);
								}
								else if (jsonObject.getString("res_code").equals("12")) {
									requestRefresh(mContext, new RefreshListener() {

										@Override
										public void refreshListener() {
											startDataRequest();
										}
									});
								}else {
									// the handler expects a String message text
									message.obj = jsonObject.optString("res_msg");
									message.what = 2;
									handler.sendMessage(message);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		}else{
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * 
	 * 设置数据
	 * 
	 */
	private void initView() {
		// Clearing the flag here means the reply after any rebuild is handled as a fresh load
		// unless a new pull-up sets it again.
		AppTool.islistmore = "";
		invitation_list = (PullToRefreshListView) findViewById(R.id.invitation_list);
		invitation_list.setMode(PullToRefreshBase.Mode.BOTH);
		// Each call builds a new adapter over the current bidrecordlist and sets the refresh
		// listener again, replacing the earlier one.
		listAdapter = new InvestmentRrecordAdapter(this);
		listAdapter.setData(bidrecordlist);
		invitation_list.setAdapter(listAdapter);
		invitation_list.onRefreshComplete();
		listAdapter.notifyDataSetChanged();
		invitation_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"刷新中...");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"释放刷新");
						AppTool.islistmore = "";
						// Replaced, not cleared: the adapter keeps showing the old rows until the
						// reply reaches case 1 or 2, whose initView hands it the new list.
						bidrecordlist = new ArrayList<InvestmentRrecordBean>();
						currentPage = 1;
					    isfirstsend = "1";
						startDataRequest();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						refreshView.getLoadingLayoutProxy().setPullLabel("更多");
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在获取数据...");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"松开获取更多数据");
						isfirstsend = "";
						AppTool.islistmore = "1";
						// The page number moves forward before the request; an answer that brings
						// no page moves it back (case 2), so the next pull-up asks for it again.
						currentPage = currentPage + 1;
						startDataRequest();

					}
				});

	}
	
	@Override
	public void onClick(View view) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Any showing progress dialog is closed on each resume, including one from a request still
		// running; that request's callback then finds it not showing and skips dismiss.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onMenuItemClicked(int position) {
		// Only the back action is handled, and it goes through onBackPressed, so the caller
		// receives RESULT_CANCELED.
		switch (position) {
		case R.id.action_back:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// 设置回传的参数
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	/**
	 * Shown for res_code 4: confirm opens the login screen and leaves the stored login in place,
	 * while cancel wipes sp_user, the tokens and the login flag and opens the main screen. Neither
	 * button finishes this activity.
	 */
	private void showoutLoginDialog() {
		dialog = new Dialog(this, R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_islogin);
		Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
		Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
		TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);
		tx_logintx.setText(getResources().getString(R.string.out_login));
		dialog.setCanceledOnTouchOutside(false);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(InvestmentRecordActivity.this, LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				SharedPreferences sp = InvestmentRecordActivity.this
						.getSharedPreferences("sp_user",
								MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
				Intent intent = new Intent();
				intent.setClass(InvestmentRecordActivity.this, MainAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
			}
		});
		dialog.show();
	}
	
	/**
	 * Sends the refresh token stored in sp_user (an empty string when none is stored). Code 1
	 * saves the token set TokenDAO builds from the reply and keeps the new refresh token in the
	 * field before posting 24; code 12 posts 25; any other code posts 7, which logs the user out.
	 */
	private void sendresfresh() {
		refresh_token = getSharedPreferences("sp_user", MODE_PRIVATE)
				.getString("refresh_token", "");
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("refresh_token", refresh_token);
		RequestBody body = builder.build();
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this,"正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.app-host.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				String result = future.get();
				runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
				// A null or unparseable reply posts nothing, so the page request that triggered
				// the refresh is not repeated.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						if (jsonObject.getString("res_code").equals("1")) {
							TokenDAO dao=TokenDAO.getTokenDAO(mPreference .getUserToken());
							Set<String> tokens=TokenDAO.getTokensByJson(result, dao);
							
							mPreference.setUserToken(tokens);
							
							refresh_token = jsonObject.getString("refresh_token");
							Message msg = Message.obtain();
							msg.what = 24;
							handler.sendMessage(msg);
						} else {
							if (jsonObject.getString("res_code").equals("12")) {
								Message msg = Message.obtain();
								msg.what = 25;
								handler.sendMessage(msg);
							} else {

								String res_msg = jsonObject.optString("res_msg");
								message.obj = res_msg;
								message.what = 7;
								handler.sendMessage(message);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}
}
