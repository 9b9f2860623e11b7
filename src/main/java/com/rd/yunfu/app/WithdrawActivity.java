/*
 * Runs the withdrawal screen: on creation it fetches the user's bank card and withdrawable
 * balance, then lets the user type an amount, confirm it with a trading password in a dialog, and
 * post the withdrawal. Network calls run through mThreadPool, and their callbacks pass results to
 * the main thread by sending numbered messages to handler, which updates views, navigates or
 * starts token recovery. A withdrawal res_code of 3 leads to sendresfresh, whose success message
 * 24 saves the refresh token and calls sendWithdraw again. That retry works only because money,
 * epassword and bank_account_no still hold the earlier values.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements OnClickListener {
	private EditText edit_wirhdraw;
	private TextView tx_bank;
	private TextView tx_bankcardnum;
	private Button bt_submit;
	/**
	 * Filled by sendbank from bank_list; bank_account_no is also sent with the withdrawal.
	 */
	private String bank_account_no,bank_name;
	/**
	 * Withdrawable balance string from the server, used only in the amount field's hint.
	 */
	private String use_money;
	private GetDialog dia;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Amount captured by showDialog and sent by sendWithdraw; on success it is also passed to the
	 * result screen.
	 */
	private String money;
	private EditText edit_pasword;
	/**
	 * Trimmed trading password from the dialog, kept so a token-refresh retry can send it again.
	 */
	private String epassword;
	private Button confirm;
	private String errmsg;
	/**
	 * Read from sp_user by sendresfresh and replaced by the server's new token on success; message
	 * 24 persists it.
	 */
	private String refresh_token;
	/**
	 * Holds whichever dialog was built last, the pay dialog or the re-login dialog; sendWithdraw
	 * and message 1 dismiss it, so showDialog must run before sendWithdraw.
	 */
	private Dialog dialog;
	/**
	 * Set from the toCash response; "1" makes message 8 close the screen instead of showing the
	 * bank details.
	 */
	private String is_pay_lock;

	/**
	 * Created on the main thread with the activity, so handleMessage runs there; worker callbacks
	 * send it message codes instead of touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only by sendWithdraw on res_code 1; the result screen receives which "1" and
			// the amount captured by the dialog.
			case 1: {
				dialog.dismiss();
				// 提现成功,跳到成功界面
				Intent intent=new Intent();
				intent.setClass(WithdrawActivity.this, RechangeRsultActivity.class);
				intent.putExtra("which","1" );	
				intent.putExtra("money", money);
				startActivity(intent);
				finish();
				// 提现成功关闭当前界面
				break;
			}
			// Sent for toCash res_code 3 and for a failed token refresh; every value in sp_user is
			// wiped before the login screen opens and this screen finishes.
			case 4: {
				Toast.makeText(WithdrawActivity.this, "登录失效，请重新登录",
						Toast.LENGTH_SHORT).show();
				// 清空SharedPreference数据
				SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				// 跳转到登录页面
				Intent intent = new Intent();
				intent.setClass(WithdrawActivity.this, LoginAct.class);
				intent.putExtra("isback",  "0");
				startActivity(intent);
				finish();
				break;
			}
			case 5:
				Toast.makeText(WithdrawActivity.this, "请求失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(WithdrawActivity.this, "无相关数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 7:
				errmsg = (String) msg.obj;
				Toast.makeText(WithdrawActivity.this, errmsg,
						Toast.LENGTH_SHORT).show();
				break;
				// Sent once the toCash response has filled the bank fields and is_pay_lock.
				case 8:
					if(is_pay_lock.equals("1")){
						Toast.makeText(WithdrawActivity.this, "对不起，交易密码已被锁定。",Toast.LENGTH_SHORT).show();
						finish();
						setResult(RESULT_CANCELED);
					}
					else{
						setBankinfo();
					}
					break;
				// Codes 22 to 25 form the withdrawal's token recovery path: 25 refreshes through
				// requestRefresh and then posts 24, which saves the token and resends.
				case 22:
					sendresfresh();
					break;
				case 23:
					showoutLoginDialog();
					break;
				case 24:
					// commit writes synchronously, so the token is stored before the request goes
					// out again.
					SharedPreferences tokenSp = getSharedPreferences("sp_user", MODE_PRIVATE);
					SharedPreferences.Editor tokenEditor = tokenSp.edit();
					tokenEditor.putString("refresh_token", refresh_token);
					tokenEditor.commit();
					sendWithdraw();
					break;
				case 25:
					// Reached when the refresh endpoint itself answers 12.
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
		setContentView(R.layout.act_withdraw);
		mActionBar.loadOptionsMenu(ActionBar.Menu.WITHDRAW);
		mActionBar.setTitle(R.string.withdrawal);
		initView();
		// Starts the bank-info request at once; the hint and card fields stay empty until message
		// 8 arrives.
		sendbank();
		

	}
	@Override
	public void onResume() {
		super.onResume();
		// A progress dialog still showing when the screen resumes is closed here; the pending
		// callback's own dismiss then finds it closed and does nothing.
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	};

	private void initView() {
		edit_wirhdraw = (EditText) findViewById(R.id.edit_wirhdraw);
		tx_bank = (TextView) findViewById(R.id.tx_bank);
		tx_bankcardnum = (TextView) findViewById(R.id.tx_bankcardnum);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		// Keeps the amount well formed while typing; each setText call fires this watcher again on
		// the corrected text.
		edit_wirhdraw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 小数点后最多保留两位
				if (s.toString().contains(".")) {
				// For "12.345" the length 6 minus 1 minus the dot index 2 gives 3 digits after the
				// dot. The text is cut at index 2 plus 3 and becomes "12.34".
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				s = s.toString().subSequence(0,                                                   
				s.toString().indexOf(".")+3);	
				edit_wirhdraw.setText(s);
				edit_wirhdraw.setSelection(s.length());                                  
				}
				}
				//以“.”开头时在前面补“0”
				if(s.toString().trim().substring(0).equals(".")){                                 
				s = "0" +s;                                                                   
				edit_wirhdraw.setText(s);
				edit_wirhdraw.setSelection(2);
				}
				//以“0”开头时后面只能跟“.”
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
				edit_wirhdraw.setText(s.subSequence(0, 1));
				edit_wirhdraw.setSelection(1);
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
				// This local money shadows the field, which only showDialog sets; the button
				// background only reflects whether any non-blank amount is present.
				String money = edit_wirhdraw.getText().toString().trim();
				if (money.length() > 0) {
					bt_submit.setBackgroundResource(R.color.font_color_3);
				} else {
					bt_submit.setBackgroundResource(R.color.lightsalmon);
				}

			}
		});
	}
	/************点击事件后第一步*************/
	private void nextstep() {
		String money = edit_wirhdraw.getText().toString().trim();
		if(money.length()<=0){
			Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
		}else{
			// Amounts of 2 or less are refused, so "2.00" shows the toast and "2.01" opens the
			// password dialog.
			if(Double.valueOf(money)<=2){
				
				Toast.makeText(this, "提现金额需大于2元", Toast.LENGTH_SHORT).show();
			}else{
				showDialog();
			}		
		}
	}

	/**
	 * Runs on the main thread from message 8, after sendbank has assigned use_money, bank_name and
	 * bank_account_no.
	 */
	private void setBankinfo() {
		edit_wirhdraw.setHint("当前可提现余额"+ AppTool.convertMoney(use_money)+ "元");
		tx_bank.setText(bank_name);
		tx_bankcardnum.setText("尾号"+ AppTool.convertBanklast4(bank_account_no));

	}

	private void sendbank() {
		LocalFormBuilder builder = new LocalFormBuilder();
		Set<String> tokens = mPreference.getUserToken();
		// Nothing is sent unless stored tokens exist and addToken accepts them; otherwise the user
		// is asked to log in.
		if (tokens != null && builder.addToken(tokens)) {
			dia = new GetDialog();//用户可自定义提示文字
			progressDialog = dia.getProgressDialog(WithdrawActivity.this, "正在获取...");
			progressDialog.show();	
			RequestRunable mRunable = new RequestRunable(this);
			mRunable.setUrl("https://api.example/app/account/toCash.html");
			mRunable.setRequestBody(builder.build());
			mThreadPool.submit(mRunable, new FutureListener<String>() {

				@Override
				public void onFutureDone(Future<String> future) {
					// The progress dialog is closed on the UI thread whatever the outcome, before
					// the result is even checked.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog!=null&&progressDialog.isShowing()) {
								progressDialog.dismiss();
							}		
						}
					});
					String result = future.get();
					AppTool.Log(result);
					// With no response, nothing is shown and the bank fields stay empty.
					if (result == null) {
						return;
					}
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						if (jsonObject.getString("res_code").equals("1")) {
							// 获取银行卡信息成功
							JSONArray array = jsonObject.getJSONArray("bank_list");
							// Every entry overwrites the same two fields, so the last card in
							// bank_list is the one shown and used; an empty list leaves them
							// unchanged.
							for (int i = 0; i < array.length(); i++) {
								JSONObject bank = array.getJSONObject(i);
								bank_account_no = bank         
										.getString("bank_account_no");
								bank_name = bank.getString("bank_name");
							}
							use_money = jsonObject.getString("use_money");//可提现余额 
							is_pay_lock = jsonObject.getString("is_pay_lock");
							Message msg = Message.obtain();
							msg.what = 8;
							msg.obj = "";
							handler.sendMessage(msg);
						} else if (jsonObject.getString("res_code").equals("5")) {
							message.what = 6;
							handler.sendMessage(message);
						} else if (jsonObject.getString("res_code").equals("3")) {
							message.what = 4;
							handler.sendMessage(message);
						} 
						else if(jsonObject.getString("res_code").equals("0")){
							message.obj=jsonObject.getString("res_msg");
							message.what=7;
							handler.sendMessage(message);
						}
						else {
							// optString keeps a missing res_msg from throwing, unlike the
							// getString call in the res_code 0 branch.
							message.obj = jsonObject.optString("res_msg");
							message.what = 7;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						// A malformed body or a missing res_code lands here: the trace is printed
						// and no message reaches the handler.
						e.printStackTrace();
					}
				}
			});
		} else {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}

	}

	private void showDialog() {
		// Pay-confirmation dialog that shows the amount and collects the trading password.
		dialog = new Dialog(this, R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_pay);
		// The amount is read once, when the dialog opens. Later edits to the field do not change
		// what sendWithdraw sends.
		money = edit_wirhdraw.getText().toString().trim();
		TextView tx_payment = (TextView) dialog.findViewById(R.id.tx_payment);
		tx_payment.setText(getString(R.string.withdrawal));
		TextView tx_paymoney = (TextView) dialog.findViewById(R.id.tx_paymoney);
		tx_paymoney.setText("¥" + AppTool.convertMoney(money));
		edit_pasword = (EditText) dialog.findViewById(R.id.edit_pasword);
		confirm = (Button) dialog.findViewById(R.id.bt_sure);
		Button cancle = (Button) dialog.findViewById(R.id.bt_cancle);
		confirm.setText(getString(R.string.withdraw_sure));
		//点击确定提现弹出输入密码对话框输入密码点击事件
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty password shows a prompt; a non-empty one is sent only when it has at
				// least six characters, the same length at which the button text darkens.
				epassword = edit_pasword.getText() == null ? null : edit_pasword
						.getText().toString().trim();
				if (epassword == null || epassword.equals("")) {
					Toast.makeText(WithdrawActivity.this,getString(R.string.pay_tradding_pwd), Toast.LENGTH_SHORT).show();

				} else {
					if (epassword.length() >=6) {
						sendWithdraw();// 请求提现接口
					}
				}
			}
		});
		// 取消点击事件
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		//密码超过5位时confirm文字变为深色，否则为灰色
		edit_pasword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String password = edit_pasword.getText().toString().trim();
				Resources resource = getBaseContext().getResources();
				ColorStateList text_grey = resource
						.getColorStateList(R.color.text_grey);
				ColorStateList text_black_dark = resource
						.getColorStateList(R.color.text_black_dark);
				// More than five characters, that is six or more, matches the confirm click's
				// sending threshold.
				if (password.length() > 5) {
					confirm.setTextColor(text_black_dark);
				} else {
					confirm.setTextColor(text_grey);
				}
			}
		});
		dialog.show();
	}
	/***************输入密码后发送的请求*******************/
	private void sendWithdraw() {
		// Closes the pay dialog before sending; on a refresh retry it is already closed, so
		// dismiss has no effect.
		dialog.dismiss();
		LocalFormBuilder builder = new LocalFormBuilder();
		// All three values come from fields set earlier, which is what lets a token-refresh retry
		// call this method again without reopening the dialog.
		builder.add("money", money).add("pay_pwd", epassword).add("bank_account_no",bank_account_no );
		Set<String> tokens=mPreference.getUserToken();
		if(tokens!=null&&builder.addToken(tokens)){
			dia=new GetDialog();
			progressDialog = dia.getProgressDialog(WithdrawActivity.this, "正在发送...");
			progressDialog.show();
			RequestRunable mRunable=new RequestRunable(this);
			mRunable.setUrl("https://api.example/app/account/doCash.html");
			mRunable.setRequestBody(builder.build());
			mThreadPool.submit(mRunable, new FutureListener<String>() {
				
				@Override
				public void onFutureDone(Future<String> future) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog!=null&&progressDialog.isShowing()) {
								progressDialog.dismiss();
							}		
						}
					});
					String result=future.get();
					AppTool.Log(result);
					if (result == null) {
						return;
					}
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
					Message message=Message.obtain();
					// Code 1 means success, and 5 or 0 shows res_msg. Code 3 refreshes with the
					// stored refresh_token, 4 offers a fresh login, and 12 refreshes through
					// requestRefresh and resends. Any other code shows res_msg.
					if(jsonObject.getString("res_code").equals("1")){
						message.what=1;
						handler.sendMessage(message);
					}else if(jsonObject.getString("res_code").equals("5")){
						message.obj=jsonObject.getString("res_msg");
						message.what=7;
						handler.sendMessage(message);
					}else if(jsonObject.getString("res_code").equals("3")){
						message.what = 22;// 用refresh_token重新获取token
						handler.sendMessage(message);
					}else if(jsonObject.getString("res_code").equals("4")){
						message.what=23;						
						handler.sendMessage(message);
					}
					else if(jsonObject.getString("res_code").equals("0")){
						message.obj=jsonObject.getString("res_msg");
						message.what=7;
						handler.sendMessage(message);
					}else if (jsonObject.getString("res_code").equals("12")) {// 刷新token
						// The listener calls this method again directly rather than posting a
						// handler message.
						requestRefresh(mContext,new RefreshListener() {

							@Override
							public void refreshListener() {
								sendWithdraw();
							}
						} );
					}
					else{
						message.obj=jsonObject.optString("res_msg");
						message.what=7;
						handler.sendMessage(message);
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}
	}
	private  void gotowebview(){
		Intent intent=new Intent();
		intent.setClass(WithdrawActivity.this, WebViewActivity.class);
		intent.putExtra("money", money);
		intent.putExtra("pay_pwd", epassword);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			nextstep();
			break;
		
		}
		
	}

