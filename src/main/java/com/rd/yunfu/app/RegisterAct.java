/*
 * Registers a user on one screen in two requests. The code button checks the phone number and
 * posts it; a res_code of 1 shows the server message and starts a 60-second countdown that
 * disables the button. The register button validates each field in order and posts them all;
 * success swaps the form for the success panel. Both requests go through send, which runs on the
 * thread pool and handles the reply on the UI thread, while countdown ticks reach the UI through
 * mHandler.
 */
package com.rd.yunfu.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 注册：手机号、短信验证码、密码两次、邀请人（选填），成功后显示注册成功页，由此回到登录
 */
public class RegisterAct extends BaseActivity {

	private EditText mPhoneEt;
	private EditText mCodeEt;
	private EditText mPwdEt;
	private EditText mConfirmPwdEt;
	private EditText mInviteEt;
	private TextView mGetCodeTv;
	private View mGetCodeLayout;
	private View mSuccessLayout;
	private CustomProgressDialog progressDialog = null;// 等待对话框

	/**
	 * timer, isTimeRun and time form the countdown state: time is decremented on the Timer's
	 * thread and read on the main thread by the handler. isTimeRun stops a second countdown from
	 * starting while one is active.
	 */
	private Timer timer;
	private boolean isTimeRun = false;
	private int time;

	private static final int GET_CODE_TIME = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);
		mActionBar.loadOptionsMenu(ActionBar.Menu.REGISTER);
		mActionBar.setTitle(R.string.register_title);

		mPhoneEt = (EditText) findViewById(R.id.phone_et);
		mCodeEt = (EditText) findViewById(R.id.validate_code_et);
		mPwdEt = (EditText) findViewById(R.id.login_pwd_et);
		mConfirmPwdEt = (EditText) findViewById(R.id.confirm_pwd_et);
		mInviteEt = (EditText) findViewById(R.id.invite_et);
		mGetCodeLayout = findViewById(R.id.get_code_layout);
		mSuccessLayout = findViewById(R.id.register_success_layout);

		mGetCodeTv = (TextView) findViewById(R.id.get_validate_tv);
		mGetCodeTv.setOnClickListener(listener);
		findViewById(R.id.register_next_btn).setOnClickListener(listener);
		findViewById(R.id.register_confirm).setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.get_validate_tv: // 获取验证码
				requestGetCode();
				break;
			case R.id.register_next_btn: // 注册
				requestRegister();
				break;
			case R.id.register_confirm: // 注册成功，回到登录
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper, where touching mGetCodeTv is allowed; it reads the current field value, since
	 * the message carries none.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_CODE_TIME) {
				setLavetime(time);
			}
		}
	};

	@Override
	public void onMenuItemClicked(int action) {
		if (action == R.id.action_back) {
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks, so no messages are posted for a destroyed activity;
		// timer is null when no countdown has run or one has finished.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Shows a toast and returns false at the first failed check, emptiness before format, so an
	 * empty number reports only the empty message.
	 */
	private boolean checkPhone(String phone) {
		if (!AppTool.checkStringNoNull(phone)) {
			Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!AppTool.chekPhone(phone)) {
			Toast.makeText(mContext, "手机号码格式错误", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void requestGetCode() {
		String phone = mPhoneEt.getText().toString();
		if (!checkPhone(phone)) {
			return;
		}
		RequestBody body = new LocalFormBuilder().add("phone", phone).build();
		send("https://www.p2p-platform.example/app/user/getRegCode.html", body, true);
	}

	private void requestRegister() {
		String phone = mPhoneEt.getText().toString();
		String code = mCodeEt.getText().toString();
		String pwd = mPwdEt.getText().toString().trim();
		String repwd = mConfirmPwdEt.getText().toString().trim();

		if (!checkPhone(phone)) {
			return;
		}
		// Checks run in order and stop at the first failure with a toast; for example "abc12" is
		// not empty but has five characters, so it stops at the length check before the character
		// rule.
		if (code.length() == 0) {
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (pwd.equals("")) {
			Toast.makeText(mContext, "请输入密码!", Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			Toast.makeText(mContext, "密码长度必须是6-20位!", Toast.LENGTH_SHORT).show();
		} else if (!AppTool.checkpassword(pwd)) {
			Toast.makeText(mContext, "密码为6-20位，至少包含大小写字母、数字中的两种", Toast.LENGTH_SHORT).show();
		} else if (repwd.equals("")) {
			Toast.makeText(mContext, "请输入确认密码!", Toast.LENGTH_SHORT).show();
		} else if (!repwd.equals(pwd)) {
			Toast.makeText(mContext, "两次密码输入不同，请再次输入!", Toast.LENGTH_SHORT).show();
			mPwdEt.setText("");
			mConfirmPwdEt.setText("");
		} else {
			RequestBody body = new LocalFormBuilder().add("phone", phone).add("code", code).add("pwd", pwd)
					.add("invite_user", mInviteEt.getText().toString().trim()).build();
			send("https://www.p2p-platform.example/app/user/doRegister.html", body, false);
		}
	}

	/**
	 * res_code 1：取验证码时开始倒计时，注册时显示成功页；否则提示 res_msg
	 */
	private void send(String url, RequestBody body, final boolean isGetCode) {
		progressDialog = new GetDialog().getProgressDialog(this, "正在发送...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl(url);
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				// The reply is handled inside runOnUiThread, so the dialog and views are touched
				// from the UI thread whatever thread calls onFutureDone.
				final String result = future.get();
				AppTool.Log(result);
				RegisterAct.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							JSONObject rootObject = new JSONObject(result);
							// optInt gives 0 when res_code is missing or not a number, so such
							// replies take the failure branch; if res_msg is absent or the text is
							// not JSON, the exception is caught and only the dialog dismissal
							// takes effect.
							if (rootObject.optInt("res_code") != 1) {
								Toast.makeText(mContext, rootObject.getString("res_msg"), Toast.LENGTH_SHORT).show();
							} else if (isGetCode) {
								Toast.makeText(mContext, rootObject.getString("res_msg"), Toast.LENGTH_SHORT).show();
								// A second successful code request while a countdown runs shows
								// the message but leaves that countdown alone.
								if (!isTimeRun) {
									runTimer();
								}
							} else {
								mGetCodeLayout.setVisibility(View.GONE);
								mSuccessLayout.setVisibility(View.VISIBLE);
								mActionBar.setTitle(R.string.register_success);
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
		timer = new Timer();
		isTimeRun = true;
		time = 60;
		mGetCodeTv.setTextColor(getResources().getColor(R.color.font_color_5));
		mGetCodeTv.setEnabled(false);
		setLavetime(time);
		// The first tick comes after one second and then every second: 60 shows at once, 59 a
		// second later, and the count reaches 0 after sixty seconds.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				mHandler.sendEmptyMessage(GET_CODE_TIME);
			}
		}, 1000, 1000);
	}

	// 更新倒计时，归零时停止定时器并恢复按钮
	private void setLavetime(int time) {
		// A non-zero value only updates the label; the reset happens once, when time is 0 and a
		// countdown is running, because isTimeRun is cleared there.
		if (time != 0) {
			mGetCodeTv.setText(time + "s后重新发送");
		} else if (isTimeRun) {
			timer.cancel();
			timer = null;
			isTimeRun = false;
			mGetCodeTv.setTextColor(getResources().getColor(R.color.font_color_3));
			mGetCodeTv.setEnabled(true);
			mGetCodeTv.setText(getText(R.string.register_codeagain_down));
		}
	}
}
