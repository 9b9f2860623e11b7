/*
 * Loads the user's invitation records page by page from the server and shows them in a
 * pull-to-refresh list. Each request runs on mThreadPool, and its callback parses the JSON reply
 * and posts a numbered Message to the handler, which appends rows, shows errors or starts the
 * token-refresh and re-login flows. Paging state is shared across currentPage, the invitations
 * list and AppTool.islistmore: the pull listeners set them before a request, and the handler reads
 * and clears them afterwards. An expired token goes through sendresfresh and messages 24 and 25,
 * which store the new refresh token and repeat the list request.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.InvitingAdapter;
import com.rd.yunfu.data.InvitingDAO;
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
 * 邀投记录
 */
public class InvtingRecordAct extends BaseActivity implements View.OnClickListener {
	// 标的列表

	private int currentPage = 1;
	/**
	 * Rows shown so far. Message 1 appends each loaded page here, and a pull-down replaces this
	 * with a new empty list so that a fresh page 1 starts over.
	 */
	private ArrayList<InvitingDAO> invitations = new ArrayList<InvitingDAO>();
	private CustomProgressDialog progressDialog = null;
	private GetDialog dia;
	private InvitingAdapter listAdapter;
	private PullToRefreshListView invitation_list;
	private String isfirstsend = "1";
	private Dialog dialog;
	/**
	 * refresh_token is read from sp_user in sendresfresh and replaced by the server's new value
	 * before message 24 writes it back.
	 */
	private String refresh_token,errmsg,id;
	private ArrayList<InvitingDAO> infos;

	@Override
	public void onResume() {
		super.onResume();
		// Dismisses any progress dialog that is still open when the activity returns to the
		// foreground.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice);

		mActionBar.loadOptionsMenu(ActionBar.Menu.WORTHLIST);
		mActionBar.setTitle(R.string.inviting_record);

		initView();
		// The first load asks for page 1, since currentPage starts at 1.
		startDataRequest();

	}

