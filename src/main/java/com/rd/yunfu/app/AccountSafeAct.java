/*
 * Drives the account security screen: it shows the avatar, real-name status, masked phone and
 * pay-password state, and toggles the gesture lock behind a login-password check. It also swaps in
 * a form for changing the login or pay password, uploads a new avatar from the gallery or camera,
 * and logs out. Clicks go through onClick. The mState field decides which form rules, request type
 * and back behaviour apply. Network calls run on mThreadPool, and their results come back on the
 * UI thread or through handler messages. Result code 3 starts a token refresh, and message 24 then
 * re-runs the request chosen by the shared which field.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.yunfu.data.AuthInfoDAO;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.gustruelock.LockActivity;
import com.rd.yunfu.gustruelock.LockSetupActivity;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.LocalMultipartBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AdnNameLengthFilter;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.DESPlus;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.ui.MessageDialog;
import com.rd.yunfu.ui.MessageDialog.MessageListener;
import com.rd.yunfu.util.BitmapUtils;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.rd.yunfu.util.GetPathFromUri4kitkat;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户安全
 */
public class AccountSafeAct extends BaseActivity implements OnClickListener {
	
	private Context context;
	/**
	 * Handler message code whose msg.obj carries a Bitmap to put in the avatar view.
	 */
	private static final int FACTE_REQUEST = 21;// 获得图片
	/** 图片需要转换，接收图片完成 **/
	private static final int FLAG_AUTHEN_NAME = 4;
	/** 打开相册获得图片 **/
	private static final int FLAG_CHOOSE_IMG = 5;
	/** 启动系统摄像头拍照，获取图片 */
	private static final int FLAG_TAKE_PHOTO = 6;
	/**
	 * Name of the camera output file, the current time in milliseconds plus ".png". It is set when
	 * the camera is launched and read back both in onActivityResult and after upload to delete the
	 * file; being static it is shared by all instances.
	 */
	private static String localTempImageFileName = "";
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, "GDYF");
	/**
	 * Directory the camera writes into; it is created on demand before each capture.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
	private RelativeLayout mMainViewLayout;
	private ImageView mFaceView;
	private TextView mRealNameView;
	private TextView mLoginAccountView;
	private TextView mLoginPwdView;
	private TextView mPayPwdView;
	private LinearLayout mPayPwdLayout;
	private RelativeLayout mOldLayout;
	private EditText mPayPwdEt;
	private TextView mForgetPwd;
	private EditText mOldPwdEt;
	private EditText mConfirmTradPwdEt;
	private LinearLayout mForgetLayout;
	/**
	 * Image that shows the gesture-lock state with the on/off drawables; tapping it opens the
	 * login-password dialog.
	 */
	private ImageView img_handpassword;// 手势密码开关
	/**
	 * Read from preferences as the stored lock state, but after the first isopenhand call it holds
	 * the opposite. "yes" then means the lock is off and the next confirmed toggle should open the
	 * setup screen.
	 */
	private String islock;
	private RelativeLayout rel_changehandpassword;//修改手势密码
	private RelativeLayout rel_invtingrecord;
	/**
	 * Shared by showDialog and showoutLoginDialog, so it refers to whichever dialog was built
	 * last.
	 */
	Dialog dialog;
	/**
	 * Decrypted login password, compared with what the user types in the gesture-lock dialog;
	 * replaced after a successful login-password change.
	 */
	private String password;
	private EditText edit_pasword;
	private Button confirm;
	private String epassword;
	/**
	 * Chooses the retry after a token refresh: "1" re-uploads the avatar, "2" re-sends the
	 * password change. Case 24 clears it after the retry.
	 */
	private String which = "";
	/**
	 * Refresh token read from preferences before a refresh, replaced with the server's new value,
	 * and saved again in case 24.
	 */
	private String refresh_token;
	private String isopen = "";
	/**
	 * MAIN shows the plain account list; PAY_PWD and LOGIN_PWD show the password form with
	 * different length and input rules, request type and back handling.
	 */
	private enum State {
		MAIN, PAY_PWD, LOGIN_PWD
	};
	private State mState = State.MAIN;
	private GetDialog dia;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages run on
	 * the main thread; worker-thread callbacks post here to touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Here FLAG_AUTHEN_NAME is a message meaning "image ready". It uploads the bitmap and
			// saved path that onActivityResult stored in fields just before sending it.
			case FLAG_AUTHEN_NAME:
				requestUploadImage(toRoundImagePath, bitmap);
				break;
			case FACTE_REQUEST: {
				// A local bitmap that hides the field of the same name, so the field is not
				// touched by this case.
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					mFaceView.setImageBitmap(bitmap);
				}
				break;
			}
			// Reached when a refresh fails with a code other than 1 or 12: it wipes every sp_user
			// preference, opens LoginAct with isback "0" and closes this screen. It shows a fixed
			// text and does not use msg.obj.
			case 7://登录失效
				Toast.makeText(AccountSafeAct.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
				SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(AccountSafeAct.this, LoginAct.class);
				intent.putExtra("isback","0");
				startActivity(intent);
				finish();
				break;
			case 22:
				requestSendResfresh();
				break;
			case 23:
				showoutLoginDialog();
				break;
			// Saves the refresh token first so it survives, then retries the interrupted request.
			// Clearing which afterwards stops a later refresh from repeating it.
			case 24:
				// 保存refresh_token
				sp = AccountSafeAct.this.getSharedPreferences("sp_user",
						MODE_PRIVATE);
				editor = sp.edit();
				editor.putString("refresh_token", refresh_token);
				editor.commit();
				if (which.equals("1")) {
					requestUploadImage(toRoundImagePath, bitmap);
					which = "";
				} else if (which.equals("2")) {
					requestSetPwd();
					which = "";
				}
				break;
			case 25:
				// requestRefresh is inherited; its listener posts message 24 so the same
				// save-and-retry path runs.
				requestRefresh(context,new RefreshListener() {
					
					@Override
					public void refreshListener() {
						Message msg =Message.obtain();
						msg.what = 24;
						handler.sendMessage(msg);
					}
				});
				break;
			}
		}
	};

	private String picPath;
	private String toRoundImagePath;
	private Bitmap bitmap;
	private MessageDialog mDialog;
	/**
	 * Handles the avatar choice dialog: what 1 opens the gallery picker, what 2 starts the camera.
	 * Either result returns through onActivityResult.
	 */
	private MessageListener mMessageListener = new MessageListener() {

		@Override
		public void onPositive(int what, Object obj) {
			// 相册中找
			if (what == 1) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, FLAG_CHOOSE_IMG);
			}// 拍照
			else if (what == 2) {
				String status = Environment.getExternalStorageState();
				// The camera is started only when external storage is mounted; otherwise the tap
				// does nothing.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					try {
						localTempImageFileName = "";
						localTempImageFileName = String.valueOf((new Date().getTime())) + ".png";
						File filePath = FILE_PIC_SCREENSHOT;
						if (!filePath.exists()) {
							filePath.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(filePath, localTempImageFileName);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						// EXTRA_OUTPUT makes the camera write the full image to this file, which
						// onActivityResult finds again by rebuilding the same path from
						// localTempImageFileName.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, FLAG_TAKE_PHOTO);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onCancel() {

		}
	};
	/**
	 * Set to 1 after a successful avatar upload. Leaving from MAIN returns it as the
	 * UPLOAD_IMAGE_SUCCESS extra and resets it to 0.
	 */
	private int uploadImageSuccessFlage = 0;
	/**
	 * Auth info parsed from the stored preference string. After pay-password setup or real-name
	 * auth it is changed and written back with setAuthInfo(getAuthSet()).
	 */
	private AuthInfoDAO dao = new AuthInfoDAO();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_safe);
		context = this;// 上下文
		mDialog = new MessageDialog(this);
		mDialog.setListener(mMessageListener);

		mActionBar.loadOptionsMenu(ActionBar.Menu.ACCOUNT_SARE);
		mActionBar.setTitle(R.string.account_safe_title);
		SharedPreferences preferences = getSharedPreferences("sp_user", MODE_PRIVATE);
		// Read before initView, which uses islock to pick the switch image.
		islock = preferences.getString("islock", "");
		password = preferences.getString("password", "");
		// If decryption throws, password keeps the stored string as is, and the gesture dialog
		// compares input against that.
		try {
			DESPlus des = new DESPlus();
			password = des.decrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		initValue();
	}

	private void initView() {
		mMainViewLayout = (RelativeLayout) findViewById(R.id.main_view_layout);
		mFaceView = (ImageView) findViewById(R.id.face_view_value);
		mRealNameView = (TextView) findViewById(R.id.auth_name_value);
		mLoginAccountView = (TextView) findViewById(R.id.login_account_value);
		mLoginPwdView = (TextView) findViewById(R.id.modify_log_pwd_value);
		mPayPwdView = (TextView) findViewById(R.id.modify_pay_pwd);
		mPayPwdLayout = (LinearLayout) findViewById(R.id.modify_pwd_layout);
		mOldLayout = (RelativeLayout) findViewById(R.id.old_pwd_layout);
		mPayPwdEt = (EditText) findViewById(R.id.trad_pwd);
		mConfirmTradPwdEt = (EditText) findViewById(R.id.trad_pwd_confirm_et);
		mForgetPwd = (TextView) findViewById(R.id.for_pwd_tv);
		mForgetPwd.setOnClickListener(this);
		mOldPwdEt = (EditText) findViewById(R.id.old_pwd);
		mForgetLayout = (LinearLayout) findViewById(R.id.forget_pwd_mark);
		img_handpassword = (ImageView) findViewById(R.id.img_handpassword);
		img_handpassword.setOnClickListener(this);
		rel_changehandpassword = (RelativeLayout) findViewById(R.id.rel_changehandpassword);
		rel_changehandpassword.setOnClickListener(this);
		rel_invtingrecord=(RelativeLayout)findViewById(R.id.rel_invtingrecord);
		rel_invtingrecord.setOnClickListener(this);
		
		// getString's "" default keeps this non-null. Seeding AppTool.isopen here lets the
		// isopenhand call in onResume persist and show the starting state.
		if (islock.equals("yes")) {
			img_handpassword.setImageResource(R.drawable.on);
			rel_changehandpassword.setVisibility(View.VISIBLE);
			AppTool.isopen = "yes";
		} else {// 手势密码关闭 view关闭
			AppTool.isopen = "no";
			img_handpassword.setImageResource(R.drawable.off);
			rel_changehandpassword.setVisibility(View.GONE);
		}
	}
	/**
	 * 手势密码开关 view
	 */
	public void isopenhand() {
		// Acts only when AppTool.isopen is "yes" or "no", stores the matching islock value and
		// then clears isopen, so later resumes change nothing until something sets it again.
		// Example: "yes" writes islock="yes", shows the on image and the change-gesture row, and
		// leaves the field islock as "no".
		if (AppTool.isopen.equals("yes")) {
			SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
			Editor editor = sp.edit();
			islock = "no";
			AppTool.islock = "yes";
			editor.putString("islock", AppTool.islock);
			img_handpassword.setImageResource(R.drawable.on);
			rel_changehandpassword.setVisibility(View.VISIBLE);
			editor.commit();
			AppTool.isopen = "";
		} else if (AppTool.isopen.equals("no")) {
			SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
			Editor editor = sp.edit();
			islock = "yes";
			AppTool.islock = "no";
			editor.putString("islock", AppTool.islock);
			img_handpassword.setImageResource(R.drawable.off);
			rel_changehandpassword.setVisibility(View.GONE);
			editor.commit();
			AppTool.isopen = "";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 手势密码开关
		isopenhand();
		// Closes a progress dialog left open when the user moved to another screen during a
		// request.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	/**
	 * 显示开关密码
	 */
	private void showDialog() {
		// Built fresh on each tap; the entered text must equal the decrypted login password before
		// the lock state changes.
		dialog = new Dialog(this, R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_lock_loginpassword);

		edit_pasword = (EditText) dialog.findViewById(R.id.edit_pasword);

		confirm = (Button) dialog.findViewById(R.id.confirm);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				epassword = edit_pasword.getText() == null ? null : edit_pasword.getText().toString().trim();
				if (epassword != null && !epassword.equals("")) {// 不为空
					if (!epassword.equals(password)) {
						Toast.makeText(AccountSafeAct.this, "输入登陆密码错误!", Toast.LENGTH_SHORT).show();
					} else {// 相等
						// A field value of "yes" means the lock is currently off, so turning it on
						// goes to LockSetupActivity with isback "3" to mark where it came from.
						if (islock.equals("yes")) {// 手势密码开启，设置手势密码
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(AccountSafeAct.this, LockSetupActivity.class);
							intent.putExtra("isback", "3");//进入这个界面过来的时候 类型区分
							startActivity(intent);
						} else {// 关闭
							dialog.dismiss();
							// Turning the lock off sets the flag and then calls isopenhand
							// straight away, which saves "no" and hides the change-gesture row.
							AppTool.isopen = "no";
							isopenhand();// 跳转开关
						}
					}
				} else {
					Toast.makeText(AccountSafeAct.this, "请输入登陆密码!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		edit_pasword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String pwd = edit_pasword.getText().toString().trim();
				Resources resource = getBaseContext().getResources();
				ColorStateList text_grey = resource.getColorStateList(R.color.text_grey);
				ColorStateList text_black_dark = resource.getColorStateList(R.color.text_black_dark);
				// Enables confirm only at six or more trimmed characters, e.g. "abc12" (5) stays
				// grey and "abc123" (6) enables it.
				if (pwd.length() > 5) {
					confirm.setEnabled(true);
					confirm.setTextColor(text_black_dark);
				} else {
					confirm.setEnabled(false);
					confirm.setTextColor(text_grey);
				}
			}
		});

		dialog.show();

	}

	private void initValue() {
		// Reloads auth info from preferences so the labels follow changes saved elsewhere, e.g.
		// after the pay password is first set.
		dao.getDAOByString(mPreference.getAuthInfo());
		mImageLoader.displayImage(AppTool.avatar, mFaceView, getDisplayImageOptions());
		if (dao.getRealname_status() == 1) {
			mRealNameView.setText("已认证");
		} else {
			mRealNameView.setText(R.string.no_authentic);
		}

		if (dao.getPhone_status() == 1) {
			mLoginAccountView.setText(dao.getPhone());
		} else {
			mLoginAccountView.setText("未绑定");
		}

		if (getPayPwdState()) {
			mPayPwdView.setText(R.string.modify_phone);
		} else {
			mPayPwdView.setText(R.string.setting);
		}
		// Runs after the raw phone number was set above, so a bound account ends up showing the
		// masked form from replacephone.
		String phone = dao.getPhone();
		if (dao.getPhone_status() == 1) {
			mLoginAccountView.setText(AppTool.replacephone(phone));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_select_image:
			// Style 1 of the message dialog offers the gallery and camera choices handled by
			// mMessageListener.
			mDialog.setStyle(1);
			mDialog.show();
			break;
		case R.id.auth_name_layout:
			Intent i = new Intent(this, AuthenNameAct.class);
			i.putExtra("AUTHED", dao.getRealname_status());
			i.putExtra("ID_STRING", dao.getCard_id());
			i.putExtra("NAME", dao.getRealname());
			// FLAG_AUTHEN_NAME is the request code here; onActivityResult stores the returned name
			// and ID.
			startActivityForResult(i, FLAG_AUTHEN_NAME);
			break;
		case R.id.login_pwd_layout:
			mState = State.LOGIN_PWD;
			showSettingPwd();
			break;
		case R.id.set_pay_pwd:
			mState = State.PAY_PWD;
			showSettingPwd();
			break;
		case R.id.img_handpassword:// 手势密码
			showDialog();
			break;
		case R.id.rel_changehandpassword:// 返回修改手势密码的界面
			Intent intent = new Intent();
			intent.setClass(this, LockActivity.class);
			intent.putExtra("isback", "3");//设置进入修改非第一次进入
			startActivity(intent);
			break;
		case R.id.rel_invtingrecord://邀请记录
			Intent inviteIntent = new Intent();
			inviteIntent.setClass(this, InvtingRecordAct.class);
			startActivity(inviteIntent);
			break;
		case R.id.exit_account:
			// Logout wipes preferences, tokens and auth info. initValue then redraws the labels
			// from the now-empty data, the AppTool statics are reset (avatar ends as null) and the
			// screen closes.
			SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.clear();
			editor.commit();
			// 在Token类中清除存储的值
			mPreference.setUserToken(null);
			mPreference.setAuthInfo(null);
			initValue();
			mApplication.setIsLogin(false);
			AppTool.avatar = "";
			AppTool.isopen="";
			AppTool.islock="";
			AppTool.avatar = null;
			AppTool.islistmore="";
			mFaceView.setImageResource(R.drawable.default_head);
			finish();
			break;
		case R.id.for_pwd_tv:// //忘记密码刚好支付密码才有该选项
			Intent forgetIntent = new Intent();
			forgetIntent.setClass(this, ForgetPwdAct.class);
			startActivity(forgetIntent);
			break;
		case R.id.pay_pwd_btn://保存密码
			requestSetPwd();
			break;
		default:
			break;
		}
	}

	/**
	 * 展示设置界面
	 */
	private void showSettingPwd() {
		// The form lies over the main list; the state must be set before this call because the
		// title and rules both read it.
		mPayPwdLayout.setVisibility(View.VISIBLE);
		showModifyPwdBarTitle();
		if (mState == State.PAY_PWD) {// 设置支付密码

			mForgetLayout.setVisibility(View.VISIBLE);
			if (getPayPwdState()) {// true
				mPayPwdEt.setHint(getResources().getString(R.string.set_pay_pwd_hint));
			}
			// The old-password row appears only once a pay password exists; first-time setup asks
			// just for the new one twice.
			mOldLayout.setVisibility(getPayPwdState() ? View.VISIBLE : View.GONE);
			setPayPwdRule();
		} else if (mState == State.LOGIN_PWD) {
			mForgetLayout.setVisibility(View.GONE);
			mPayPwdEt.setHint(getResources().getString(R.string.login_pwd_hint));
			mOldLayout.setVisibility(View.VISIBLE);
			setLoginPwdRule();
		}
	}

	/**
	 * 设置修改密码界面的标题
	 */

	private void showModifyPwdBarTitle() {
		// Stays -1 only in MAIN, which the only caller, showSettingPwd, never passes in, since
		// onClick sets a form state first.
		int title = -1;
		if (mState == State.PAY_PWD) {
			if (getPayPwdState()) {// 已设置支付密码
				title = R.string.modify_pay_pwd_title;
			} else {
				title = R.string.set_pay_pwd_title;
			}
		} else if (mState == State.LOGIN_PWD) {
			title = R.string.modify_login_pwd_title;
		}
		mActionBar.setTitle(title);
	}

	/**
	 * 是否已设置支付密码
	 */
	private boolean getPayPwdState() {
		return dao.getPay_pwd_status() == 1;
	}

	@SuppressWarnings("deprecation")
	private void setPayPwdRule() {
		// The pay password uses AdnNameLengthFilter(6) and a numeric password keyboard on all
		// three fields.
		InputFilter[] filter = { new AdnNameLengthFilter(6) };
		mOldPwdEt.setFilters(filter);
		mPayPwdEt.setFilters(filter);
		mConfirmTradPwdEt.setFilters(filter);
		mOldPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		mPayPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		mConfirmTradPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	@SuppressWarnings("deprecation")
	private void setLoginPwdRule() {
		// The login password uses AdnNameLengthFilter(20) and a text password keyboard, matching
		// the 6–20 character rule checked in requestSetPwd.
		InputFilter[] filters = { new AdnNameLengthFilter(20) };
		mPayPwdEt.setFilters(filters);
		mConfirmTradPwdEt.setFilters(filters);
		mOldPwdEt.setFilters(filters);
		mOldPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPayPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mConfirmTradPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Override
	public void onMenuItemClicked(int action) {
		switch (action) {
		case R.id.action_back:
			onBackPressed();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// While a request is in progress the first Back only closes the progress dialog. The next
		// Back leaves the form, and one from MAIN returns the upload flag to the caller.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}else{
			switch (mState) {
			case PAY_PWD:
			case LOGIN_PWD:
				showMainLayout();
				break;
			case MAIN:
				Intent i = new Intent();
				i.putExtra("UPLOAD_IMAGE_SUCCESS", uploadImageSuccessFlage);
				setResult(RESULT_OK, i);
				uploadImageSuccessFlage = 0;
				super.onBackPressed();
				break;
			}
		}
		

	}

	/**
	 * 设置界面返回
	 */
	private void showMainLayout() {
		mState = State.MAIN;
		mActionBar.setTitle(R.string.account_safe_title);
		mPayPwdLayout.setVisibility(View.GONE);
		// initValue runs after hiding the form so labels such as the pay-password setting text
		// reflect a password just saved.
		AppTool.checkEditText(mPayPwdLayout);
		initValue();
	}
	/**
	 * 设置登录密码或支付密码
	 */
	private void requestSetPwd() {
		if (mState == State.PAY_PWD || mState == State.LOGIN_PWD) {
			final String pwd = mPayPwdEt.getText().toString();
			final String confirm = mConfirmTradPwdEt.getText().toString();
			// Checks in order: not empty; for pay, exactly 6 characters and not rejected by
			// checkPasswordIsDiff; for login, accepted by checkpassword; then equal to the
			// confirmation. A mismatch clears both fields.
			if (!AppTool.checkStringNoNull(pwd)) {
				Toast.makeText(AccountSafeAct.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (mState == State.PAY_PWD) {
					if (pwd.length() != 6) {
						Toast.makeText(this, "密码必须为6位数字！", Toast.LENGTH_SHORT).show();
						return;
					} else if (AppTool.checkPasswordIsDiff(pwd)) {
						Toast.makeText(this, "密码必须为6位不同的数字！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (mState == State.LOGIN_PWD) {// 登录密码，必须是6-20位，至少包含：大小写字母，数字中的两种
					if (!AppTool.checkpassword(pwd)) {
						Toast.makeText(AccountSafeAct.this, "密码为6-20位，至少包含大小写字母、数字中的两种", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (!pwd.equals(confirm)) {
					Toast.makeText(this, "密码不相同，请重新设置....", Toast.LENGTH_SHORT).show();
					mPayPwdEt.setText("");
					mConfirmTradPwdEt.setText("");
					return;
				}
			}
			LocalFormBuilder builder = new LocalFormBuilder();
			builder.add("new_pwd", pwd);
			if (mState == State.LOGIN_PWD) {
				builder.add("type", "pwd");
			} else if (mState == State.PAY_PWD) {
				// "payPwd" changes an existing pay password and "setPayPwd" sets the first one; a
				// login change sends "pwd".
				builder.add("type", getPayPwdState() ? "payPwd" : "setPayPwd");
			}
			// old_pwd is sent for any login change and for pay changes once a pay password exists;
			// for example, first-time pay setup sends only new_pwd and type.
			if (getPayPwdState() || mState == State.LOGIN_PWD) {// 已设置支付密码
				builder.add("old_pwd", mOldPwdEt.getText().toString());
			}
			Set<String> tokens = mPreference.getUserToken();
			if (tokens != null) {
				// With no stored tokens, or when addToken returns false, nothing is sent and the
				// user is asked to log in.
				if (builder.addToken(tokens)) {
					dia = new GetDialog();
					progressDialog = dia.getProgressDialog(AccountSafeAct.this, "正在发送...");
					progressDialog.show();
					RequestRunable mRunable = new RequestRunable(AccountSafeAct.this);
					mRunable.setUrl("https://www.sample-service.example/app/account/motifyPwd.html");
					mRunable.setRequestBody(builder.build());
					mThreadPool.submit(mRunable, new FutureListener<String>() {

						@Override
						public void onFutureDone(Future<String> future) {
							// This callback runs on a pool thread; a null result ends silently
							// with only the progress dialog closed.
							final String result = future.get();
							if(progressDialog!=null&&progressDialog.isShowing()){
								progressDialog.dismiss();
							}
							if (result != null) {
								AppTool.Log(result);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											Message message =Message.obtain();
											JSONObject rootJSON = new JSONObject(result);
											// optInt accepts the code as a number or a numeric
											// string. The later branches use getString, which also
											// turns a numeric code into text, so 3 matches "3".
											if (rootJSON.optInt("res_code") == 1) {
												Toast.makeText(context,rootJSON.optString("res_msg"),Toast.LENGTH_SHORT).show();
												// A first-time pay password marks the status 1 and
												// saves it, so getPayPwdState, the title and the
												// old-password row switch to change mode.
												if (mState == State.PAY_PWD && !getPayPwdState()) {
													dao.setPay_pwd_status(1);
													mPreference.setAuthInfo(dao.getAuthSet());
												} else if (mState == State.LOGIN_PWD) {
													SharedPreferences sp = getSharedPreferences(
															"sp_user", MODE_PRIVATE);
													try {
														Editor editor = sp.edit();
														DESPlus des = new DESPlus();
														// The new login password is stored encrypted and
														// kept in plain form in password, so the gesture
														// dialog checks against the new value.
														editor.putString("password",
																des.encrypt(pwd));
														editor.commit();
														password = pwd;
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												// The progress dialog is already dismissed, so this
												// Back hides the form and returns to MAIN.
												AccountSafeAct.this.onBackPressed();
											} else if(rootJSON.getString("res_code").equals("3")){//正在请求，授权信息
												which="2";
												message.what= 22;
												handler.sendMessage(message);
											}else if(rootJSON.getString("res_code").equals("4")){//正在请求，账号信息
												message.what= 23;
												handler.sendMessage(message);
											}else if(rootJSON.getString("res_code").equals("12")){//刷新token
												// Code 12 refreshes through the inherited
												// requestRefresh and then calls requestSetPwd again,
												// which re-reads the form fields since mState is
												// unchanged.
												requestRefresh(context,new RefreshListener() {
													
													@Override
													public void refreshListener() {
														requestSetPwd();
													}
												});
											}
										} catch (JSONException e) {
										}
									}
								});

							}
						}
					});

				} else {
					Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data != null) {
				// From API 19 on, picked URIs may not hold a file path, so GetPathFromUri4kitkat
				// resolves them; older versions read the DATA column directly.
				if (Build.VERSION.SDK_INT >= 19) {
					picPath = GetPathFromUri4kitkat.getPath(AccountSafeAct.this, data.getData());
				} else {
					Uri uri = data.getData();
					String authority = uri.getAuthority();
					if (!TextUtils.isEmpty(authority)) {
						Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
								null, null);
						// A null cursor stops here, so no upload starts.
						if (null == cursor) {
							return;
						}
						cursor.moveToFirst();
						picPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
					}
				}
				if (picPath != null) {
					// The image is scaled using the bounds 480 and 800, saved to a new file, and
					// both results are kept in fields for the handler's upload message.
					bitmap = BitmapUtils.sampleSizeImage(picPath, 480, 800);
					toRoundImagePath = BitmapUtils.saveBitmap(bitmap);
					handler.sendEmptyMessage(FLAG_AUTHEN_NAME);
				}
			}
		} else if (requestCode == FLAG_TAKE_PHOTO && resultCode == RESULT_OK) {
			// Rebuilds the path the camera wrote to from the static file name set when it was
			// launched.
			picPath = FILE_PIC_SCREENSHOT + "/" + localTempImageFileName;
			bitmap = BitmapUtils.sampleSizeImage(picPath, 480, 800);
			toRoundImagePath = BitmapUtils.saveBitmap(bitmap);
			handler.sendEmptyMessage(FLAG_AUTHEN_NAME);
		} else if (requestCode == FLAG_AUTHEN_NAME && resultCode == RESULT_OK) {
			if (data != null) {
				// A successful real-name result is saved into dao and preferences before the
				// labels are redrawn.
				dao.setRealname_status(1);
				dao.setRealname(data.getStringExtra("NAME"));
				dao.setCard_id(data.getStringExtra("ID_STRING"));
				mPreference.setAuthInfo(dao.getAuthSet());
				initValue();
			}
		}
	}

	/**
	 * The bitmap parameter hides the field; the retry after code 12 passes the toRoundImagePath
	 * field and this captured bitmap again.
	 */
	private void requestUploadImage(String path, final Bitmap bitmap) {
		Set<String> tokens = mPreference.getUserToken();
		if (tokens == null) {
			Toast.makeText(AccountSafeAct.this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		LocalMultipartBuilder mBuilder = new LocalMultipartBuilder();
		mBuilder.addToken(tokens);
		// The saved image is sent as multipart part "file" along with the user tokens.
		mBuilder.addFile("file", path, 0);
		RequestRunable runable = new RequestRunable(AccountSafeAct.this);
		runable.setUrl("https://www.sample-service.example/app/account/uploadAvatar.html");
		runable.setRequestBody(mBuilder.build());
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(AccountSafeAct.this, "正在上传...");
		progressDialog.show();
		mThreadPool.submit(runable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if (result != null) {
					AppTool.Log(result);
					// Whatever the response code, the camera file named by localTempImageFileName
					// is deleted once any reply arrives.
					String path = FILE_PIC_SCREENSHOT + "/" + localTempImageFileName;
					File f = new File(path);
					if (f.exists()) {
						f.delete();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Message message =Message.obtain();
								JSONObject rootJson = new JSONObject(result);
								if (rootJson.optInt("res_code") == 1) {
									Toast.makeText(context,rootJson.optString("res_msg"),Toast.LENGTH_SHORT).show();
									// The rounded copy is shown before the source bitmap is
									// recycled, since recycle frees its pixels.
									mFaceView.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
									if (bitmap != null) {
										bitmap.recycle();
									}
									uploadImageSuccessFlage = 1;
								} else if(rootJson.getString("res_code").equals("3")){
									which="1";
									message.what= 22;
									handler.sendMessage(message);
								}else if(rootJson.getString("res_code").equals("4")){
									message.what= 23;
									handler.sendMessage(message);
								}else if(rootJson.getString("res_code").equals("12")){
									requestRefresh(context,new RefreshListener() {
										
										@Override
										public void refreshListener() {
											requestUploadImage(toRoundImagePath, bitmap);
										}
									});
								}
							} catch (JSONException e) {
							}
						}
					});

				}
			}
		});
	}

	/**
	 * 提示框：登录过期，提示重新登录
	 */
	private void showoutLoginDialog() {
		dialog = new Dialog(this, R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_islogin);
		Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
		Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
		TextView tx_logintx=(TextView) dialog.findViewById(R.id.tx_logintx);
		tx_logintx.setText(getResources().getString(R.string.out_login));
		// Touching outside does not close it, so the user must pick login or leave.
		dialog.setCanceledOnTouchOutside(false);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(AccountSafeAct.this, LoginAct.class);
				intent.putExtra("isback","0");
				startActivity(intent);
				finish();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancelling logs the user out locally and opens MainAct without finishing this
				// activity.
				dialog.dismiss();
				SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
				Intent intent = new Intent();
				intent.setClass(AccountSafeAct.this, MainAct.class);
				intent.putExtra("isback","0");
				startActivity(intent);
			}
		});

		dialog.show();
	}
	//token过期，重新请求的请求
	private void requestSendResfresh() {
		SharedPreferences preferences = getSharedPreferences("sp_user", MODE_PRIVATE);
		// "" is sent when no refresh token is stored; the server's reply then chooses between
		// messages 24, 25 and 7.
		refresh_token = preferences.getString("refresh_token", "");
		RequestBody body = new LocalFormBuilder().add("refresh_token", refresh_token).build();
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(AccountSafeAct.this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(AccountSafeAct.this);
		mRunable.setUrl("https://www.sample-service.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				String result = future.get();
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						if (jsonObject.getString("res_code").equals("1")) {
							// The local TokenDAO hides the dao field. It merges the new tokens
							// from the response into the stored token set, and the new refresh
							// token waits in the field until message 24 saves it.
							TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
							mPreference.setUserToken(TokenDAO.getTokensByJson(result, dao));
							refresh_token = jsonObject.getString("refresh_token");
							Message msg = Message.obtain();
							msg.what = 24;
							handler.sendMessage(msg);
						} else if (jsonObject.getString("res_code").equals("12")) {
							// 刷新失败，再次刷新
							Message msg =Message.obtain();
							msg.what = 25;
							handler.sendMessage(msg);
						}else {
							String res_msg = jsonObject.getString("res_msg");
							message.obj = res_msg;
							// Any other code passes res_msg in msg.obj and triggers the forced
							// logout in case 7.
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