@Override
public void onMenuItemClicked(int action) {
	switch (action) {
	case R.id.action_back:
		// The action bar's back button first closes any progress dialog, then follows the same
		// path as the hardware back key.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
			}
		onBackPressed();
	break;
	}
}
@Override
public void onBackPressed() {
	// The caller receives RESULT_CANCELED whenever the user backs out.
	setResult(RESULT_CANCELED);
	super.onBackPressed();
}
/**
 * Shown for withdrawal res_code 4; touching outside does not close it, so the user normally
 * chooses one of the two buttons.
 */
private void showoutLoginDialog() {
	dialog = new Dialog(this, R.style.dialog_theme);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_islogin);
	Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
	Button cancle = (Button) dialog.findViewById(R.id.bt_cancle);
	TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);
	tx_logintx.setText(getResources().getString(R.string.out_login));
	dialog.setCanceledOnTouchOutside(false);
	confirm.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Confirm opens login without finishing this screen or clearing stored data.
			dialog.dismiss();
			// 重新登录
			Intent intent = new Intent();
			intent.setClass(WithdrawActivity.this, LoginAct.class);
			intent.putExtra("isback",  "0");
			startActivity(intent);

		}
	});
	cancle.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Cancel logs out fully: sp_user is wiped, the stored token, auth info and login flag
			// are reset, and the main screen opens.
			dialog.dismiss();
			// 清空SharedPreference数据
			SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();
			mPreference.setUserToken(null);
			mPreference.setAuthInfo(null);
			mApplication.setIsLogin(false);
			Intent intent = new Intent();
			intent.setClass(WithdrawActivity.this, MainAct.class);
			intent.putExtra("isback",  "0");
			startActivity(intent);
		}
	});
	dialog.show();

}
private void sendresfresh() {
	SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
	// An empty default is sent when no refresh token has been saved.
	refresh_token = sp.getString("refresh_token", "");
	RequestBody body = new LocalFormBuilder().add("refresh_token",
			refresh_token).build();

	dia = new GetDialog(); // 用户可自定义提示文字
	progressDialog = dia.getProgressDialog(WithdrawActivity.this, "正在获取...");
	progressDialog.show();
	RequestRunable mRunable = new RequestRunable(this);
	// 设置url和body
	mRunable.setUrl("https://api.example/app/oauth/refresh_token.html");
	mRunable.setRequestBody(body);
	mThreadPool.submit(mRunable, new FutureListener<String>() {

		@Override
		public void onFutureDone(Future<String> future) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});
			String result = future.get();
			// With a null result, the user stays on this screen with no feedback.
			if(result!=null){
				AppTool.Log(result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					Message message = Message.obtain();
					// Success merges the returned tokens into the stored set through TokenDAO and
					// keeps the new refresh token for message 24 to persist before the resend.
					if (jsonObject.getString("res_code").equals("1")) {
						TokenDAO tokenDAO = TokenDAO.getTokenDAO(mPreference
								.getUserToken());
						mPreference.setUserToken(TokenDAO.getTokensByJson(result,
								tokenDAO));
						refresh_token = jsonObject.getString("refresh_token");
						Message msg = Message.obtain();
						msg.what = 24;
						handler.sendMessage(msg);
					} else if(jsonObject.getString("res_code").equals("12")) {//重新获取token
						Message msg = Message.obtain();
						msg.what = 25;
						handler.sendMessage(msg);
					} else {
						// 登录失败
						String res_msg = jsonObject.getString("res_msg");
						message.obj = res_msg;
						message.what = 4;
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
