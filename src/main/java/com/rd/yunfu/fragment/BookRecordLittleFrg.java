/*
 * Shows the signed-in user's booking records as a paged list, with pull down to reload from page
 * one and pull up to fetch the next page. startDataRequest posts the page number and stored token
 * through mThreadPool. Its callback parses the JSON reply off the view code and forwards each
 * outcome as a Message code to handler, which changes bookrecordlist and the adapter. currentPage,
 * bookrecordlist and the shared AppTool.islistmore flag decide whether a page is appended or the
 * list is rebuilt. Expired-token replies go through sendresfresh or requestRefresh and then retry
 * the same page, while other session errors lead to a login dialog or screen.
 */
package com.rd.yunfu.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.BookRecordAdapter;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.BookrecordDAO;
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

public class BookRecordLittleFrg extends BaseFragment {
	private LinearLayout mRootView;
	/**
	 * One-based page number sent as "page". Pull down sets it back to 1 and pull up raises it
	 * before requesting, so after two pulls up the request sends "3".
	 */
	private int currentPage = 1;
	private CustomProgressDialog progressDialog;
	private GetDialog dia;
	private PullToRefreshListView list;
	private BookRecordAdapter listAdapter ;
	/**
	 * Rows from every page loaded since the last pull down. Pull down swaps in a new empty list
	 * rather than clearing this one, so the old adapter keeps the old rows until initView binds
	 * the new list.
	 */
	private ArrayList<BookrecordDAO> bookrecordlist = new ArrayList<BookrecordDAO>();
	private ArrayList<BookrecordDAO> infos;
	private String errmsg;
	private String id;
	private String isfirstsend = "1";//判断是否首次加载
	private Dialog dialog;
	/**
	 * Holds the refresh token read from "sp_user", replaced by the server's value after a good
	 * refresh, then saved by handler case 24.
	 */
	private String refresh_token;
	@Override
	public void onResume() {
		super.onResume();
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast needs the layout's root to be a LinearLayout. With a null parent, the root's
		// layout_ attributes are not applied.
		mRootView = (LinearLayout) inflater.inflate(R.layout.frag_listview, null);

		return mRootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because the request callback calls list.onRefreshComplete and
		// handler case 1 uses listAdapter.
		initView();
		startDataRequest();
		
	}

