/*
 * Shows the signed-in user's collection records page by page, with pull-down to reload and pull-up
 * to load more. Every list request carries the user token from mPreference; without one only a
 * toast appears. The reply's res_code routes the flow: 1 appends rows, 5 and unknown codes show
 * res_msg, 3 starts a token refresh, 4 offers sign-out, and 12 calls requestRefresh and then
 * retries. sendresfresh swaps the stored tokens and, through handler code 24, saves the new
 * refresh token and repeats the list request. The static AppTool.islistmore flag, shared with
 * HelpRegistFrag, marks a pull-up so the handler appends instead of rebuilding and failures step
 * currentPage back.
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
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.PaymentWaitAdapter;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.InvestmentDAO;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOKFrag extends BaseFragment {
	private LinearLayout mRootView;
	private PullToRefreshListView list;
	private PaymentWaitAdapter listAdapter;
	/**
	 * Page sent as "page"; pull-up adds 1, and a failed or unanswered load-more subtracts it
	 * again.
	 */
	private int currentPage = 1;
	private ArrayList<InvestmentDAO> bidrecordlist = new ArrayList<InvestmentDAO>();
	private GetDialog dia;
	private CustomProgressDialog progressDialog = null;
	private String errmsg;
	/**
	 * Read from the "sp_user" preferences in sendresfresh, replaced by the server's value, then
	 * written back by case 24.
	 */
	private String refresh_token;
	/**
	 * Held in a field so the button listeners can dismiss the sign-out dialog.
	 */
	private Dialog dialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (LinearLayout) inflater.inflate(R.layout.frag_listview, null);
		return mRootView;
	}
	

	
	@Override
	public void onResume() {
		super.onResume();
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bidrecordlist is not replaced here, so if the view is created again the rows already
		// held stay and the next page is appended to them.
		initView();
		startDataRequest();
	}

	/**
	 * Creates a new adapter over the current bidrecordlist and clears the flag; handler cases 1, 2
	 * and 4 call it to redraw.
	 */
	private void initView() {
		AppTool.islistmore = "";
		list = (PullToRefreshListView) mRootView.findViewById(R.id.list);
		list.setMode(PullToRefreshBase.Mode.BOTH);
		listAdapter = new PaymentWaitAdapter(getActivity());
		listAdapter.setData(bidrecordlist);
		list.setAdapter(listAdapter);
		list.onRefreshComplete();
		listAdapter.notifyDataSetChanged();
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"刷新中...");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"释放刷新");
						AppTool.islistmore = "";
						// Old rows stay on screen until case 1 runs initView over this new list.
						bidrecordlist = new ArrayList<InvestmentDAO>();
						currentPage = 1;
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
						// If page 3 was last shown, this asks for page 4; if that load fails, case
						// 2 or the null check in the listener brings it back to 3.
						currentPage++;
						AppTool.islistmore = "1";
						startDataRequest();
					}
				});

	}

	/**
	 * Cases 1 to 7 update the list or the login state; cases 22 to 25 drive the token refresh that
	 * sendresfresh starts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A load-more only rebinds the same list; a fresh load rebuilds the view to bind
				// the list that pull-down created.
				bidrecordlist.addAll((ArrayList<InvestmentDAO>) msg.obj);
				if (AppTool.islistmore.equals("1")) {
					listAdapter.setData(bidrecordlist);
					AppTool.islistmore = "";
				} else {
					initView();
				}
				break;
			case 2:
				errmsg = (String) msg.obj;
				// One particular server message is replaced by a local toast text; any other
				// res_msg is shown as it is.
				if (errmsg.equals("暂无数据")) {
					Toast.makeText(getActivity(), "没有过往记录",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT)
							.show();
				}
				// A failed load-more asks for the same page on the next pull-up.
				if (AppTool.islistmore.equals("1")) {
					currentPage--;
				}
				initView();
				break;
			case 3:
				Toast.makeText(getActivity(), "请求失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getActivity(), "已无更多数据",
						Toast.LENGTH_SHORT).show();
				initView();
				break;
			
			// Sent by sendresfresh when the refresh fails: it clears every "sp_user" preference
			// and opens LoginAct with "isback" set to "0".
			case 7:
				Toast.makeText(getActivity(), "登录失效，请重新登录",
						Toast.LENGTH_SHORT).show();
				SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
			    break;
			// res_code "3" from the list request leads here to ask for a new token.
			case 22:
				sendresfresh();
				break;
			case 23:
				showoutLoginDialog();
				break;	
			// Runs on the handler's thread after a successful refresh: it stores the new refresh
			// token, then repeats the list request for the same currentPage.
			case 24:
				SharedPreferences tokenSp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor tokenEditor = tokenSp.edit();
				tokenEditor.putString("refresh_token", refresh_token);
				tokenEditor.commit();
				startDataRequest();
				break;
			// The refresh endpoint answered "12"; when requestRefresh calls back, code 24 saves
			// the token and retries the list.
			case 25:
				requestRefresh(getActivity(), new RefreshListener() {
					
					@Override
					public void refreshListener() {
						Message message = Message.obtain();
						message.what =24;
						handler.sendMessage(message);
					}
				});
				
				break;	
			}
		}

	};

	/**
	 * Sends "page" and "status" set to "1", plus the token fields added by addToken. The request
	 * goes out only if a token set exists and addToken returns true.
	 */
	private void startDataRequest() {
		String page = Integer.toString(currentPage);
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("page", page).add("status", "1");
		Set<String> userTokenSet = mPreference.getUserToken();
		if (userTokenSet != null && builder.addToken(userTokenSet)) {

			dia = new GetDialog();
			progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
			progressDialog.show();
			RequestRunable mRunable = new RequestRunable(getActivity());
			mRunable.setUrl("https://www.lendapp.example/app/account/collectionList.html");
			mRunable.setRequestBody(builder.build());
			mThreadPool.submit(mRunable, new FutureListener<String>() {

				@Override
				public void onFutureDone(final Future<String> future) {
					// The screen may have been left while the request ran; then nothing is shown.
					FragmentActivity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A load-more that got no reply asks for the same page next time.
							if (future.get() == null && AppTool.islistmore.equals("1")) {
								currentPage--;
							}
							list.onRefreshComplete();
							if (progressDialog != null) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						}
					});
					// A null reply sends no message; the UI runnable above has already stepped the
					// page back for a load-more.
					String result = future.get();
					if (result != null) {

						try {
							JSONObject jsonObject = new JSONObject(result);
							// Shared by the error branches; the success branch builds its own
							// message.
							Message message = Message.obtain();
							if (jsonObject.getString("res_code").equals("1")) {
								JSONArray array = jsonObject
										.getJSONArray("collection_list");
								ArrayList<InvestmentDAO> rows = new ArrayList<InvestmentDAO>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array
											.getJSONObject(i);
									InvestmentDAO info = new InvestmentDAO();
									info.setEndtime(item
											.getString("repayment_time"));
									info.setMoney(item
											.getString("capital"));
									info.setName(item
											.getString("name"));
									info.setWait_interest(item
											.getString("interest"));
									// Both branches append to the end of the page; case 1 adds it
									// to the list, so pages accumulate in arrival order.
									if (rows.size() == 0) {
										rows.add(i, info);
									} else {
										rows.add(
												rows.size(), info);
									}
								}
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = rows;
								handler.sendMessage(msg);
							} else if (jsonObject.getString("res_code")
									.equals("5")) {
								String res_msg = jsonObject
										.getString("res_msg");
								message.obj = res_msg;
								message.what = 2;
								handler.sendMessage(message);
							} else if (jsonObject.getString("res_code")
									.equals("3")) {
								message.what = 22;
								handler.sendMessage(message);
							}else if (jsonObject.getString("res_code")
									.equals("4")) {
								message.what = 23;
								handler.sendMessage(message);
							}else if(jsonObject.getString("res_code").equals("12")){
								requestRefresh(getActivity(), new RefreshListener() {
									
									@Override
									public void refreshListener() {
										startDataRequest();
									}
								});
							}else {
								String res_msg = jsonObject
										.getString("res_msg");
								message.obj = res_msg;
								message.what = 2;
								handler.sendMessage(message);
							}

						} catch (JSONException e) {
							// A malformed reply is only logged, and no handler case runs.
							e.printStackTrace();
						}

					}
				}
			});
		} else {
			Toast.makeText(getActivity(), "请先登录",Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * The dialog can't be closed by touching outside it. Confirm opens LoginAct and keeps stored
	 * data; cancel clears the "sp_user" preferences, the token and the auth info, marks the app
	 * signed out and opens MainAct.
	 */
	private void showoutLoginDialog()
	{
		dialog = new Dialog(getActivity(), R.style.dialog_theme);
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
				intent.setClass(getActivity(), LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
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
	
	/**
	 * Posts the stored refresh token, or "" if none is saved, to the refresh endpoint. Success
	 * leads to code 24, "12" to code 25, and any other code to code 7, which forces a new login.
	 */
	private void sendresfresh() {
		SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
		refresh_token =sp.getString("refresh_token", "");

		RequestBody requestBody = new LocalFormBuilder().add(
				"refresh_token", refresh_token).build();
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(getActivity());
		mRunable.setUrl("https://www.lendapp.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(requestBody);
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				// The screen may have been left while the request ran; then nothing is shown.
				FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						list.onRefreshComplete();
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				});
				String result = future.get();
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						if (jsonObject.getString("res_code").equals("1")) {
							// The current token set is turned into a TokenDAO and passed with the
							// reply to getTokensByJson, whose result replaces the stored token.
							TokenDAO dao = TokenDAO.getTokenDAO(mPreference
									.getUserToken());
							mPreference.setUserToken(TokenDAO.getTokensByJson(
									result, dao));

							// Kept only in the field here; case 24 writes it to the preferences
							// before retrying.
							refresh_token = jsonObject
									.getString("refresh_token");
							
							Message msg = Message.obtain();
							msg.what =24;
							handler.sendMessage(msg);
							
							
						} else if(jsonObject.getString("res_code").equals("12")){
							Message msg = Message.obtain();
							msg.what =25;
							handler.sendMessage(msg);
						}else {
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
