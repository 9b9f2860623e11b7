/*
 * Loads and lists the repayment schedule of one item, identified by an id taken from the "ID"
 * argument or from sendParams. requestList posts the user's tokens and the id through the shared
 * thread pool, parses the JSON reply in the pool's callback, and hands the outcome to the handler
 * as a message code. The handler then updates the adapter or shows a toast. An expired token
 * (res_code 12) goes through requestRefresh and retries the list. sendresfresh runs a separate
 * refresh_token exchange whose outcomes also come back as handler codes 22 to 25 and 7. The logout
 * dialog offers either a fresh login or a full sign-out to the main screen.
 */
package com.rd.yunfu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.RepayAdapter;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.RepaymentDAO;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.rd.yunfu.util.PreferenceManage;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepayFrag extends BaseFragment {

	private RelativeLayout mRootView;
	private PullToRefreshListView mListView;
	private RepayAdapter mAdapter;

	/**
	 * 0 means no item is chosen, and in that case onActivityCreated makes no request.
	 */
	private int itemId = 0;
	/**
	 * Holds the rows gathered so far, and is handed to the adapter on each successful load.
	 */
	private List<RepaymentDAO> repays = new ArrayList<RepaymentDAO>();
	/**
	 * Pull-up advances this page number, and pull-down resets it to 1.
	 */
	private int currentPage = 1;
	private String errmsg;
	private Dialog dialog;
	private String refresh_token;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mRootView = (RelativeLayout) inflater.inflate(
				R.layout.list_view_template, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle!=null){
			// getInt gives 0 when the key is missing, which leaves the fragment idle until
			// sendParams supplies an id.
			itemId = bundle.getInt("ID");
		}
		initView();
		// Clearing here drops rows left over from an earlier view of this fragment instance before
		// the first request.
		if(repays!=null){
			repays.clear();
		}
		if(itemId!=0){
			requestList();

		}
	}

	
	private void initView() {
		mRootView.setMinimumHeight((int) getResources().getDimension(
				R.dimen.min_height));
		mRootView.findViewById(R.id.repay_list_tips).setVisibility(View.VISIBLE);
		mListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.list_view);
		// Pulling starts out disabled. The callbacks below reset or advance currentPage before
		// each request.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new RepayAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
				// Pull-down starts over with a new list, so the reloaded rows are not appended to
				// the old ones.
				repays = new ArrayList<RepaymentDAO>();
				currentPage  = 1;
				requestList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("更多");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");
				currentPage += 1;
				requestList();
			}
		});
		
	}

	private void requestList() {
		LocalFormBuilder builder = new LocalFormBuilder();
		PreferenceManage preference = new PreferenceManage(getActivity());
		Set<String> tokens = preference.getUserToken();
		// A request is made only when stored tokens exist and addToken accepts them. Otherwise the
		// user is told to log in first and nothing is sent.
		if (null != tokens && builder.addToken(tokens)) {
			builder.add("id", String.valueOf(itemId));
			RequestRunable mRunable = new RequestRunable(getActivity());
			mRunable.setUrl("https://www.lender.example/app/invest/repayList.html");
			mRunable.setRequestBody(builder.build());
			mThreadPool.submit(mRunable, new FutureListener<String>() {

				@Override
				public void onFutureDone(Future<String> future) {
					final String result = future.get();
					if(getActivity()!=null){
						// The refresh indicator is stopped on the UI thread whatever the reply is,
						// but only while the fragment is still attached to an activity.
						getActivity().runOnUiThread(new Runnable() {
						
							@Override
							public void run() {
								mListView.onRefreshComplete();
								
							}
						});
					}
					if(result!=null){
						AppTool.Log(result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							Message message  = Message.obtain();
							// res_code picks the path: 1 loads rows, 0 and 5 show res_msg, 3 sends
							// code 2 with no text, 12 refreshes the token and retries, and any
							// other code shows the generic failure toast.
							if (jsonObject.getString("res_code").equals("1")) {
								JSONArray array = jsonObject.getJSONArray("repayList");
								for (int i = 0; i < array.length(); i++) {
									// Each array element is parsed into a RepaymentDAO from its
									// JSON text, and every row gets the same fixed repayment-type
									// label.
									Gson gson = new Gson();
									RepaymentDAO vo = gson.fromJson(array.get(i).toString(), RepaymentDAO.class);
									
									vo.setRepaymeny_type("本金+利息");
									// repays is cleared only in onActivityCreated and replaced
									// only on pull-down and in sendParams, so each successful
									// response appends to whatever it already holds.
									repays.add(vo);									
								}
								Message msg = Message.obtain();
								msg.what = 1;
								// Code 1 makes the handler give repays to the adapter and redraw
								// the list.
								handler.sendMessage(msg);
							}else if(jsonObject.getString("res_code").equals("5")){
								message.obj = jsonObject.getString("res_msg");
								message.what = 2;
								handler.sendMessage(message);
							}else if(jsonObject.getString("res_code").equals("3")){
								message.what = 2;
								handler.sendMessage(message);
							}else if(jsonObject.getString("res_code").equals("0")){
								message.obj = jsonObject.getString("res_msg");
								message.what = 2;
								handler.sendMessage(message);
							}else if(jsonObject.getString("res_code").equals("12")){
								// requestRefresh's callback reissues the whole request with the
								// same item id.
								requestRefresh(getActivity(), new RefreshListener() {
									
									@Override
									public void refreshListener() {
										requestList();
									}
								});
							}else {
								message.obj = jsonObject;
								message.what = 3;
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}		
				}
			});
		}else {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
		}
	}	

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * handleMessage runs there and not on the pool's thread. Codes 1 to 3 answer requestList,
	 * while 22 to 25 and 7 answer sendresfresh.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			// A reply that arrives after the user has left the screen has nothing to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 3:
				Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mAdapter.setRepayList(repays);
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				errmsg = (String) msg.obj;
				Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getActivity(),"已无更多数据",Toast.LENGTH_SHORT).show();
				// Besides the toast, initView builds a new adapter and sets the list's mode and
				// refresh listener again.
				initView();
				break;			
			case 7:
				Toast.makeText(getActivity(),"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
				// A lost session clears every value stored in sp_user before it opens the login
				// screen with isback set to "0".
				SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
				break;
			case 22:
				sendresfresh();
				break;
			case 23:
				showoutLoginDialog();
				break;
			case 24:
				// Saves the refresh_token that sendresfresh stored in the field, then retries the
				// list with the renewed tokens.
				SharedPreferences tokenSp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor tokenEditor = tokenSp.edit();
				tokenEditor.putString("refresh_token", refresh_token);
				tokenEditor.commit();
			    requestList();
			    break;
			case 25:
				// The refresh reply said the token expired, so requestRefresh runs first; its
				// callback posts 24, which stores the token and retries the list.
				requestRefresh(getActivity(), new RefreshListener() {
					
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

	@Override
	public void sendParams(Object params) {
		if(params instanceof Integer){
			// Each Integer replaces the item id and starts a request at once, on a new list so the
			// new item's rows do not follow the previous item's.
			itemId = ((Integer) params).intValue();
			repays = new ArrayList<RepaymentDAO>();
			requestList();
		}
		
		
	}

	private void showoutLoginDialog(){
		// A new dialog is built on each call. Because it cannot be closed by tapping outside, the
		// user has to choose one of the two buttons.
		dialog = new Dialog(getActivity(), R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_islogin);
		Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
		Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
		
		TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);
		tx_logintx.setText(getResources().getString(R.string.out_login));
		
		dialog.setCanceledOnTouchOutside(false);
		// Confirm leaves the stored session untouched and only opens the login screen.
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
				
			}
		});
		// Cancel signs out fully: the sp_user preferences, the stored tokens and the auth info are
		// cleared, and the app's login flag is turned off before the main screen opens.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SharedPreferences sp = getActivity().getSharedPreferences(
						"sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
				
			}
		});
		dialog.show();
	}
	private void sendresfresh()
	 {
		SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE); 
		 // When no refresh_token is stored, an empty string is sent.
		 refresh_token = sp.getString("refresh_token", "");
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("refresh_token",refresh_token);
		RequestBody body = builder.build();
		RequestRunable mRunable = new RequestRunable(getActivity());
		mRunable.setUrl("https://www.lender.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				if(result!=null){
					// The response carries the new tokens, so it is not logged.
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						// Success merges the reply's tokens into the stored TokenDAO and keeps the
						// new refresh_token in the field for code 24 to save. Code 3 repeats the
						// refresh through 22, 4 opens the logout dialog, 12 goes through 25, and
						// any other code is handled as a lost session through 7.
						if(jsonObject.getString("res_code").equals("1")){
							TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
							mPreference.setUserToken(TokenDAO.getTokensByJson(result, dao));
							refresh_token = jsonObject.getString("refresh_token");
							Message msg = Message.obtain();
							msg.what = 24;
							handler.sendMessage(msg);
						}else if(jsonObject.getString("res_code").equals("3")){
							message.what = 22;
							handler.sendMessage(message);
						}else if(jsonObject.getString("res_code").equals("4")){
							message.what = 23;
							handler.sendMessage(message);
						}else if(jsonObject.getString("res_code").equals("12")){
							Message msg = Message.obtain();
							msg.what = 25;
							handler.sendMessage(msg);
						}else{
							String res_msg = jsonObject.getString("res_msg");
							message.obj = res_msg;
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

}