	/**
	 * Runs once at start and again from handler after each full load or error. Every call builds a
	 * fresh adapter over the current bookrecordlist, sets the listener again and clears
	 * AppTool.islistmore.
	 */
	private void initView() {
		AppTool.islistmore="";
		list = (PullToRefreshListView) mRootView.findViewById(R.id.list);
		// BOTH turns on both pull down, which reloads, and pull up, which loads more.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		
		listAdapter = new BookRecordAdapter(getActivity());
		listAdapter.setData(bookrecordlist);
		list.setAdapter(listAdapter);
		// Stops any refresh animation still running when initView is entered again from handler.
		list.onRefreshComplete();
		
		listAdapter.notifyDataSetChanged();
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
				// An empty flag makes handler case 1 rebuild through initView, so the reloaded
				// first page replaces the old rows.
				AppTool.islistmore = "";
				isfirstsend = "1";
				bookrecordlist = new ArrayList<BookrecordDAO>();
				currentPage = 1;
				startDataRequest();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("更多");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");
				
				isfirstsend = "";
				// A flag of "1" makes handler case 1 only hand the grown list to the existing
				// adapter and then clear the flag.
				AppTool.islistmore = "1";
				currentPage = currentPage + 1;
				startDataRequest();
			}
		});
	}

	
	/**
	 * Returns after a toast, with no dialog and no request, when there is no token or addToken
	 * returns false. Otherwise it shows a progress dialog and posts the request.
	 */
	private void startDataRequest() {
		String page = Integer.toString(currentPage);
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("page",page);
		Set<String> token = mPreference.getUserToken();
		// The null test comes first, so addToken is never called with a null set.
		if(null == token || !builder.addToken(token)){
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(getActivity(), "正在获取数据...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(getActivity());
		mRunable.setUrl("https://www.lender.example/app/account/myBespeak.html");
		mRunable.setRequestBody(builder.build());
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				// A null result means no reply. Then only the dialog is closed and the refresh
				// animation ended.
				String result = future.get();
				// Nothing is left to update once the user has left the screen.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					  list.onRefreshComplete();
					}
				});
				if (result != null) {
					Message message = Message.obtain();
					// An empty body sends code 3, the failure toast. Parsing still goes on, and
					// the JSONException for "" is caught below.
					if(result.equals("")||result.equals(null)){
						message.what = 3;
						handler.sendMessage(message);
					}
					try {
						JSONObject jo = new JSONObject(result);
						
						// res_code "1" sends rows as code 1. "5" and unknown codes send res_msg as
						// code 2. "3" sends code 22, a token refresh, and "4" sends code 23, the
						// logout dialog. "12" asks requestRefresh and then retries the same page.
						// A missing res_code throws and is caught.
						if (jo.getString("res_code").equals("1")) {
							JSONArray jsonarray = jo.getJSONArray("my_bespeak_list");
							BookrecordDAO info ;
							// Gathered here and added to bookrecordlist on the UI thread; a row
							// missing a field ends the parse and then no row of this page is added.
							ArrayList<BookrecordDAO> rows = new ArrayList<BookrecordDAO>();
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject rowObject = jsonarray.getJSONObject(i);
								info = new BookrecordDAO();
								info.setTitle(rowObject.getString("borrow_use"));
								info.setMoney(rowObject.getString("money"));
								info.setTime(rowObject.getString("add_time"));
								info.setLimit_time(rowObject.getString("limit_time"));
								
								// Both branches append at the end. On an empty list, i is 0 there.
								if (rows.size() == 0) {
									rows.add(i, info);
								} else {
									rows.add(rows.size(), info);
								} 
							}
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = rows;
							handler.sendMessage(msg);
						}else if (jo.getString("res_code").equals("5")) {
							String res_msg = jo.getString("res_msg");
							message.obj = res_msg;
							message.what = 2;
							handler.sendMessage(message);
						}
						else if(jo.getString("res_code").equals("3")){
							message.what = 22;
							handler.sendMessage(message);
            				
						}
						else if(jo.getString("res_code").equals("4")){
							message.what = 23;
							handler.sendMessage(message);
						}else if(jo.getString("res_code").equals("12")){
							// The retry keeps currentPage, so the page that failed is asked for
							// again.
							requestRefresh(getActivity(), new RefreshListener() {
								@Override
								public void refreshListener() {
									startDataRequest();
								}
							});
						}
						else{
							String res_msg = jo.getString("res_msg");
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
		
		
		
		
		
	}

	/**
	 * Built without a Looper, so it handles messages on the thread that created the fragment. This
	 * is where every view and list change from the network callbacks happens.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Rows build up across pages until a pull down resets the list.
				bookrecordlist.addAll((ArrayList<BookrecordDAO>) msg.obj);
				// Example: a first load of 10 rows and one pull up of 10 more leave 20 rows, which
				// setData hands to the same adapter.
				if (AppTool.islistmore.equals("1")) {
					listAdapter.setData(bookrecordlist);
					AppTool.islistmore = "";
				} else {
					initView();
				}
				break;
			case 2:
				errmsg = (String) msg.obj;
				// This server message means there are no records, so a different toast is shown in
				// its place.
				if (errmsg.equals("暂无数据")) {
					Toast.makeText(getActivity(), "没有过往记录", Toast.LENGTH_SHORT).show();
					isfirstsend = "";
				} else {
					Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
				}
				// The list is bound again even after an error, so after a pull down it shows the
				// empty new list.
				initView();
				break;
			case 3:
				Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			break;
			case 4:
				errmsg = (String) msg.obj;
				Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
				initView();
			break;
			// Sent when the refresh endpoint rejects the token. It wipes all of "sp_user" and
			// opens LoginAct.
			case 7:
				Toast.makeText(getActivity(), "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
				SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				Intent it=new Intent();
				it.setClass(getActivity(), LoginAct.class);
				it.putExtra("isback","0");
				startActivity(it);
				break;
			case 22:
				sendresfresh();
			break;
			case 23:
				showoutLoginDialog();
			break;
			case 24:
				// commit writes the new refresh token at once, before the list request is sent
				// again.
				SharedPreferences tokenSp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor tokenEditor = tokenSp.edit();
				tokenEditor.putString("refresh_token", refresh_token);
				tokenEditor.commit();
				startDataRequest();
				break;
			case 25:
				// Sent when the refresh endpoint answers "12". Once requestRefresh reports back,
				// code 24 saves refresh_token and retries the list.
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
		}
	};
	/**
	 * The dialog cannot be closed by touching outside it. Confirm opens LoginAct. Cancel wipes
	 * "sp_user", the stored token and auth info and the login flag, then opens MainAct.
	 */
	private void showoutLoginDialog() {
		dialog = new Dialog(getActivity(), R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_islogin);
		Button bt_sure = (Button) dialog.findViewById(R.id.bt_sure);
		Button bt_cancle = (Button) dialog.findViewById(R.id.bt_cancle);
		TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);
		tx_logintx.setText(getResources().getString(R.string.out_login));
		dialog.setCanceledOnTouchOutside(false);
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent it = new Intent();
				it.setClass(getActivity(),LoginAct.class);
				it.putExtra("isback","0");
				startActivity(it);
			}
		});
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				
				mPreference.setUserToken(null);//清空登录信息
				mPreference.setAuthInfo(null);//清空第三方登录账号信息
				mApplication.setIsLogin(false);
				
				Intent it = new Intent();
				it.setClass(getActivity(),MainAct.class);
				it.putExtra("isback","0");
				startActivity(it);
			}
		});
		dialog.show();
	}
	/**
	 * Posts the saved refresh token, which is empty when none is stored. It reports back to
	 * handler with code 24 on success, 25 on "12" and 7 otherwise, and a null reply only closes
	 * the dialog.
	 */
	private void sendresfresh(){
		SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
		refresh_token = sp.getString("refresh_token","");
		RequestBody body = new LocalFormBuilder()
				.add("refresh_token", refresh_token).build();
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(getActivity());
		mRunable.setUrl("https://www.lender.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable,new FutureListener<String>() {
			
			@Override
			public void onFutureDone(Future<String> future) {
				String result = future.get();
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				});
				if(result != null){
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						if(jsonObject.getString("res_code").equals("1")){
							// The stored token set is combined with the reply through TokenDAO,
							// and the result is written back before the retry.
							TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
							mPreference.setUserToken(TokenDAO.getTokensByJson(result, dao));
							
							// Kept in the field because handler case 24 writes it to "sp_user"
							// later, on the handler's thread.
							refresh_token = jsonObject.getString("refresh_token");
							
							Message msg = Message.obtain();
							msg.what = 24;
							handler.sendMessage(msg);
						}else if(jsonObject.getString("res_code").equals("12")){
							Message msg = Message.obtain();
							msg.what = 25;
							handler.sendMessage(msg);
						}
						else{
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