	/**
	 * Runs again after messages 1, 2 and 4. Each run makes a new adapter bound to the current
	 * invitations, sets the listener again and clears AppTool.islistmore, which ends any pending
	 * load-more state.
	 */
	private void initView() {
		AppTool.islistmore = "";
		invitation_list = (PullToRefreshListView) findViewById(R.id.invitation_list);
		// BOTH lets a pull-down reload from page 1 and a pull-up fetch the next page.
		invitation_list.setMode(PullToRefreshBase.Mode.BOTH);
		listAdapter = new InvitingAdapter(this);
		listAdapter.setData(invitations);
		invitation_list.setAdapter(listAdapter);

		// Ends any refresh animation still running from the pull that led to this rebuild.
		invitation_list.onRefreshComplete();
		listAdapter.notifyDataSetChanged();
		invitation_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
				// A new list is created instead of clearing the old one, so the adapter keeps
				// showing the old rows until message 1 calls initView and binds the new list.
				invitations = new ArrayList<InvitingDAO>();
				currentPage = 1;
				isfirstsend = "1";
				AppTool.islistmore = "";
				startDataRequest();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel("更多");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");
				isfirstsend = "";
				AppTool.islistmore = "1";
				// Example: after page 1, a pull-up sets currentPage to 2 and requests page=2. The
				// handler then appends those rows, or on message 2 steps back to 1.
				currentPage = currentPage + 1;
				startDataRequest();

			}
		});
	}

	/*
	 * 开始请求数据
	 */
	private void startDataRequest() {
		String page = Integer.toString(currentPage);
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("page", page);
		// 读取token
		Set<String> tokens = mPreference.getUserToken();
		// If there is no token set, or addToken returns false, no request is sent and the user
		// only sees the login toast.
		if (tokens != null && builder.addToken(tokens)) {

			dia = new GetDialog();
			progressDialog = dia.getProgressDialog(this, "正在获取...");
			progressDialog.show();
			RequestRunable mRunable = new RequestRunable(this);
			mRunable.setUrl("https://www.p2p-platform.example/app/user/inviteList.html");
			mRunable.setRequestBody(builder.build());
			// Inside this listener, view changes go through runOnUiThread and list changes go
			// through the handler.
			mThreadPool.submit(mRunable, new FutureListener<String>() {

				@Override
				public void onFutureDone(Future<String> future) {

					String result = future.get();
					AppTool.Log(result);

					// The spinner and refresh indicator close for every reply, including a null
					// result or one that fails to parse.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							invitation_list.onRefreshComplete();
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

						}
					});

					// A null result sends no message, so the list keeps its current rows.
					if (result != null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							Message message = Message.obtain();
							// getString throws JSONException when res_code is absent. The catch
							// below then only prints the trace, and no message reaches the
							// handler.
							if (jsonObject.getString("res_code")
									.equals("1")) {

								JSONArray array = jsonObject
										.getJSONArray("invite_list");
								ArrayList<InvitingDAO> rows = new ArrayList<InvitingDAO>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array
											.getJSONObject(i);
									InvitingDAO info = new InvitingDAO();
									info.setInvite_time(item.getString("invite_time"));
									info.setInvite_user(item.getString("invite_user"));
								
									// Both branches append; message 1 adds this page after the
									// earlier rows.
									if (rows.size() == 0) {
										rows.add(i, info);
									} else {
										rows.add(rows.size(), info);
									}
								}
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = rows;
								// The handler, not this callback, adds the rows to invitations.
								handler.sendMessage(msg);

							} else if (jsonObject.getString("res_code")
									.equals("5")) {
								// 没有数据
								message.obj = jsonObject
										.getString("res_msg");
								// Codes 5 and 0 both show res_msg through message 2. Here
								// getString throws if res_msg is missing, unlike optString in the
								// last branch.
								message.what = 2;
								handler.sendMessage(message);
							} else if (jsonObject.getString("res_code").equals(
									"3")) {
								// 登录过期
								message.what = 22;
								// Code 3 leads through message 22 to sendresfresh, which trades
								// the stored refresh token for new tokens.
								handler.sendMessage(message);

							} else if (jsonObject.getString("res_code").equals(
									"4")) {

								// 重复登录
								message.what = 23;
								// Code 4 opens the dialog that offers a new login or a logout.
								handler.sendMessage(message);

							} else if (jsonObject.getString("res_code").equals(
									"0")) {
								message.obj = jsonObject
										.getString("res_msg");
								message.what = 2;
								handler.sendMessage(message);

							} else if (jsonObject.getString("res_code").equals(
									"12")) {
								// 刷新TOKEN
								requestRefresh(mContext,
										new RefreshListener() {

											@Override
											public void refreshListener() {

												// After a code-12 refresh, the request for
												// currentPage is rebuilt with whatever tokens are
												// stored by then and sent again.
												startDataRequest();
											}
										});

							} else {
								// Any unlisted code also goes to message 2; optString yields an
								// empty text if res_msg is missing.
								message.obj = jsonObject.optString("res_msg");
								message.what = 2;
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			});
		} else {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onMenuItemClicked(int action) {
		switch (action) {
		case R.id.action_back:
			onBackPressed();

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_CANCELED to an activity that started this one for a result.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	

	@Override
	public void onClick(View v) {

	}

	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Rows are appended in both branches. islistmore only decides whether the adapter
				// data is reset or the whole list view is rebuilt through initView.
				invitations.addAll((ArrayList<InvitingDAO>) msg.obj);
				if (AppTool.islistmore.equals("1")) {
					// 有更多的标的记录
					listAdapter.setData(invitations);
					AppTool.islistmore = "";
				} else {
					initView();
				}

				break;
			case 2:
				errmsg = (String) msg.obj;
				// The server text 暂无数据 is replaced by the local toast text; any other res_msg is
				// shown as sent.
				if (errmsg.equals("暂无数据")) {
					Toast.makeText(InvtingRecordAct.this, "没有过往记录",
							Toast.LENGTH_SHORT).show();
					isfirstsend = "";
				} else {
					Toast.makeText(InvtingRecordAct.this, errmsg,
							Toast.LENGTH_SHORT).show();
				}
				// A failed load-more asks for the same page on the next pull-up.
				if (AppTool.islistmore.equals("1")) {
					currentPage--;
				}
				// Rebuilding clears islistmore, so it must come after the page rollback check
				// above.
				initView();

				break;
			case 3:
				Toast.makeText(InvtingRecordAct.this, "请求失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(InvtingRecordAct.this, "已无更多数据",
						Toast.LENGTH_SHORT).show();
				initView();
				break;
			case 7:
				Toast.makeText(InvtingRecordAct.this, "登录失效，请重新登录",
						Toast.LENGTH_SHORT).show();
				// Clearing sp_user removes every stored value, refresh_token included, before the
				// user is sent to LoginAct with isback "0" and this screen is finished.
				SharedPreferences sp = getSharedPreferences(
						"sp_user", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(InvtingRecordAct.this,
						LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
				finish();

				break;
			case 22:
				// 刷新TOKEN
				sendresfresh();
				break;
			case 23:
				// 重复登录
				showoutLoginDialog();
				break;
			case 24:
				// Saves the refresh_token taken from the successful refresh reply, then retries
				// the list request.
				SharedPreferences tokenSp = InvtingRecordAct.this
						.getSharedPreferences("sp_user",
								MODE_PRIVATE);
				SharedPreferences.Editor tokenEditor = tokenSp.edit();
				tokenEditor.putString("refresh_token", refresh_token);
				tokenEditor.commit();
				// 刷新TOKEN
				startDataRequest();
				break;
			case 25:
				// 刷新TOKEN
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

	private void showoutLoginDialog() {
		// An outside touch cannot close this dialog. Confirm opens LoginAct without clearing
		// anything, while cancel wipes the stored login and opens MainAct; neither path finishes
		// this activity.
		dialog = new Dialog(InvtingRecordAct.this, R.style.dialog_theme);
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
				intent.setClass(InvtingRecordAct.this,
						LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

				SharedPreferences sp = getSharedPreferences("sp_user",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				// Besides sp_user, the tokens and auth info in mPreference and the application's
				// login flag are reset, so all three stores this code touches agree that the user
				// is logged out.
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
				// 退出到首页界面
				Intent intent = new Intent();
				intent.setClass(InvtingRecordAct.this,
						MainAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);

			}
		});

		dialog.show();

	}

	// 刷新token
	private void sendresfresh() {
		// 读取本地存储
		SharedPreferences sp = InvtingRecordAct.this
				.getSharedPreferences("sp_user", MODE_PRIVATE);
		// An empty default is sent when no refresh_token is stored, and the server's res_code then
		// picks the branch below.
		refresh_token = sp.getString("refresh_token", "");

		RequestBody body = new LocalFormBuilder().add("refresh_token",
				refresh_token).build();

		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(InvtingRecordAct.this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(InvtingRecordAct.this);
		
		mRunable.setUrl("https://www.p2p-platform.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				String result = future.get();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						if (jsonObject.getString("res_code").equals("1")) {
							// New tokens are built from the stored set and the reply, then saved
							// before message 24 retries the list request with them.
							TokenDAO dao = TokenDAO
									.getTokenDAO(mPreference
											.getUserToken());
							Set<String> tokens = TokenDAO.getTokensByJson(
									result, dao);

							mPreference.setUserToken(tokens);
							refresh_token = jsonObject
									.getString("refresh_token");
							Message msg = Message.obtain();
							msg.what = 24;
							handler.sendMessage(msg);

						} else if (jsonObject.getString("res_code").equals(
								"12")) {
							// Code 12 from the refresh endpoint moves to message 25, which tries
							// requestRefresh instead.
							Message msg = Message.obtain();
							msg.what = 25;
							handler.sendMessage(msg);

						} else {
							String res_msg = jsonObject.optString("res_msg");
							message.obj = res_msg;
							// Any other code is treated as a lost login: message 7 clears sp_user
							// and opens LoginAct.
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
