/*
 * Shows the signed-in user's pending collection records in a pull-to-refresh list, loading them
 * page by page from a server endpoint. startDataRequest sends the page number and the stored user
 * tokens through the inherited thread pool. It parses the JSON reply on the worker thread and
 * posts a numbered message to handler, which updates bidrecordlist and the adapter. Pull-down
 * resets the list and sets currentPage to 1, while pull-up increments currentPage; the static flag
 * AppTool.islistmore tells handler whether to append or rebuild. Expired tokens go through
 * sendresfresh and message 24, which saves the new refresh token and repeats the request.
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

/**
 * Uses mPreference, mThreadPool, mApplication and requestRefresh, which are inherited from
 * BaseFragment.
 */
public class PaymentWaitFrag extends BaseFragment {

	private LinearLayout mRootView;
	private PullToRefreshListView list;
	private PaymentWaitAdapter listAdapter;
	private GetDialog dia;
	private Dialog dialog;
	private String errmsg;
	/**
	 * Carries the refresh token from sendresfresh to message 24, which writes it to the sp_user
	 * preferences. It starts as the stored value and is replaced by the server's new one on
	 * success.
	 */
	private String refresh_token;
	
	//当前页码
	private int currentPage = 1; 
	//用于存储待收记录信息
	private ArrayList<InvestmentDAO> bidrecordlist = new ArrayList<InvestmentDAO>();

