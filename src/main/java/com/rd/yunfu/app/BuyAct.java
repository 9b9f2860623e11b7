/*
 * Runs the screen where a logged-in user invests an amount in one item. On creation it posts the
 * item id with the user's tokens to load the available and pending balances, and it previews
 * expected income as the amount is typed. After a pay-password dialog it posts the amount and
 * passwords. Both requests run on mThreadPool, and their JSON replies reach mHandler (what 16 and
 * 20). mHandler either updates the views or, for res_code 3, 4 or 12, passes control to the second
 * handler's token-refresh and re-login flow, with `which` recording the request to repeat. mState
 * switches between the form and a result panel.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.rd.yunfu.tools.TextConvertTool;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.ui.MessageDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyAct extends BaseActivity {
	private static final int DO_INVEST = 1;
	private static final int INVEST_SUCCESS = 2;

	/**
	 * DO_INVEST is the amount form and INVEST_SUCCESS the investment result. onBackPressed relies
	 * on this value.
	 */
	private int mState = DO_INVEST;

	/**
	 * The item fields below are filled from intent extras in onCreate and keep these defaults when
	 * the intent has no extras.
	 */
	private int mItemID = -1;
	private long uuID = -1;
	private double apr;

	private String timeLimit;
	private String styleStr;
	/**
	 * A value of 1 means the item needs an extra password, which comes from the dialog and is sent
	 * as "pwd".
	 */
	private int isBiaoPwd = -1;

	private int mStyle = -1;

	private Button mPayBtn;
	private TextView mAwaitTv;
	private TextView mUseMoneyTv;
	private EditText mBuyMoneyEt;
	private LinearLayout mBuySuccessLayout;
	private Button mBuySuccessBtn;

	private MessageDialog mDialog;

	private String payPwd;
	private String biaoPwd;

	private CustomProgressDialog progressDialog = null;

	private GetDialog dia;

	private ToInvestDAO dao;

	private TextView mProfitMoney;

	/**
	 * Names the request to replay after a successful token refresh ("1" balance query, "2"
	 * investment). Handler case 24 clears it after use.
	 */
	private String which = "";

	/**
	 * This is the minimum amount. Bundle.getDouble returns 0.0 for a missing key, so extras
	 * without START_INVEST_MONEY set this to 0.
	 */
	private double startInvestMoney = 100;

	/**
	 * Read from preferences in sendresfresh, replaced by the server's new token on success, and
	 * written back to preferences in case 24.
	 */
	private String refresh_token;
	private Dialog dialog;

	/**
	 * Drives token recovery on the main thread. 22 starts a refresh. 24 persists the new refresh
	 * token and replays the request named by which. 7 wipes "sp_user", opens login and finishes.
	 * 23 asks the user to log in again. 25 runs the inherited requestRefresh and then continues as
	 * 24.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 22:
					sendresfresh();
					break;
				case 24:
					SharedPreferences tokenSp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
					tokenSp.edit().putString("refresh_token", refresh_token).commit();
					if (which.equals("1")) {
						requestToInvestDetail();
						which = "";
					} else if (which.equals("2")) {
						requestDoInvestDetail();
						which = "";
					}
					break;
				case 7:                //Refresh_token二次登录失败
					Toast.makeText(BuyAct.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
					SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
					sp.edit().clear().commit();
					Intent intent = new Intent();
					intent.setClass(BuyAct.this, LoginAct.class);
					intent.putExtra("isback", "0");
					BuyAct.this.startActivity(intent);
					finish();
					break;
				case 23:                //弹出重新登录提示框
					showoutLoginDialog();
					break;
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
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);

		// Extras must be read before initView, because the amount hint is built from
		// startInvestMoney.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mItemID = bundle.getInt("ID");
			apr = bundle.getDouble("APR");
			uuID = bundle.getLong("UUID");
			timeLimit = bundle.getString("TIME_LIMIT");
			styleStr = bundle.getString("STYLE_STR");
			isBiaoPwd = bundle.getInt("IS_BIAO_PWD");
			mStyle = bundle.getInt("STYLE_");

			startInvestMoney = bundle.getDouble("START_INVEST_MONEY");
		}

		initView();
		requestToInvestDetail();
	}

	private void initView() {
		mPayBtn = (Button) findViewById(R.id.confirm_pay_btn);
		mPayBtn.setOnClickListener(listener);

		mActionBar.loadOptionsMenu(ActionBar.Menu.RECORD);
		mActionBar.setTitle("立即投资");

		mAwaitTv = (TextView) findViewById(R.id.account_wait_tv);
		mUseMoneyTv = (TextView) findViewById(R.id.use_money_tv);
		mBuyMoneyEt = (EditText) findViewById(R.id.buy_money);
		// Double concatenation prints the decimal, e.g. a minimum of 100 shows as "100.0" followed
		// by the hint text.
		mBuyMoneyEt.setHint(startInvestMoney
				+ getResources().getString(R.string.buy_money_hint));
		mBuyMoneyEt.addTextChangedListener(tw);

		mBuySuccessBtn = (Button) findViewById(R.id.buy_success_confirm);
		mBuySuccessBtn.setOnClickListener(listener);

		mBuySuccessLayout = (LinearLayout) findViewById(R.id.buy_success_id);

		mProfitMoney = (TextView) findViewById(R.id.profit_money_buy);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears a progress dialog left showing when the activity was paused mid-request.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * true shows the result panel. false resets the amount, button text and income preview, then
	 * reloads balances, since an investment changes them.
	 */
	private void showInvestSuecces(boolean isShow) {
		if (isShow) {
			mState = INVEST_SUCCESS;
		} else {
			mState = DO_INVEST;
			mBuyMoneyEt.setText("");
			mPayBtn.setText(getResources().getString(R.string.confirm_pay));
			mProfitMoney.setText("预计收益（元）：");
			requestToInvestDetail();
		}
		mActionBar.setTitle(isShow ? "投资结果" : "立即投资");
		mBuySuccessLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.confirm_pay_btn:// 确认购买
				// The amount is parsed as a whole number and compared with the minimum, e.g. "50"
				// against 100 shows the minimum toast and opens no dialog.
				String money = mBuyMoneyEt.getText().toString();
				if (AppTool.checkStringNoNull(money)) {
					if (Long.valueOf(money) < startInvestMoney) {
						Toast.makeText(BuyAct.this,
								startInvestMoney + "元起投！", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				} else {
					Toast.makeText(BuyAct.this, "请先输入金额！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The dialog shows the amount and adds an item-password field when isBiaoPwd is 1.
				// Its confirmation arrives in mMessageListener.
				mDialog = new MessageDialog(BuyAct.this);
				mDialog.setStyle(MessageDialog.TRADING_PAY);
				mDialog.setListener(mMessageListener);
				mDialog.setPayMoney(money);
				mDialog.setIsPwdBiao(isBiaoPwd == 1);
				mDialog.show();
				break;
			case R.id.buy_success_confirm:// 投资结果确认按钮
				finish();
				break;
			}
		}
	};

	/**
	 * Handles both request replies on the main thread. A res_code of 1 is success. Otherwise
	 * res_code is read as a string, so a missing key throws and the reply is ignored. Codes other
	 * than 1, 3, 4 and 12 do nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Message message;
			switch (msg.what) {
			// 查询可用余额
			case 16:
				try {
					message = Message.obtain();
					JSONObject rootObject = new JSONObject((String) msg.obj);
					if (rootObject.optInt("res_code") == 1) {
						// Only use_money and account_wait are shown here; the lowest and highest
						// limits are stored in dao as well.
						dao = new ToInvestDAO();
						dao.setUse_money(rootObject.optDouble("use_money"));
						dao.setLowest_account(rootObject
								.optLong("lowest_account"));
						dao.setAccount_wait(rootObject
								.optDouble("account_wait"));
						dao.setMost_account(rootObject
								.optLong("most_account"));

						String useMoney = AppTool.convertMoney(String.valueOf(dao.getUse_money()));
						mUseMoneyTv.setText(useMoney);

						String money = AppTool.convertMoney(String.valueOf(dao.getAccount_wait()));
						mAwaitTv.setText(money);
					} else {
						// Code 3 starts a refresh through handler case 22, tagged so the balance
						// query repeats. Code 12 refreshes through requestRefresh and repeats the
						// query directly.
						if (rootObject.getString("res_code").equals("3")) {
							which = "1";
							message.what = 22;
							handler.sendMessage(message);
						} else if (rootObject.getString("res_code").equals("4")) {
							message.what = 23;
							handler.sendMessage(message);
						} else if (rootObject.getString("res_code").equals("12")) {
							requestRefresh(mContext, new RefreshListener() {
								@Override
								public void refreshListener() {
									requestToInvestDetail();
								}
							});
						}
					}
				} catch (JSONException e) {
				}
				break;
			// 立即投资
			case 20:
				try {
					message = Message.obtain();
					JSONObject rootObject = new JSONObject((String) msg.obj);
					if (rootObject.optInt("res_code") == 1) {
						// RESULT_OK tells the launching screen an investment was made before the
						// result panel is shown.
						setResult(RESULT_OK);
						showInvestSuecces(true);
					} else {
						if (rootObject.getString("res_code").equals("3")) {
							// Same recovery as case 16, but tagged "2" so the investment request
							// is resent with the stored amount and passwords.
							which = "2";
							message.what = 22;
							handler.sendMessage(message);
						} else if (rootObject.getString("res_code").equals("4")) {
							message.what = 23;
							handler.sendMessage(message);
						} else if (rootObject.getString("res_code").equals("12")) {
							requestRefresh(mContext, new RefreshListener() {
								@Override
								public void refreshListener() {
									requestDoInvestDetail();
								}
							});
						}
					}
				} catch (JSONException e) {
				}
				break;
			}
		}
	};

	/**
	 * Needs stored tokens that addToken accepts; otherwise it only shows a login prompt. The
	 * progress dialog is dismissed on the UI thread. A null result, such as a failed request,
	 * sends no message, so the balances stay unchanged.
	 */
	private void requestToInvestDetail() {
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("id", String.valueOf(mItemID));
		Set<String> tokens = mPreference.getUserToken();
		if (tokens != null && builder.addToken(tokens)) {
			dia = new GetDialog();
			progressDialog = dia.getProgressDialog(this, "正在获取...");
			progressDialog.show();
			RequestRunable mRunable = new RequestRunable(this);
			mRunable.setUrl("https://www.lender.example/app/invest/toInvest.html");
			mRunable.setRequestBody(builder.build());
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
					if (result != null) {
						AppTool.Log(result);
						mHandler.sendMessage(mHandler.obtainMessage(
								16, result));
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
		// Dismisses any progress dialog, then follows the same back handling as the hardware key.
		case R.id.action_back:
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// From the result panel, back returns to a fresh form instead of leaving the screen.
		if (mState == INVEST_SUCCESS) {
			showInvestSuecces(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * With an item password the dialog returns both values joined by a colon, e.g. "123456:abc"
	 * gives payPwd "123456" and biaoPwd "abc". Both are kept in fields so a replay after token
	 * refresh can resend them.
	 */
	private MessageDialog.MessageListener mMessageListener = new MessageDialog.MessageListener() {

		@Override
		public void onPositive(int what, Object obj) {
			if (isBiaoPwd == 1) {
				payPwd = ((String) obj).split(":")[0];
				biaoPwd = ((String) obj).split(":")[1];
			} else {
				payPwd = (String) obj;
			}
			requestDoInvestDetail();
		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * The amount is read from the edit text when the request is built, so a replay sends whatever
	 * the field holds at that moment.
	 */
	private void requestDoInvestDetail() {
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.add("uuid", String.valueOf(uuID));
		builder.add("money", mBuyMoneyEt.getText().toString());
		builder.add("pay_pwd", payPwd);
		if (isBiaoPwd == 1) {
			builder.add("pwd", biaoPwd);
		}
		Set<String> tokens = mPreference.getUserToken();
		if (tokens != null && builder.addToken(tokens)) {
			dia = new GetDialog();
			progressDialog = dia.getProgressDialog(this, "正在获取...");
			progressDialog.show();
			RequestRunable mRunable = new RequestRunable(this);
			mRunable.setUrl("https://www.lender.example/app/invest/doInvest.html");
			mRunable.setRequestBody(builder.build());
			mThreadPool.submit(mRunable, new FutureListener<String>() {
				@Override
				public void onFutureDone(Future<String> future) {
					// The dismiss is posted to the UI thread, so taking the result first does not
					// delay it.
					String result = future.get();
					runOnUiThread(new Runnable() {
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
						mHandler.sendMessage(mHandler.obtainMessage(
								20, result));
					}
				}
			});
		} else {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Length of the previous text, so the size warning fires only while the text grows. Typing a
	 * 12th or later digit warns; deleting from 13 digits to 12 does not.
	 */
	private int mLastLength = 0;
	private TextWatcher tw = new TextWatcher() {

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
			if (s.toString().length() > mLastLength) {
				if (s.toString().length() >= 12) {
					Toast.makeText(BuyAct.this, "您输入的金额过大，请确认！",
							Toast.LENGTH_SHORT).show();
				}
			}
			mLastLength = s.toString().length();
			// Empty or zero input resets the preview and button. Integer.valueOf throws for
			// non-integer text or values above 2147483647, and the catch then leaves the preview
			// as it was.
			try {
				if (s.toString().equals("")
						|| Integer.valueOf(s.toString()) == 0) {
					mProfitMoney.setText("预计收益（元）：");
					mPayBtn.setText(getResources().getString(
							R.string.confirm_pay));
					return;
				}
				// A term containing "天" is treated as days. All non-digits are stripped for the
				// count, e.g. "30天" gives isDay true and times "30".
				boolean isDay = false;
				if (timeLimit.contains("天")) {
					isDay = true;
				}
				String times = timeLimit.replaceAll("\\D", "");
				// Passes the rate, term count, amount, repayment-style code from styleStr, the day
				// flag, 0, and whether mStyle is 2 to AppTool.calculate.
				double maturity_income = AppTool.calculate(String.valueOf(apr), times,
						s.toString(), TextConvertTool
								.getReturnStyleInt(styleStr), isDay, 0,
						mStyle == 2);
				mProfitMoney.setText("预计收益（元）："
						+ AppTool
								.convertMoney(String.valueOf(maturity_income)) + "元");
				// The button shows the amount after the confirm label, so it always matches the
				// amount the dialog will be given.
				mPayBtn.setText(getResources().getString(R.string.confirm_pay)
						+ "  ￥" +s.toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Holds the four numbers from the balance reply. It is rebuilt on every successful query.
	 */
	public class ToInvestDAO {
		private double account_wait;
		private long lowest_account;
		private long most_account;
		private double use_money;

		public ToInvestDAO() {

		}

		public ToInvestDAO(double account_wait, long lowest_account,
				long most_account, double use_money) {
			super();
			this.account_wait = account_wait;
			this.lowest_account = lowest_account;
			this.most_account = most_account;
			this.use_money = use_money;
		}

		public double getAccount_wait() {
			return account_wait;
		}

		public void setAccount_wait(double account_wait) {
			this.account_wait = account_wait;
		}

		public long getLowest_account() {
			return lowest_account;
		}

		public void setLowest_account(long lowest_account) {
			this.lowest_account = lowest_account;
		}

		public long getMost_account() {
			return most_account;
		}

		public void setMost_account(long most_account) {
			this.most_account = most_account;
		}

		public double getUse_money() {
			return use_money;
		}

		public void setUse_money(double use_money) {
			this.use_money = use_money;
		}
	}

	/**
	 * Confirm opens login and keeps the stored session. Cancel wipes "sp_user", clears tokens,
	 * auth info and the login flag, and opens the main screen. Neither button finishes this
	 * activity.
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
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(BuyAct.this, LoginAct.class);
				intent.putExtra("isback", "0");
				BuyAct.this.startActivity(intent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				sp.edit().clear().commit();
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
				Intent intent = new Intent();
				intent.setClass(BuyAct.this, MainAct.class);
				intent.putExtra("isback", "0");
				BuyAct.this.startActivity(intent);
			}
		});
		dialog.show();
	}

	private void sendresfresh() {
		SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
		// A missing stored token is sent as an empty string; the server reply decides the outcome.
		refresh_token = sp.getString("refresh_token", "");

		RequestBody body = new LocalFormBuilder().add("refresh_token", refresh_token).build();

		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.lender.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				String result = future.get();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						// On success the new tokens are merged into the stored set through
						// TokenDAO, and the new refresh token waits in the field until case 24
						// persists it.
						if (jsonObject.getString("res_code").equals("1")) {
							TokenDAO dao = TokenDAO.getTokenDAO(mPreference
									.getUserToken());

							mPreference
									.setUserToken(TokenDAO.getTokensByJson(
											result, dao));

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
						e.printStackTrace();
					}
				}
			}
		});
	}
}
