/*
 * Runs a login screen and a password-reset flow on one screen, switching between two layouts with
 * mState. Login posts the phone and password on mThreadPool. On res_code 1 it stores the tokens
 * and saves the username, the DES-encrypted password and the refresh token to the "sp_user"
 * preferences, then closes or relaunches the app according to the "isback" extra. A reset takes
 * three requests in order: getResetPwdCode starts a 60-second countdown, checkResetPwdCode
 * verifies the code, and its success queues REQUEST_RESET_PWD on mHandler, which sends resetPwd.
 * Network results come back to the UI thread through runOnUiThread, and countdown ticks come back
 * through mHandler with GET_CODE_TIME.
 */
package com.rd.yunfu.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.DESPlus;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginAct extends BaseActivity {

	/**
	 * Login-layout inputs; the four fields below them belong to the find-password layout.
	 */
	private EditText mLoginPhoneEt;
	private EditText mLoginPwdEt;
	private EditText mFindPhoneEt;
	private EditText mResetPwdEt;
	private EditText mResetConfirmPwdEt;
	private EditText mFindCodeEt;
	private TextView mForgetPwdTv;
	private Button mLoginBtn;
	private Button mRegisterBtn;
	private Button mCompleteBtn;
	private Context mContext;
	private LinearLayout mLoginlayout;
	private RelativeLayout mFindPwdLayout;
	/**
	 * phone and pwd are kept as fields because loginok reads them after the asynchronous login
	 * response arrives, and loginok replaces pwd with its encrypted form.
	 */
	private String phone;
	private String pwd;
	/**
	 * Filled from the login response and written to preferences by loginok.
	 */
	private String refresh_token;
	private CustomProgressDialog progressDialog = null;// 等待对话框
	private GetDialog dia;

	/**
	 * Chooses what the back key does: it leaves the screen in LOGIN and returns to the login
	 * layout in FIND_PWD.
	 */
	private State mState = State.LOGIN;

	private TextView mGetCodeTv;
	private Timer timer;
	/**
	 * "1" and "2" make login or back simply finish (and "2" also sets AppTool.isopen after login);
	 * any other value clears or keeps the session and restarts the launcher activity.
	 */
	private String isback;

	private enum State {
		LOGIN, FIND_PWD
	}

	/**
	 * What values for mHandler: a countdown tick, and the go-ahead to send the reset after the
	 * code check.
	 */
	private static final int GET_CODE_TIME = 1;
	private static final int REQUEST_RESET_PWD = 2;

	/**
	 * Stops a second timer from starting while a countdown is running, and lets setLavetime(0)
	 * know there is a timer to stop.
	 */
	private boolean isTimeRun = false;

	/**
	 * Seconds left in the countdown; the Timer thread decrements it and the handler reads it on
	 * the main thread.
	 */
	private int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_main);
		mActionBar.loadOptionsMenu(ActionBar.Menu.LOGIN);
		mActionBar.setTitle(R.string.login);

		mContext = this;

		Bundle bundle = getIntent().getExtras();
		// Read once here; onBackPressed and loginok compare it with "1" and "2".
		isback = bundle.getString("isback");

		initView();
	}

	private void initView() {
		mLoginPhoneEt = (EditText) findViewById(R.id.login_phone_et);
		mLoginPwdEt = (EditText) findViewById(R.id.login_pwd_et);

		mFindPhoneEt = (EditText) findViewById(R.id.find_phone_et);
		mFindCodeEt = (EditText) findViewById(R.id.find_code_et);
		mResetPwdEt = (EditText) findViewById(R.id.reset_pwd_et);
		mResetConfirmPwdEt = (EditText) findViewById(R.id.reset_confirm_et);

		mForgetPwdTv = (TextView) findViewById(R.id.forget_pwd_tv);
		mForgetPwdTv.setOnClickListener(listener);

		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(listener);

		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		mRegisterBtn.setOnClickListener(listener);

		mLoginlayout = (LinearLayout) findViewById(R.id.login_layout);
		mFindPwdLayout = (RelativeLayout) findViewById(R.id.find_pwd_layout);

		mCompleteBtn = (Button) findViewById(R.id.reset_complete);
		mCompleteBtn.setOnClickListener(listener);
		mGetCodeTv = (TextView) findViewById(R.id.login_get_validate_tv);
		mGetCodeTv.setOnClickListener(listener);
	}

	/**
	 * Shared click handler for every clickable view, dispatched by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.forget_pwd_tv:
				// Entering FIND_PWD clears the login inputs before hiding the login layout, so
				// they start empty when the user comes back.
				mState = State.FIND_PWD;
				mActionBar.setTitle("重置登录密码");
				mFindPwdLayout.setVisibility(View.VISIBLE);
				mLoginPhoneEt.setText("");
				mLoginPwdEt.setText("");
				mLoginlayout.setVisibility(View.GONE);
				break;
			case R.id.login_btn:

				requestDoLogin();
				break;
			case R.id.register_btn:
				Intent i = new Intent(LoginAct.this, RegisterAct.class);
				startActivity(i);
				break;
			case R.id.reset_complete: // 重置密码
				requestCheckCode();
				break;
			case R.id.login_get_validate_tv: // 获取验证码
				requestGetCode();

				break;
			default:
				break;
			}

		}
	};

	/**
	 * The handler is created with the activity on the main thread, so messages sent from the Timer
	 * thread touch the views here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE_TIME:
				// Passes the current field value; when the tick brings it to 0, setLavetime stops
				// the timer and restores the button.
				setLavetime(time);
				break;
			case REQUEST_RESET_PWD:

				requestDoResetPwd();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Dismisses a progress dialog that may still be showing when the user comes back to this
		// activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Only reached through REQUEST_RESET_PWD after checkResetPwdCode succeeds; it reads the phone
	 * and new password from the fields again and sends type "pwd".
	 */
	private void requestDoResetPwd() {
		final String phone = mFindPhoneEt.getText().toString();
		final String newPwd;

		// A null Editable becomes a null password value in the form instead of being converted to
		// a string.
		if (mResetPwdEt.getText() == null) {
			newPwd = null;
		} else {
			newPwd = mResetPwdEt.getText().toString().trim();
		}
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在发送...");
		progressDialog.show();

		RequestBody body = new LocalFormBuilder().add("phone", phone).add("pwd", newPwd).add("type", "pwd").build();

		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.p2p-platform.example/app/user/resetPwd.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				AppTool.Log(result);
				LoginAct.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							JSONObject rootObject = new JSONObject(result);
							// Only res_code 1 counts as success, and then onBackPressed, in
							// FIND_PWD state, returns the user to the login layout; a response
							// that doesn't parse ends in the catch with no message.
							if (rootObject.optInt("res_code") == 1) {
								String mes = rootObject.getString("res_msg");
								Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
								onBackPressed();
							} else {
								String mes = rootObject.getString("res_msg");
								Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
							}

						} catch (Exception ex) {

						}
					}
				});
			}
		});
	}

	/**
	 * Checks run in this order and stop at the first failure: phone present, phone format, code
	 * present, password present, length 6 to 20, AppTool.checkpassword, confirmation present,
	 * match. For example, "abc12" has 5 characters and fails on length before checkpassword runs.
	 */
	private void requestCheckCode() {
		String phone = mFindPhoneEt.getText().toString();
		String code = mFindCodeEt.getText().toString();

		if (!AppTool.checkStringNoNull(phone)) {
			Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppTool.chekPhone(phone)) {
			Toast.makeText(mContext, "手机号码格式错误", Toast.LENGTH_SHORT).show();
			return;
		}
		if (code.length() == 0) {
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		final String findpassword;

		if (mResetPwdEt.getText() == null) {
			findpassword = null;
		} else {
			findpassword = mResetPwdEt.getText().toString().trim();
		}

		final String repassword;

		if (mResetConfirmPwdEt.getText() == null) {
			repassword = null;
		} else {
			repassword = mResetConfirmPwdEt.getText().toString().trim();
		}

		if (findpassword == null || findpassword.equals("")) {
			Toast.makeText(LoginAct.this, "请输入密码!", Toast.LENGTH_SHORT).show();
		} else {
			// The bounds are inclusive: 6 and 20 characters both pass.
			if (findpassword.length() < 6 || findpassword.length() > 20) {
				Toast.makeText(LoginAct.this, "密码长度必须是6-20位!", Toast.LENGTH_SHORT).show();
			} else {
				if (!AppTool.checkpassword(findpassword)) {
					Toast.makeText(LoginAct.this, "密码为6-20位，至少包含大小写字母、数字中的两种", Toast.LENGTH_SHORT).show();
				} else if (repassword == null || repassword.equals("")) {
					Toast.makeText(LoginAct.this, "请输入确认密码!", Toast.LENGTH_SHORT).show();
				} else {
					if (repassword.equals(findpassword)) {
						// Only phone and code go to the check; the new password is sent later by
						// requestDoResetPwd.
						RequestBody body = new LocalFormBuilder().add("phone", phone).add("code", code).build();
						RequestRunable mRunable = new RequestRunable(this);
						mRunable.setUrl("https://www.p2p-platform.example/app/user/checkResetPwdCode.html");
						mRunable.setRequestBody(body);
						mThreadPool.submit(mRunable, new FutureListener<String>() {
							@Override
							public void onFutureDone(Future<String> future) {
								final String result = future.get();
								AppTool.Log(result);
								LoginAct.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										try {
											JSONObject rootObject = new JSONObject(result);
											if (rootObject.optInt("res_code") == 1) {
												// Queues the reset request on the main-thread
												// handler instead of sending it inside this
												// callback.
												mHandler.sendEmptyMessage(REQUEST_RESET_PWD);
											} else {
												String mes = rootObject.getString("res_msg");
												Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
											}

										} catch (Exception ex) {

										}
									}
								});
							}
						});

					} else {
						Toast.makeText(LoginAct.this, "两次密码输入不同，请再次输入!", Toast.LENGTH_SHORT).show();
						// A mismatch clears both password inputs but keeps the phone and the code.
						mResetPwdEt.setText("");
						mResetConfirmPwdEt.setText("");
					}
				}
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Any progress dialog is dismissed before either state is handled.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		switch (mState) {
		case LOGIN:

			if (isback.equals("1")) {
				finish();
			} else if (isback.equals("2")) {
				finish();
			} else {
				// Logging out clears every key in "sp_user", the stored token and auth info, the
				// login flag and the shared AppTool values, then restarts the launcher activity in
				// a new, cleared task.
				SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();

				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
				AppTool.avatar = "";
				AppTool.isopen = "";
				AppTool.islock = "";
				AppTool.avatar = null;
				AppTool.islistmore = "";

				finish();
				AppTool.ishome = "yes";
				Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);

			}
			super.onBackPressed();
			break;

		case FIND_PWD:
			// Back from the reset layout returns to login without leaving the activity.
			mState = State.LOGIN;
			mActionBar.setTitle(R.string.login);
			mLoginlayout.setVisibility(View.VISIBLE);
			mFindPwdLayout.setVisibility(View.GONE);
			AppTool.checkEditText(mFindPwdLayout);
			// Pending ticks are dropped before setLavetime(0) cancels the timer, so a tick already
			// queued can't write the label again; the next line then sets the label to the
			// get-code text.
			mHandler.removeMessages(GET_CODE_TIME);
			setLavetime(0);
			mGetCodeTv.setText(getText(R.string.get_validate_code));
			break;
		default:
			break;
		}
	}

	@Override
	public void onMenuItemClicked(int action) {
		switch (action) {
		case R.id.action_back:
			// The action-bar back button goes through onBackPressed, so the same state handling
			// applies.
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void requestDoLogin() {
		// Stored in fields rather than locals because loginok uses them after the response.
		phone = mLoginPhoneEt.getText().toString();
		pwd = mLoginPwdEt.getText().toString();

		if (!AppTool.checkStringNoNull(phone)) {
			Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppTool.chekPhone(phone)) {
			Toast.makeText(mContext, "手机号码格式错误", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppTool.checkStringNoNull(pwd)) {
			Toast.makeText(LoginAct.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The login form sends the phone under the key "username".
			RequestBody body = new LocalFormBuilder().add("username", phone).add("pwd", pwd).build();

			RequestRunable mRunable = new RequestRunable(this);
			mRunable.setUrl("https://www.p2p-platform.example/app/user/doLogin.html");
			mRunable.setRequestBody(body);

			dia = new GetDialog();
			progressDialog = dia.getProgressDialog(this, "正在发送...");
			progressDialog.show();

			mThreadPool.submit(mRunable, new FutureListener<String>() {
				@Override
				public void onFutureDone(Future<String> future) {
					// the login response carries tokens, so it is not logged
					final String result = future.get();
					LoginAct.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							try {
								JSONObject rootObject = new JSONObject(result);
								if (rootObject.optInt("res_code") == 1) {
									// The stored user token is replaced by what
									// TokenDAO.getTokensByJson builds from the response and a
									// TokenDAO made from the previous token.
									TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
									mPreference.setUserToken(TokenDAO.getTokensByJson(result, dao));

									// getString throws if refresh_token is missing; the catch then
									// skips setIsLogin and loginok, though the user token above
									// has already been replaced.
									refresh_token = rootObject.getString("refresh_token");

									mApplication.setIsLogin(true);
									loginok();
								} else {
									String mes = rootObject.getString("res_msg");
									Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
								}

							} catch (Exception ex) {

							}
						}
					});
				}
			});
		}
	}

	/**
	 * Writes the session to "sp_user" and commits synchronously, then leaves the screen the way
	 * isback says.
	 */
	private void loginok() {

		SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("username", phone);
		try {
			DESPlus des = new DESPlus();
			// pwd is overwritten with the encrypted value, and that value is what gets stored.
			pwd = des.encrypt(pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.putString("password", pwd);
		editor.putString("refresh_token", refresh_token);
		editor.putString("islock", "no");
		editor.commit();
		// With "1" or "2" the caller's screen comes back; otherwise AppTool.ishome is set and the
		// launcher activity restarts in a cleared task.
		if (isback.equals("1")) {
			finish();
		} else if (isback.equals("2")) {
			AppTool.isopen = "yes";
			finish();
		} else {
			finish();
			AppTool.ishome = "yes";
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);

		}
	}

	/**
	 * Requests an SMS reset code for the phone in the find-password layout; it uses the same phone
	 * checks as the other requests.
	 */
	private void requestGetCode() {

		String phone = mFindPhoneEt.getText().toString();

		if (!AppTool.checkStringNoNull(phone)) {
			Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppTool.chekPhone(phone)) {
			Toast.makeText(mContext, "手机号码格式错误", Toast.LENGTH_SHORT).show();
			return;
		}

		RequestBody body = new LocalFormBuilder().add("phone", phone).build();
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在发送...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.p2p-platform.example/app/user/getResetPwdCode.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				AppTool.Log(result);
				LoginAct.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						try {
							JSONObject rootObject = new JSONObject(result);
							if (rootObject.optInt("res_code") == 1) {
								String mes = rootObject.getString("res_msg");
								Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
								// A successful resend while a countdown is running leaves that
								// countdown as it is.
								if (!isTimeRun) {
									runTimer();
								}

							}

						} catch (Exception ex) {

						}

					}
				});
			}
		});

	}

	// 运行定时器
	private void runTimer() {
		// Shows 60 seconds at once and disables the label; the first tick comes after 1000 ms, so
		// 59 shows at 1 s and 0 at 60 s, when setLavetime stops the timer.
		timer = new Timer();
		isTimeRun = true;
		time = 60;
		mGetCodeTv.setTextColor(getResources().getColor(R.color.font_color_5));
		mGetCodeTv.setEnabled(false);
		setLavetime(time);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, so it only changes the counter and leaves the views to
				// the handler.
				time--;
				mHandler.sendEmptyMessage(GET_CODE_TIME);
			}
		}, 1000, 1000); // 1000ms
	}

	// 更新倒计时，归零时停止定时器并恢复按钮
	private void setLavetime(int time) {
		// A nonzero time only updates the label; zero stops the timer and restores the colour, the
		// enabled state and the resend text, and does nothing when no countdown is running.
		if (time != 0) {
			mGetCodeTv.setText(time + "s后重新发送");
		} else {
			if (isTimeRun) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				isTimeRun = false;
				mGetCodeTv.setTextColor(getResources().getColor(R.color.font_color_3));
				mGetCodeTv.setEnabled(true);
				mGetCodeTv.setText(getText(R.string.register_codeagain_down));
			}

		}
	}
}