	/**
	 * Shared by startDataRequest and sendresfresh; each request replaces it, and the callbacks and
	 * onResume dismiss whichever one is current.
	 */
	private CustomProgressDialog progressDialog = null;
	// 处理message
	private Handler handler = new Handler() {
		// Message codes: 1 carries a page of records, 2 an error text, 7 ends the session, and 22
		// to 25 drive token refresh and the re-request; the others only show a toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 访问数据成功
				// Rows are appended, so a load-more grows the list; after a pull-down
				// bidrecordlist is a fresh list and ends up holding only page 1.
				bidrecordlist.addAll((ArrayList<InvestmentDAO>) msg.obj);
				// A load-more only needs the adapter fed the larger list; otherwise initView
				// rebuilds the adapter around bidrecordlist, which a pull-down has replaced.
				if (AppTool.islistmore.equals("1")) {
					list.onRefreshComplete();// 刷新完毕
					listAdapter.setData(bidrecordlist);
					AppTool.islistmore = "";// 清空islistmore
				} else {// 刷新
					initView();
				}
				break;
			case 2:// 返回错误提示语
				errmsg = (String) msg.obj;
				// One particular server text gets its own toast wording; any other text is shown
				// as sent.
				if (errmsg.equals("暂无数据")) {
					Toast.makeText(getActivity(), "没有过往记录", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT)
							.show();
				}
				// A failed load-more asks for the same page on the next pull-up.
				if (AppTool.islistmore.equals("1")) {
					currentPage--;
				}
				// initView clears islistmore, so the page decrement above must be checked before
				// this call.
				initView();// 刷新
				break;
			case 3:// 访问数据失败
				Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 4:// 已无更多数据
				Toast.makeText(getActivity(), "已无更多数据", Toast.LENGTH_SHORT).show();
				initView();
				break;
			case 7:// 提示登录失效，清空token值
				Toast.makeText(getActivity(), "登录失效，请重新登录",
						Toast.LENGTH_SHORT).show();
				// Clears every entry in sp_user, not only the tokens, before opening LoginAct.
				SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(getActivity(),LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
				break;
			case 22:// 刷新token值
				sendresfresh();
				break;
			case 23:// 从其他客户端异常退出
				showoutLoginDialog();
				break;
			case 24:// 保存新的refresh_token并重新请求数据
				// On the success path refresh_token is the value sendresfresh read from the server
				// reply; on the message 25 path it is still the value read from sp_user before the
				// refresh call.
				SharedPreferences tokenSp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor tokenEditor = tokenSp.edit();
				tokenEditor.putString("refresh_token", refresh_token);
				tokenEditor.commit();
				// Repeats the list request for the current currentPage.
				startDataRequest();
				break;
			case 25: //接口签名失败
				//重新请求签名
				requestRefresh(getActivity(), new RefreshListener() {
					@Override
					public void refreshListener() {
						Message msg = Message.obtain();
						msg.what = 24;
						handler.sendMessage(msg);
					}
				});
				break;

			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (LinearLayout) inflater.inflate(R.layout.frag_listview,
				null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come first, because the request callbacks call list.onRefreshComplete on
		// the view it binds.
		initView();
		startDataRequest();
	}

	/**
	 * 恢复时关闭仍在显示的进度框
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs again after results and errors, so each call re-finds the list view and builds a new
	 * adapter and listener. It also clears islistmore, so data arriving before the next pull-up is
	 * treated as a full refresh.
	 */
	private void initView() {
		AppTool.islistmore = "";
		list = (PullToRefreshListView) mRootView.findViewById(R.id.list);
		// BOTH enables pull-down to refresh and pull-up to load more.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		listAdapter = new PaymentWaitAdapter(getActivity());
		listAdapter.setData(bidrecordlist);
		list.setAdapter(listAdapter);
		// Ends any refresh animation still running from the previous request.
		list.onRefreshComplete();
		listAdapter.notifyDataSetChanged();

		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {// 下拉刷新
				refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");// 刚下拉时显示的提示
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");// 刷新时显示的提示
				refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");// 松开时显示的提示
				AppTool.islistmore = "";
				// The list is replaced, not cleared; the adapter is pointed at the new list when
				// page 1 arrives and case 1 calls initView.
				bidrecordlist = new ArrayList<InvestmentDAO>();
				currentPage = 1;
				// 访问网络获取数据
				startDataRequest();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {// 加载更多
				refreshView.getLoadingLayoutProxy().setPullLabel("更多");// 刚上拉时显示的提示
				refreshView.getLoadingLayoutProxy().setRefreshingLabel(
						"正在获取数据...");// 刷新时显示的提示
				refreshView.getLoadingLayoutProxy().setReleaseLabel(
						"松开获取更多数据");// 松开时显示的提示
				AppTool.islistmore = "1";
				// Example: after pages 1 and 2 a pull-up requests page 3; an error reply or no
				// reply brings currentPage back to 2.
				currentPage++;
				// 访问网络获取数据
				startDataRequest();
			}
		});

	}

	/**
	 * 访问数据
	 */
	private void startDataRequest() {
		String page = Integer.toString(currentPage);
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("page", page).add("status", "0");
		Set<String> tokens = mPreference.getUserToken();
		// With no stored tokens, or when addToken returns false, no request is sent and only a
		// login prompt is shown.
		if (tokens != null && builder.addToken(tokens)) {
			dia = new GetDialog();
			progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
			progressDialog.show();

			RequestRunable mRunable = new RequestRunable(getActivity());
			mRunable.setUrl("https://www.lendhub.example/app/account/collectionList.html");
			mRunable.setRequestBody(builder.build());
			// The listener receives the response string, or null when no reply came back.
			mThreadPool.submit(mRunable, new FutureListener<String>() {

				@Override
				public void onFutureDone(final Future<String> future) {
					// onFutureDone runs off the UI thread, so the dialog and pull-to-refresh state
					// are reset on the UI thread. Parsing stays on the worker thread and reports
					// through handler. The screen may have been left while the request ran; then
					// nothing is shown.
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
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							list.onRefreshComplete();// 刷新完毕
						}
					});
					String result = future.get();
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							Message message = Message.obtain();
							// res_code 1 is success, 5 and unknown codes show res_msg, 3 triggers
							// a token refresh, 4 means signed in elsewhere, and 12 re-signs and
							// retries.
							if (jsonObject.getString("res_code").equals("1")) {// 返回正确的参数；
								JSONArray array = jsonObject.getJSONArray("collection_list");
								ArrayList<InvestmentDAO> rows = new ArrayList<InvestmentDAO>();
								// A missing field in any item throws JSONException, which is only
								// logged; the whole page is then dropped and handler gets no
								// message.
								for(int i = 0;i < array.length();i++){
									JSONObject item =array.getJSONObject(i);
									InvestmentDAO info =new InvestmentDAO();
									info.setEndtime(item.getString("add_time"));
									info.setMoney(item.getString("capital"));
									info.setName(item.getString("name"));
									info.setWait_interest(item.getString("interest"));
									// Case 1 appends the page after the records already held, so
									// page 3 adds to pages 1 and 2. On an empty page, index i equals
									// its size, so both branches append.
									if(rows.size() == 0){
										rows.add(i,info);
									}else{
										rows.add(rows.size(), info);
									}
								}
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = rows;
								handler.sendMessage(msg);
							} else if (jsonObject.getString("res_code")
									.equals("5")) {// 服务器错误
								String res_msg = jsonObject
										.getString("res_msg");
								message.obj = res_msg;
								message.what = 2;
								handler.sendMessage(message);
							} else if (jsonObject.getString("res_code").equals(
									"3")) {// 访问数据失败，刷新token
								message.what = 22;
								handler.sendMessage(message);
							} else if (jsonObject.getString("res_code").equals("4")) {// 在其他设备登录
								message.what = 23;
								handler.sendMessage(message);
							} else if (jsonObject.getString("res_code").equals("12")) {// 接口签名失败
								// Retries straight from the callback, not through handler, so the
								// same page is requested again.
								requestRefresh(getActivity(),
										new RefreshListener() {
											@Override
											public void refreshListener() {
												startDataRequest();
											}
										});
							} else {// 提示错误
								String res_msg = jsonObject
										.getString("res_msg");
								message.obj = res_msg;
								message.what = 2;
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}else{
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从其他客户端登录
	 */
	private void showoutLoginDialog() {
		// bt_sure only opens the login screen. bt_cancle clears the stored login and goes to
		// MainAct.
		dialog = new Dialog(getActivity(), R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_islogin);

		Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
		Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
		TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);
		tx_logintx.setText(getResources().getString(R.string.out_login));
		// Touching outside the dialog does not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();// 清空token值
				// Besides the preferences, this clears the tokens and auth info in mPreference and
				// marks the application as logged out.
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
	 * 刷新token值
	 */
	private void sendresfresh() {
		SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
		// Falls back to an empty string when no refresh token is stored, and that value is still
		// sent.
		refresh_token = sp.getString("refresh_token", "");
		LocalFormBuilder builder = new LocalFormBuilder();
		RequestBody body = builder.add("refresh_token", refresh_token).build();

		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
		progressDialog.show();

		RequestRunable mRunable = new RequestRunable(getActivity());
		mRunable.setUrl("https://www.lendhub.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(body);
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
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
				String result = future.get();
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						if (jsonObject.getString("res_code").equals("1")) {// 返回正确的参数；
							// Merges the new tokens from the reply into the existing token set
							// before message 24 triggers the retry.
							TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
							mPreference.setUserToken(TokenDAO.getTokensByJson(result, dao));
							
							refresh_token = jsonObject.getString("refresh_token");
							Message msg = Message.obtain();
							msg.what = 24;
							handler.sendMessage(msg);
						}else if(jsonObject.getString("res_code").equals("12")){
							Message msg = Message.obtain();
							msg.what = 25;
							handler.sendMessage(msg);
						} else {// 提示错误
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
