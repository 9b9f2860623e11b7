/*
 * Collects a recharge amount, confirms it in a payment-password dialog, and posts both to the
 * recharge endpoint on a worker thread from mThreadPool. The amount field's watcher limits input
 * to two decimals and a single leading zero; nextstep enforces a 0.1 minimum before showDialog
 * opens the confirmation. The network callback turns each res_code into a message.what code, and
 * handler acts on it on the main thread, where success opens RechangeRsultActivity. The fields
 * money, epassword, dialog and progressDialog carry state between these steps, and refresh_token
 * carries a refreshed token from sendresfresh to handler case 24, which saves it and retries the
 * recharge.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * @注释 充值
 * 
 */
public class RechangeActivity extends BaseActivity implements OnClickListener {
	private Intent i;
	private GetDialog dia;
	/**
	 * Shown while a request runs; onResume, both network callbacks and the back action each
	 * dismiss it if it is still showing.
	 */
	private CustomProgressDialog progressDialog = null;
	private EditText edit_rechange, edit_pasword;
	private Button bt_submit, confirm;
	private Dialog dialog;
	/**
	 * money and epassword are captured by the confirmation dialog and read later by sendrechange
	 * and handler case 1; refresh_token is written by sendresfresh and stored by case 24.
	 */
	private String money, epassword, errmsg, refresh_token;

	@Override
	public void onResume() {
		super.onResume();
		// Closes a progress dialog that is still showing when the activity comes back to the
		// foreground.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechange);
		mActionBar.loadOptionsMenu(ActionBar.Menu.RECHANGE);
		mActionBar.setTitle(R.string.rechange);
		initView();
	}

