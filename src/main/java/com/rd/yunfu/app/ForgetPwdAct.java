/*
 * Resets the trading password in three server steps from one screen: request an SMS code for the
 * phone number, check that code, then submit the new six-digit password. On success,
 * requestGetCode starts a 60-second resend countdown, run by a Timer that decrements the shared
 * time field and posts GET_CODE_TIME to mHandler so setLavetime updates the view on the main
 * thread. requestCheckCode validates every field locally before the check request, and only a
 * successful check posts REQUEST_RESET_PWD, which makes requestDoResetPwd reread the phone and
 * password fields and send them. Each request runs on mThreadPool and handles its JSON reply
 * through runOnUiThread, treating res_code 1 as success.
 */
package com.rd.yunfu.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

public class ForgetPwdAct extends BaseActivity implements View.OnClickListener {
    
	private final static int GET_CODE_TIME = 1;
	private final static int REQUEST_RESET_PWD = 2;
	private EditText mFindPhoneEt;
	private EditText mFindCodeEt;
	private EditText mResetPwdEt;
	private EditText mResetConfirmPwdEt ;
	private TextView mGetCodeTv;
	
	private Button mCompleteBtn;
	private GetDialog dia; 
	private CustomProgressDialog progressDialog = null;
	
	private boolean isTimeRun = false;
	private Timer timer;
	private int time;
	/**
	 * Created without a Looper argument while the activity is constructed, so it is bound to the
	 * main thread. Timer ticks and the post-check reset step both go through it to reach UI code.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE_TIME:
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trading_pwd_find); 
        mActionBar.loadOptionsMenu(ActionBar.Menu.LOGIN);
		mActionBar.setTitle("忘记交易密码");
        initView();
    }

	private void initView() {
		mFindPhoneEt = (EditText) findViewById(R.id.find_phone_et);
		mFindCodeEt = (EditText) findViewById(R.id.find_code_et);
		mResetPwdEt = (EditText) findViewById(R.id.reset_pwd_et);
		mResetConfirmPwdEt = (EditText) findViewById(R.id.reset_confirm_et);
		mGetCodeTv = (TextView) findViewById(R.id.login_get_validate_tv);
		mGetCodeTv.setOnClickListener(this);
		mCompleteBtn = (Button) findViewById(R.id.reset_complete);
		mCompleteBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_complete:
			requestCheckCode();
			break;
		case R.id.login_get_validate_tv:
			requestGetCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 *    发送请求获取验证码
	 */
	private void requestGetCode(){
		String phone = mFindPhoneEt.getText().toString();
		if (!AppTool.checkStringNoNull(phone)) {
			Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (!AppTool.chekPhone(phone)) {
			Toast.makeText(mContext, "手机号码格式错误", Toast.LENGTH_SHORT)
					.show();
		} else {			
			RequestBody body = new LocalFormBuilder()
					.add("phone", phone)
					.add("type", "get_paypwd")
					.build();
			dia = new GetDialog();
			progressDialog = dia.getProgressDialog(this, "正在发送...");
			progressDialog.show();
			RequestRunable mRunable = new RequestRunable(this);
			mRunable.setUrl("https://www.lender.example/app/user/getResetPwdCode.html");
			mRunable.setRequestBody(body);
			mThreadPool.submit(mRunable, new FutureListener<String>() {
				@Override
				public void onFutureDone(Future<String> future) {

					final String result = future.get();
					AppTool.Log(result);

					// Parsing and every view change are moved onto the UI thread here, because the
					// toast, the dialog and the countdown all touch views.
					runOnUiThread(new Runnable() {
						public void run() {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							try {
								JSONObject rootObject = new JSONObject(result);
								int res_code = rootObject.optInt("res_code");
								String mes;
								// Only res_code 1 shows the server message and starts the
								// countdown. Other codes, and replies that fail to parse, give no
								// feedback beyond closing the dialog.
								if (res_code==1) {
									mes = rootObject.getString("res_msg");
									Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
									if(!isTimeRun) {
										//计时器未开启时，开始60秒倒计时
										runTimer();	
									}
								}

							} catch (Exception e) {
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * Starts the resend lock: the code button is greyed, disabled and shows 60 at once. After a
	 * 1000 ms delay the task decrements time every 1000 ms and asks mHandler to redraw. Example:
	 * 60 shows immediately, 59 appears after one second, and the 60th tick brings time to 0, which
	 * setLavetime treats as the end.
	 */
	private void runTimer() {
		timer = new Timer();
		isTimeRun = true;
		time = 60;
		mGetCodeTv.setTextColor(getResources().getColor(R.color.font_color_5));
		mGetCodeTv.setEnabled(false);
		setLavetime(time);
		timer.schedule(new TimerTask(){			
			@Override
			public void run() {
				time--;
				mHandler.sendEmptyMessage(GET_CODE_TIME);
			}
		}, 1000, 1000);	
	}
	
	private void setLavetime(int time) {
		// A nonzero count only updates the label. At 0 the isTimeRun guard makes the reset run
		// once: the timer is cancelled and cleared, the flag drops so a later code request can
		// start a new countdown, and the button is re-enabled with its resend text.
		if(time!= 0) {
			mGetCodeTv.setText(time
					+ "s后重新发送");
		} else {
			if(isTimeRun){
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				isTimeRun = false ;	
				mGetCodeTv.setTextColor(getResources().getColor(R.color.font_color_3));
				mGetCodeTv.setEnabled(true);
				mGetCodeTv.setText(getText(R.string.register_codeagain_down));
			}
		}	
	}
	
    /**
     *    请求验证验证码
     */
	private void requestCheckCode() {
		String phone = mFindPhoneEt.getText().toString();
		String code = mFindCodeEt.getText().toString();
		// Checks run in order and stop at the first failure with a toast. The order is: phone
		// present, phone format, code present, password present, password length exactly 6, the
		// AppTool.checkPasswordIsDiff test (a true result rejects), confirmation present, and
		// confirmation equal to the password.
		if (!AppTool.checkStringNoNull(phone)) {
			Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (!AppTool.chekPhone(phone)) {
			Toast.makeText(mContext, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		}  else if (code.length() == 0) {
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Both password fields are trimmed, so surrounding spaces do not count toward the six
			// characters.
			String findpassword = ((mResetPwdEt.getText() == null) ? null
					: mResetPwdEt.getText().toString().trim());
			String repassword = ((mResetConfirmPwdEt.getText() == null) ? null
					: mResetConfirmPwdEt.getText().toString().trim());

			if (findpassword == null || findpassword.equals("")) {
				Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
			} else if (findpassword.length() != 6) {
				Toast.makeText(this, "密码必须为6位数字！", Toast.LENGTH_SHORT)
						.show();
			} else if(AppTool.checkPasswordIsDiff(findpassword)) {
				Toast.makeText(this, "密码必须为6位不同的数字！", Toast.LENGTH_SHORT)
				.show();
			}else if (repassword == null || repassword.equals("")) {
				Toast.makeText(this, "请输入确认密码!", Toast.LENGTH_SHORT).show();
			} else if (!repassword.equals(findpassword)) {
				Toast.makeText(this, "两次密码输入不同，请再次输入!",
						Toast.LENGTH_SHORT).show();
				// A mismatch clears both password fields so that both are entered again from
				// scratch.
				mResetPwdEt.setText("");
				mResetConfirmPwdEt.setText("");
			} else {
				RequestBody body = new LocalFormBuilder().add("phone", phone)
						.add("code", code).add("type", "get_paypwd").build();
				RequestRunable mRunable = new RequestRunable(this);						
				mRunable.setUrl("https://www.lender.example/app/user/checkResetPwdCode.html");
				mRunable.setRequestBody(body);
				mThreadPool.submit(mRunable, new FutureListener<String>() {
					@Override
					public void onFutureDone(Future<String> future) {
						final String result = future.get();
						AppTool.Log(result);

						runOnUiThread(new Runnable() {
							public void run() {

								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								try {
									JSONObject rootObject = new JSONObject(
											result);
									int res_code = rootObject
											.optInt("res_code");
									String mes;
									// The reset is posted to mHandler rather than called directly,
									// so it runs as a separate main-thread message after this
									// callback returns. The phone and password it sends are read
									// from the fields at that later time.
									if (res_code==1) {
										//验证成功，重置密码
										mHandler.sendEmptyMessage(REQUEST_RESET_PWD);
									} else {
										mes = rootObject.getString("res_msg");
										Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
								}
							}
						});
					}
				});
			}

		}
	}
	
	
	/**
	 * Runs only after a successful code check. The password is reread and trimmed from the field
	 * rather than passed in, and it is sent with type payPwd; the code is not sent again. On
	 * res_code 1 the message is shown and the screen closes through onBackPressed, while any other
	 * code shows the server message and keeps the screen open.
	 */
	private void requestDoResetPwd() {
		String phone = mFindPhoneEt.getText().toString();
		String pwd = ((mResetPwdEt.getText() == null) ? null
				: mResetPwdEt.getText().toString().trim());
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在发送...");
		progressDialog.show();
		RequestBody body = new LocalFormBuilder().add("phone", phone)
				.add("pwd", pwd).add("type", "payPwd").build();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.lender.example/app/user/resetPwd.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				AppTool.Log(result);
				runOnUiThread(new Runnable() {
					public void run() {

						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							JSONObject rootObject = new JSONObject(result);

							int res_code = rootObject.optInt("res_code");
							String mes;
							if (res_code == 1) {
								mes = rootObject.getString("res_msg");
								Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
								ForgetPwdAct.this.onBackPressed();//重置成功，退出当前界面
							} else {
								mes = rootObject.getString("res_msg");
								Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				});
			}
		});
	}
	
    /**
     * Whatever the action, after the base handling this screen closes through onBackPressed.
     */
    @Override
	public void onMenuItemClicked(int action) {
		super.onMenuItemClicked(action);
		onBackPressed();
	}
}
