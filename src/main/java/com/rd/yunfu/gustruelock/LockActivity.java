/*
 * Unlock screen that checks a drawn pattern against the one saved under "lock_key" in the "lock"
 * preferences and, on a match, logs the user in again with the stored credentials. onCreate loads
 * the saved pattern and the remaining-tries count ("size" in "sp_user"). onPatternDetected
 * compares each finished draw and charges a try only for wrong draws of four or more cells. A
 * match calls sendrefresh, whose network result is parsed on the UI thread and turned into a
 * handler message: 1 stores the session flags and routes by the "isback" extra, 2 offers a logout
 * dialog, and 3 clears the session and opens login. Running out of tries, or confirming the
 * "forget" or "other" dialog, also clears "sp_user" and opens login.
 */
package com.rd.yunfu.gustruelock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.yunfu.app.BaseActivity;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.MyApplication;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.gustruelock.LockPatternView.Cell;
import com.rd.yunfu.gustruelock.LockPatternView.DisplayMode;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.DESPlus;
import com.rd.yunfu.ui.CircleImageView;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.List;

import org.json.JSONObject;

public class LockActivity extends BaseActivity implements
		LockPatternView.OnPatternListener, OnClickListener {
	private final static String TAG = "LockActivity";
	private LockPatternView lockPatternView;
	private List<LockPatternView.Cell> lockPattern;
	private TextView count, forget, other, name;
	private CircleImageView img_head;
	/**
	 * isback is the launch-mode extra read in onCreate; errmsg holds the last server message shown
	 * in a toast.
	 */
	private String isback, errmsg;
	private MyApplication myApp;
	/**
	 * Remaining wrong draws before the session is wiped, mirrored as text to "size" in "sp_user"
	 * so it survives restarts; an empty stored value means a fresh count of 5.
	 */
	private int triesLeft;
	private String triesLeftText,avatar;
	private String oauth_token, expires_in, refresh_token, uid;
	Dialog dialog;
	/**
	 * Message code whose obj is a Bitmap for the avatar view; a null bitmap leaves the current
	 * image in place.
	 */
	private final static int FACTE_REQUEST = 21;
	/**
	 * Created on the main thread, so its messages run there and the preference writes and activity
	 * starts below happen on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Successful re-login: saves the refresh token, marks the user as logged in with the
			// lock on, and empties "size" so the next unlock starts with 5 tries.
			case 1:
				SharedPreferences sp = getSharedPreferences("sp_user",
						Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("refresh_token", refresh_token);
				editor.putString("islogin", "ok");
				
				editor.putString("islock", "yes");
				editor.putString("size", "");
				AppTool.isopen="yes";
				editor.commit();
				// "1" and "2" just close, "3" means the old pattern was checked before changing it
				// and so opens LockSetupActivity, and any other value opens MainAct.
				if (isback.equals("1")) {
					finish();
				} else if (isback.equals("2")) {
					finish();
				} else if (isback.equals("3")) {
					Intent intent=new Intent();
					intent.setClass(LockActivity.this, LockSetupActivity.class);
					intent.putExtra("isback", "3");
					startActivity(intent);
					finish();
				} else {
					finish();
					startActivity(new Intent(LockActivity.this,
							MainAct.class));
				}
				break;
			case 2:
				showoutLoginDialog();
				break;
			// Server answered res_code 0: shows its message, wipes every "sp_user" value plus the
			// cached token and auth info, then opens login with isback "0" without finishing this
			// screen.
			case 3:
				errmsg = (String) msg.obj;
				Toast.makeText(LockActivity.this, errmsg,
						Toast.LENGTH_SHORT).show();
				SharedPreferences preferences = getSharedPreferences(
						"sp_user", Context.MODE_PRIVATE);
				Editor ep = preferences.edit();
				ep.clear();
				ep.commit();
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);

				Intent in = new Intent();
				in.setClass(LockActivity.this, LoginAct.class);
				in.putExtra("isback", "0");
				startActivity(in);
				break;
			case FACTE_REQUEST:
				Bitmap bitmap=(Bitmap)msg.obj;
				if(bitmap!=null)
					img_head.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the launching intent carries an "isback" string extra, since it is
		// compared with equals here and in the handler and key code.
		Bundle bundle = getIntent().getExtras();
		isback = bundle.getString("isback");
		String patternString = getSharedPreferences("lock", Context.MODE_PRIVATE)
				.getString("lock_key", null);
		// With no saved pattern there is nothing to check, so the screen closes before any layout
		// is set.
		if (patternString == null) {
			finish();
		} else {
			myApp = ((MyApplication) this.getApplication());
			lockPattern = LockPatternView.stringToPattern(patternString);
			
			setContentView(R.layout.activity_lock);			
			lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
			count = (TextView) findViewById(R.id.count);
			lockPatternView.setOnPatternListener(this);
			img_head = (CircleImageView) findViewById(R.id.img_head);
			forget = (TextView) findViewById(R.id.forget);
			other = (TextView) findViewById(R.id.other);
			name = (TextView) findViewById(R.id.name);
			SharedPreferences sp = getSharedPreferences("sp_user",
					Context.MODE_PRIVATE);
			String userName = sp.getString("username", "示例欢迎你!");

			triesLeftText = sp.getString("size", "");
			avatar = sp.getString("avatar", "");
			// An empty "size" means no wrong draws are on record; otherwise the stored text is the
			// remaining count, e.g. "3" after two misses.
			if (triesLeftText.equals("")) {
				triesLeft = 5;
			} else {
				triesLeft = Integer.valueOf(triesLeftText);
			}
			name.setText("Hi," + userName);
			// Mode "3" verifies the current pattern before it is changed, so the forget and
			// switch-account links are hidden.
			if (isback.equals("3")) {
				count.setText("请输入原手势密码");
				forget.setVisibility(View.GONE);
				other.setVisibility(View.GONE);
			}
			
			forget.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog("忘记手势密码,你需要重新登录");
				}
			});

			other.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					showDialog("切换账号,你需要重新登录");
				}
			});
			// An empty avatar URL shows the bundled default image; otherwise the image loader
			// fetches it with the base display options.
			if(avatar.equals("")){
				img_head.setImageResource(R.drawable.default_head);
			}else{
				mImageLoader.displayImage(avatar, img_head, getDisplayImageOptions());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so a count written while the screen was away, for example by
		// the back-key path, applies to the next draw.
		triesLeftText = getSharedPreferences("sp_user",
					Context.MODE_PRIVATE).getString("size", "");
		if (triesLeftText.equals("")) {
				triesLeft = 5;
			} else {
				triesLeft = Integer.valueOf(triesLeftText);
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean wasConsumed;
		// Back is always consumed. Only in mode "3" does it leave, first restoring AppTool.isopen
		// from "islock" and saving the current tries so the count is kept; in other modes Back
		// does nothing, so the lock cannot be dismissed that way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isback.equals("3")){
			 String isopen=getSharedPreferences("sp_user", Context.MODE_PRIVATE).getString("islock", "");
			 if(isopen.equals("yes")){
				 AppTool.isopen="yes";
			 }else{
				 AppTool.isopen="no";
			 }
			 String triesLeftText=String.valueOf(triesLeft);
			 SharedPreferences sp = getSharedPreferences("sp_user",
						Context.MODE_PRIVATE);
				Editor editor = sp.edit();        
				editor.putString("size", triesLeftText);	
				editor.putString("iskill", "");
				editor.commit();
			finish();
			}
			wasConsumed = true;
		} else {
			wasConsumed = super.onKeyDown(keyCode, event);
		}
		return wasConsumed;
	}

	/**
	 * Shown for a res_code other than 0 or 1. Confirm opens login without clearing anything;
	 * cancel wipes "sp_user" and the cached session and opens MainAct. Neither button closes this
	 * screen.
	 */
	private void showoutLoginDialog() {
		dialog = new Dialog(this, R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_islogin);
		Button confirm = (Button) dialog
				.findViewById(R.id.bt_sure);
		Button cancel = (Button) dialog
				.findViewById(R.id.bt_cancle);
		TextView tx_logintx = (TextView) dialog
				.findViewById(R.id.tx_logintx);
		tx_logintx.setText(getResources().getString(
				R.string.out_login));
		dialog.setCanceledOnTouchOutside(false);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent in = new Intent();
				in.setClass(LockActivity.this, LoginAct.class);
				in.putExtra("isback", "0");
				startActivity(in);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SharedPreferences preferences = getSharedPreferences("sp_user",
						Context.MODE_PRIVATE);
				Editor ep = preferences.edit();
				ep.clear();
				ep.commit();
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);

				Intent in = new Intent();
				in.setClass(LockActivity.this, MainAct.class);
				in.putExtra("isback", "0");
				startActivity(in);
			}
		});
		dialog.show();
	}

	/**
	 * Re-logs in with the username and DES-encrypted password stored in "sp_user". If decryption
	 * throws, the stored text is sent as is, because pwd is only replaced on success. The request
	 * runs on mThreadPool; a null result or a JSON error sends no handler message.
	 */
	private void sendrefresh() {
		SharedPreferences preferences = getSharedPreferences("sp_user",
				Context.MODE_PRIVATE);
		String phone = preferences.getString("username", "");
		String pwd = preferences.getString("password", "");
		try {
			DESPlus des = new DESPlus();
			pwd=des.decrypt(pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestBody body = new LocalFormBuilder().add("username", phone)
				.add("pwd", pwd).build();
		RequestRunable mRunable = new RequestRunable(LockActivity.this);
		mRunable.setUrl("https://www.service.example/app/user/doLogin.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				if (result != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Message message = Message.obtain();
								JSONObject rootObject = new JSONObject(result);
								int res_code=rootObject.optInt("res_code");
					 			// res_code 1 stores the new token built by TokenDAO from the JSON
					 			// and the current token, and sets RESULT_OK for a caller that
					 			// started this activity for a result, before message 1 is sent.
					 			if (res_code==1) {
					 				TokenDAO dao = TokenDAO
											.getTokenDAO(mPreference.getUserToken());
									mPreference.setUserToken(TokenDAO.getTokensByJson(result, dao));
									LockActivity.this.setResult(Activity.RESULT_OK);
									refresh_token = rootObject
											.getString("refresh_token");
									message.what = 1;
									handler.sendMessage(message);
					 			} else if(res_code==0) {
					 				String errormsg = rootObject
											.getString("res_msg");
									message.obj = errormsg;
									message.what = 3;
									handler.sendMessage(message);
								}else{
									String errormsg = rootObject
											.getString("res_msg");
									message.obj = errormsg;
									message.what = 2;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Shared by the forget and switch-account links. Confirm wipes "sp_user" and the cached
	 * session, opens login with isback "1" and closes this screen; cancel only dismisses.
	 */
	private void showDialog(String content) {
		dialog = new Dialog(this, R.style.dialog_theme);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.my_dialog_lock);

		TextView title = (TextView) dialog.findViewById(R.id.title);

		title.setText(content);

		Button confirm = (Button) dialog.findViewById(R.id.confirm);

		Button cancel = (Button) dialog.findViewById(R.id.cancel);

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences("sp_user",
						Context.MODE_PRIVATE);
				Editor ep = preferences.edit();
				ep.clear();
				ep.commit();
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
				
				Intent intent = new Intent();
				intent.setClass(LockActivity.this, LoginAct.class);
				intent.putExtra("isback","1");
				startActivity(intent);
				dialog.dismiss();
				finish();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		Log.d(TAG, "onPatternDetected");
		// The draw must match the saved pattern cell for cell and in the same order, since
		// List.equals compares element by element using Cell equality.
		if (pattern.equals(lockPattern)) {
			// Records the unlock time in seconds on the application object and resets isSeccess.
			// The tries counter is cleared before the network call, so a failed re-login does not
			// cost a try.
			myApp.time = (int) (System.currentTimeMillis() / 1000);
			myApp.isSeccess = 0;
			SharedPreferences sp = getSharedPreferences("sp_user",
					Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("size", "");
			editor.commit();
			sendrefresh();
		} else {
			lockPatternView.setDisplayMode(DisplayMode.Wrong);
			// Draws under four cells are rejected without using a try.
			if (pattern.size() < 4) {
				count.setText(R.string.lockpattern_recording_incorrect_too_short);
				lockPatternView.clearPattern();
				lockPatternView.enableInput();
				lockPatternView.setDisplayMode(DisplayMode.Wrong);
			} else {
				// Example: with 5 left, a wrong six-cell draw leaves 4, written back as "4"; the
				// fifth wrong draw reaches 0 and the block below runs.
				triesLeft = triesLeft - 1;
				count.setText("密码不正确,你还以尝试" + triesLeft + "次");
				lockPatternView.clearPattern();
				lockPatternView.enableInput();
				SharedPreferences sp = getSharedPreferences("sp_user",
						Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("size", String.valueOf(triesLeft));
				editor.commit();
				// At zero the whole "sp_user" file is cleared, which also empties "size", so after
				// logging in again the count restarts at 5.
				if (triesLeft <= 0) {
					Editor clearEditor = getSharedPreferences("sp_user",
							Context.MODE_PRIVATE).edit();
					clearEditor.clear();
					clearEditor.commit();
					Intent intent = new Intent();
					intent.setClass(this, LoginAct.class);
					intent.putExtra("isback", "0");
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * Masks characters 3 to 6 with four asterisks, e.g. "abcdefghij" becomes "abc****hij". The
	 * input must be at least 7 characters long, and String.replace swaps every occurrence of that
	 * slice, not only the one at index 3.
	 */
	private static String replaceChar(String temp) {
		return temp.replace(temp.substring(3, 7), "****");
	}

	@Override
	public void onClick(View v) {

	}
}
