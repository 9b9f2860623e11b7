/*
 * Lets a user submit a real name and ID number for verification, or shows the saved name and ID
 * when the launching intent marks them as verified. requestAuthen checks the form, attaches the
 * stored user tokens and posts to the real-name URL through the shared thread pool. The server's
 * codes then drive a token-refresh cycle through the Handler: sendresfresh trades the stored
 * refresh token for new tokens, and message 24 saves the refresh token and retries the request. A
 * session-expired response clears the sp_user preferences and opens the login screen, and a
 * logged-out response offers a dialog to log in again or to log out locally.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenNameAct extends BaseActivity {
	private EditText mRealNameEt, mIDSelfEt;
	private TextView mRealNameedEt, mIDSelfedEt;
	private Button mSubmitBtn;
	/**
	 * 1 means the user is already verified. Any other value, including the default 0 when the
	 * intent carries no extras, shows the entry form.
	 */
	private int authed = 0;
	private String IDString = "";
	private String name = "";
	private LinearLayout mUnAuth, mAuth;
	private GetDialog dia;
	private CustomProgressDialog progressDialog = null;
	private Context mContext;
	private Dialog dialog;
	/**
	 * sendresfresh first loads this from sp_user and then overwrites it with the token the server
	 * returns. Message 24 writes the value back to sp_user.
	 */
	private String refresh_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_authen);
		mContext = this;

		mActionBar.loadOptionsMenu(ActionBar.Menu.RECHANGESUCCESS);
		mActionBar.setTitle("实名认证");
		Bundle b = getIntent().getExtras();
		if (b != null) {
			authed = b.getInt("AUTHED");
			IDString = b.getString("ID_STRING");
			name = b.getString("NAME");
		}
		initView();
	}

	/**
	 * Handles the message codes posted by the network callbacks. It is created in a field
	 * initializer, so it binds to the looper of the thread that constructs the activity, and
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 7:

				Toast.makeText(AuthenNameAct.this, "登录失效，请重新登录",
						Toast.LENGTH_SHORT).show();
				// Clearing sp_user removes the stored refresh token and the other saved user
				// values before the login screen opens. finish takes this screen off the back
				// stack.
				SharedPreferences sp = AuthenNameAct.this.getSharedPreferences(
						"sp_user", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(AuthenNameAct.this, LoginAct.class);
				intent.putExtra("isback", "0");
				AuthenNameAct.this.startActivity(intent);
				finish();

				break;
			case 22:
				sendresfresh();
				break;
			case 23:
				showoutLoginDialog();
				break;
			case 24:
				sp = AuthenNameAct.this
						.getSharedPreferences("sp_user", MODE_PRIVATE);
				editor = sp.edit();
				// Saving the refresh token before the retry means a later sendresfresh reads the
				// value the server last issued.
				editor.putString("refresh_token", refresh_token);
				editor.commit();
				requestAuthen();
				break;
			case 25:
				// When requestRefresh completes, the listener posts code 24 so that the
				// save-and-retry step runs.
				requestRefresh(mContext, new RefreshListener() {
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

	@Override
	public void onMenuItemClicked(int action) {

		switch (action) {

		case R.id.action_back:

			// The progress dialog is dismissed before leaving so it does not stay attached to a
			// finishing window.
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
	public void onResume() {
		super.onResume();
		// A progress dialog still showing when the user returns to this screen is dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {

			progressDialog.dismiss();

		}
	}

	private void initView() {

		mUnAuth = (LinearLayout) findViewById(R.id.un_auth_layout);
		mAuth = (LinearLayout) findViewById(R.id.authed_layout);

		// Only one of the two layouts is made visible. The edit fields and the submit button are
		// looked up only in the unverified branch, and requestAuthen reads those fields.
		if (authed == 1) {
			mAuth.setVisibility(View.VISIBLE);
			mRealNameedEt = (TextView) findViewById(R.id.real_name_et_ed);
			mIDSelfedEt = (TextView) findViewById(R.id.ID_self_et_ed);
			mRealNameedEt.setText(name);
			mIDSelfedEt.setText(IDString);

		} else {
			mUnAuth.setVisibility(View.VISIBLE);
			mRealNameEt = (EditText) findViewById(R.id.real_name_et);
			mIDSelfEt = (EditText) findViewById(R.id.ID_self_et);
			mSubmitBtn = (Button) findViewById(R.id.auth_name_sumbit_btn);
			mSubmitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestAuthen();
				}
			});
		}

	}

	/**
	 * request authen real name
	 */
	private void requestAuthen() {
		// Both values are final because the success callback returns them to the caller as
		// ID_STRING and NAME.
		final String realName = mRealNameEt.getText().toString();
		final String ID = mIDSelfEt.getText().toString();

		// The empty checks run before any network work, and each one stops the request with its
		// own toast.
		if (!AppTool.checkStringNoNull(realName)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!AppTool.checkStringNoNull(ID)) {
			Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("realname", realName).add("card_id", ID);

		// The request needs the saved user tokens. If none are stored or addToken returns false,
		// the user is told to log in and nothing is sent.
		Set<String> tokens = mPreference.getUserToken();
		if (tokens != null && builder.addToken(tokens)) {
		} else {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}

		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在发送...");
		progressDialog.show();
		
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.service.example/app/account/realname.html");
		mRunable.setRequestBody(builder.build());
		// The listener runs when the request finishes and moves its UI work onto the main thread
		// with runOnUiThread. A null result only dismisses the progress dialog.
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				if (result != null) {
					AppTool.Log(result);
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								JSONObject rootObject = new JSONObject(result);
								Message message = Message.obtain();
								// res_code 1 means success: MyApplication.name_state becomes 1,
								// the entered name and ID go back to the caller with RESULT_OK,
								// and the screen finishes.
								if (rootObject.optInt("res_code") == 1) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(mContext, "实名认证成功",
													Toast.LENGTH_SHORT).show();
											MyApplication.name_state = 1;
											Intent intent = new Intent();
											intent.putExtra("ID_STRING", ID);
											intent.putExtra("NAME", realName);
											setResult(RESULT_OK, intent);
											finish();
										}

									});

								} else {
									// Other codes are routed through the handler. "3" refreshes
									// the token through sendresfresh, "4" shows the logged-out
									// dialog, and "12" calls requestRefresh and repeats this whole
									// request when it completes. Any other code, or a parse
									// failure, leaves the screen as it is.
									if (rootObject.getString("res_code")
											.equals("3")) {
										message.what = 22;
										handler.sendMessage(message);
									} else if (rootObject.getString("res_code")
											.equals("4")) {
										message.what = 23;
										handler.sendMessage(message);
									} else if (rootObject.getString("res_code")
											.equals("12")) {
										requestRefresh(mContext,
												new RefreshListener() {

													@Override
													public void refreshListener() {
														requestAuthen();
													}
												});

										return;
									}
								}

							} catch (Exception e) {

							}

						}
					});

				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * Asks whether to log in again. Confirm opens LoginAct on top of this screen, and cancel logs
	 * out locally and opens MainAct.
	 */
	private void showoutLoginDialog() {

		dialog = new Dialog(AuthenNameAct.this, R.style.dialog_theme);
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
				intent.setClass(AuthenNameAct.this, LoginAct.class);
				intent.putExtra("isback", "0");
				AuthenNameAct.this.startActivity(intent);
			}

		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// A local logout clears sp_user, the cached user token and auth info, and the
				// application's login flag.
				SharedPreferences sp = AuthenNameAct.this.getSharedPreferences(
						"sp_user", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
				Intent intent = new Intent();
				intent.setClass(AuthenNameAct.this, MainAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);

			}

		});
		dialog.show();

	}

	/**
	 * Trades the stored refresh token for new tokens. Each outcome is posted as a handler code, so
	 * the follow-up steps run on the handler's thread.
	 */
	private void sendresfresh() {

		SharedPreferences sp = this.getSharedPreferences("sp_user", MODE_PRIVATE);
		// An empty string is sent when no refresh token has been stored.
		refresh_token = sp.getString("refresh_token", "");
		RequestBody body = new LocalFormBuilder().add("refresh_token",
				refresh_token).build();
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.service.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				// The dialog is dismissed here inside the callback itself, not through
				// runOnUiThread as in requestAuthen.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						if (jsonObject.getString("res_code").equals("1")) {
							// res_code 是1 表示成功

							TokenDAO dao = TokenDAO.getTokenDAO(mPreference
									.getUserToken());

							Set<String> retokens = TokenDAO.getTokensByJson(
									result, dao);

							mPreference.setUserToken(retokens);

							refresh_token = jsonObject
									.getString("refresh_token");

							Message msg = Message.obtain();
							msg.what = 24;

							handler.sendMessage(msg);

						} else if (jsonObject.getString("res_code").equals("12")) {
							Message msg = Message.obtain();
							msg.what = 25;

							handler.sendMessage(msg);

						} else {
							String res_msg = jsonObject.getString("res_msg");
							message.obj = res_msg;
							message.what = 7;
							handler.sendMessage(message);

						}

					} catch (JSONException e) {
						// A malformed response is only logged, so no follow-up message is sent.
						e.printStackTrace();
					}

				}
			}
		});
	}
}