	private void initView() {
		edit_rechange = (EditText) findViewById(R.id.edit_rechange);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		edit_rechange.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 判断小数点后只能输入两位
				if (s.toString().contains(".")) {
					// Example: "12.345" has length 6 and the dot at index 2, so 6 - 1 - 2 = 3 > 2
					// and the text is cut to subSequence(0, 5) = "12.34"; the cursor is then put
					// back at the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						edit_rechange.setText(s);
						edit_rechange.setSelection(s.length());
					}
				}
				// 判断小数点前面是否是.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					edit_rechange.setText(s);
					edit_rechange.setSelection(2);
				}

				// A leading zero may only be followed by a dot: "05" is reset to "0", while "0.5"
				// is kept.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						edit_rechange.setText(s.subSequence(0, 1));
						edit_rechange.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only changes the button colour; nextstep still checks for an empty amount
				// itself.
				String money = edit_rechange.getText().toString().trim();
				if (money.length() > 0) {
					bt_submit.setBackgroundResource(R.color.font_color_3);
				} else {
					bt_submit.setBackgroundResource(R.color.lightsalmon);
				}
			}
		});

	}

	/**
	 * Example: "0.05" parses to 0.05 < 0.1 and only shows a toast, while "0.1" passes and opens
	 * the confirmation dialog.
	 */
	private void nextstep() {
		String money = edit_rechange.getText().toString().trim();
		if (money.length() <= 0) {
			Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
		} else {
			if (Double.valueOf(money) < 0.1) {
				Toast.makeText(this, "充值金额不能小于0.1元", Toast.LENGTH_SHORT).show();
			} else {
				showDialog();
			}
		}
	}

	private void showDialog() {
		// A new dialog is built on each call and stored in the field, so handler case 1 dismisses
		// the latest one.
		dialog = new Dialog(this, R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_pay);
		// The amount is captured here, so later edits to the field do not change what sendrechange
		// sends.
		money = edit_rechange.getText().toString().trim();
		TextView tx_payment = (TextView) dialog.findViewById(R.id.tx_payment);
		tx_payment.setText(getString(R.string.rechange));
		TextView tx_paymoney = (TextView) dialog.findViewById(R.id.tx_paymoney);
		tx_paymoney.setText("¥" + AppTool.convertMoney(money));
		confirm = (Button) dialog.findViewById(R.id.bt_sure);
		edit_pasword = (EditText) dialog.findViewById(R.id.edit_pasword);
		Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
		confirm.setText(getString(R.string.rechange_sure));
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password is trimmed; an empty one shows a toast, one to five characters does
				// nothing, and six or more sends the request.
				epassword = edit_pasword.getText() == null ? null : edit_pasword
						.getText().toString().trim();
				if (epassword == null || epassword.equals("")) {
					Toast.makeText(
							RechangeActivity.this,
							RechangeActivity.this
									.getString(R.string.pay_tradding_pwd),
							Toast.LENGTH_SHORT).show();
				} else if (epassword.length() >= 6) {
					sendrechange();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		edit_pasword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String password = edit_pasword.getText().toString().trim();
				Resources resource = RechangeActivity.this.getBaseContext()
						.getResources();
				ColorStateList text_grey = resource
						.getColorStateList(R.color.text_grey);
				ColorStateList text_black_dark = resource
						.getColorStateList(R.color.text_black_dark);
				// More than five characters darkens the confirm text, matching the six-character
				// threshold in the confirm handler.
				if (password.length() > 5) {
					confirm.setTextColor(text_black_dark);
				} else {
					confirm.setTextColor(text_grey);
				}

			}
		});
		dialog.show();
	}

	private void gotowebview() {
		Intent intent = new Intent();
		intent.setClass(RechangeActivity.this, WebViewActivity.class);
		intent.putExtra("money", money);
		intent.putExtra("pay_pwd", epassword);
		startActivity(intent);
	}

	/** 发送充值申请 */
	private void sendrechange() {
			// The form carries money and pay_pwd plus the stored user tokens; when no tokens are
			// stored or addToken returns false, the user is told to log in and nothing is sent.
			LocalFormBuilder builder = new LocalFormBuilder();
			builder.add("money", money).add("pay_pwd", epassword);
			Set<String> tokens = mPreference.getUserToken();
			if (tokens == null || !builder.addToken(tokens)) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				return;
			}
			dia = new GetDialog();
			progressDialog = dia.getProgressDialog(this, "正在发送...");
			progressDialog.show();
			RequestRunable mRunable = new RequestRunable(this);
			mRunable.setUrl("https://www.paycloud.example/app/account/doRecharge.html");
			mRunable.setRequestBody(builder.build());
			mThreadPool.submit(mRunable, new FutureListener<String>() {

				@Override
				public void onFutureDone(Future<String> future) {
					// The callback switches to the UI thread to dismiss the progress dialog before
					// the reply is parsed.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}

					});
					String result = future.get();
					AppTool.Log(result);
					// A null reply ends here silently; the progress dialog has already been
					// dismissed.
					if (result == null) {
						return;
					}
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						// res_code "1" posts 1 (result screen), "3" posts 22 (token refresh and
						// retry), "4" posts 23 (logout dialog), "12" refreshes and reruns this
						// method, and "5", "0" or any other code posts 7 with res_msg as the toast
						// text. A reply without res_code throws JSONException and posts 5.
						if (jsonObject.getString("res_code").equals("1")) {

							message.what = 1;
							handler.sendMessage(message);
						} else if (jsonObject.getString("res_code").equals("5")) {
							message.obj = jsonObject.getString("res_msg");
							message.what = 7;
							handler.sendMessage(message);
						} else if (jsonObject.getString("res_code").equals("3")) {
							message.what = 22;
							handler.sendMessage(message);
						} else if (jsonObject.getString("res_code").equals("4")) {
							message.what = 23;
							handler.sendMessage(message);
						} else if (jsonObject.getString("res_code").equals("0")) {
							message.obj = jsonObject.getString("res_msg");
							message.what = 7;
							handler.sendMessage(message);
						} else if (jsonObject.getString("res_code").equals("12")) {
							requestRefresh(mContext, new RefreshListener() {
								@Override
								public void refreshListener() {
									sendrechange();
								}
							});
						} else {
							// optString gives an empty string when res_msg is missing, instead of
							// throwing.
							message.obj = jsonObject.optString("res_msg");
							message.what = 7;
							handler.sendMessage(message);
						}

					} catch (JSONException e) {
						// A reply that is not valid JSON is logged and shown as a failed request.
						e.printStackTrace();
						handler.sendEmptyMessage(5);
					}
				}

			});
	}

	/**
	 * Created in a field initializer with no Looper argument, so it runs on the thread that
	 * constructs the activity; every UI step after a network reply is routed through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Closes the password dialog, opens the result screen with which "0" (recharge), and
			// finishes so back does not return to the form.
			case 1:
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(RechangeActivity.this,
						RechangeRsultActivity.class);
				intent.putExtra("which", "0");
				intent.putExtra("money", money);
				startActivity(intent);
				finish();
				break;
			// Reached when the refresh request itself returns "12": after requestRefresh
			// completes, posts 24, which stores refresh_token and retries the recharge.
			case 25:
				requestRefresh(mContext, new RefreshListener() {
					@Override
					public void refreshListener() {
						Message msg = Message.obtain();
						msg.what = 24;
						handler.sendMessage(msg);
					}
				});
				break;
			case 5:
				Toast.makeText(RechangeActivity.this, "请求失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 7:
				errmsg = (String) msg.obj;
				Toast.makeText(RechangeActivity.this, errmsg, Toast.LENGTH_SHORT)
						.show();
				break;
			case 6:
				Toast.makeText(RechangeActivity.this, "无相关数据",
						Toast.LENGTH_SHORT).show();
				break;
			// Clears every value in sp_user, opens login and finishes this activity.
			case 8:
				Toast.makeText(RechangeActivity.this, "登录失效，请重新登录",
						Toast.LENGTH_SHORT).show();
				SharedPreferences sp = getSharedPreferences("sp_user",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				Intent loginIntent = new Intent();
				loginIntent.setClass(RechangeActivity.this, LoginAct.class);
				loginIntent.putExtra("isback", "0");
				startActivity(loginIntent);
				finish();
				break;
			case 23:
				showoutLoginDialog();
				break;
			case 22:
				sendresfresh();
				break;
			// Saves the refresh token held in the field, then resends the recharge with the tokens
			// now in mPreference; on the case 25 path the field still holds the value sendresfresh
			// read from preferences.
			case 24:
				SharedPreferences.Editor tokenEditor = getSharedPreferences(
						"sp_user", MODE_PRIVATE).edit();
				tokenEditor.putString("refresh_token", refresh_token);
				tokenEditor.commit();
				sendrechange();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			nextstep();
			break;
		default:
			break;
		}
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
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Lets a caller that started this screen for a result see a cancellation.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * Reuses the dialog field, replacing the reference to the password dialog. Confirm opens login
	 * without clearing anything; cancel clears sp_user, the stored tokens, auth info and the login
	 * flag, then opens MainAct. Neither button finishes this activity.
	 */
	private void showoutLoginDialog() {
		dialog = new Dialog(RechangeActivity.this, R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_islogin);
		Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
		Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
		TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);
		tx_logintx.setText(getResources().getString(R.string.out_login));
		dialog.setCanceledOnTouchOutside(false);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(RechangeActivity.this, LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SharedPreferences sp = getSharedPreferences("sp_user",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
				Intent intent = new Intent();
				intent.setClass(RechangeActivity.this, MainAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);

			}
		});
		dialog.show();
	}

	/** access_token过期，通过refreshtoken去获取新的token */
	private void sendresfresh() {
		// Reads refresh_token from sp_user, defaulting to an empty string, and posts it to the
		// refresh endpoint. On "1" the new tokens are merged into mPreference through TokenDAO and
		// the returned refresh_token is kept for case 24; "12" posts 25; any other code posts 8. A
		// reply that is not valid JSON is only logged, so no message reaches the handler.
		SharedPreferences sp = getSharedPreferences("sp_user",
				MODE_PRIVATE);
		refresh_token = sp.getString("refresh_token", "");
		RequestBody body = new LocalFormBuilder().add(
				"refresh_token", refresh_token).build();
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.paycloud.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

				});
				String result = future.get();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					Message message = Message.obtain();
					if (jsonObject.getString("res_code").equals("1")) {
						TokenDAO dao = TokenDAO.getTokenDAO(mPreference
								.getUserToken());
						mPreference.setUserToken(TokenDAO.getTokensByJson(result, dao));
						refresh_token = jsonObject.getString("refresh_token");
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
						message.what = 8;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}
}
