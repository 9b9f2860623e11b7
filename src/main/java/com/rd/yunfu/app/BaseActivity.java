/*
 * Base screen that the app's activities extend. onCreate takes the thread pool and application
 * object from MyApplication and builds a PreferenceManage, and later calls rely on them. Each
 * setContentView variant keeps the inflated root in mContentView and can wrap it in an ActionBar,
 * whose menu clicks come back through onMenuItemClicked for subclasses to override. onStop cancels
 * pooled tasks and clears AppTool.isActive once the process leaves the foreground; onResume reads
 * that flag and the application's time fields to decide whether to launch LockActivity.
 * requestRefresh logs in again with the stored credentials and then either saves the new tokens
 * and calls the listener, or wipes the login and opens LoginAct.
 */
package com.rd.yunfu.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.gustruelock.LockActivity;
import com.rd.yunfu.net.CircleImagePlayer;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.DESPlus;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.MenuItemClickListener;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.rd.yunfu.util.PreferenceManage;
import com.rd.yunfu.util.ThreadPool;
import com.squareup.okhttp.RequestBody;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class BaseActivity extends Activity implements MenuItemClickListener{
	
	protected View mContentView;
	
	protected MyApplication mApplication;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected Context mContext;
	
	protected PreferenceManage mPreference;
	protected ThreadPool mThreadPool;
	protected ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned here, before any subclass work, because onStop and requestRefresh both
		// call mThreadPool with no null check.
		mThreadPool = ((MyApplication)getApplication()).getThreadPool();
		mPreference = new PreferenceManage(this);
		mApplication = (MyApplication)getApplication();
		mContext = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The root is inflated with no parent and kept in mContentView so initActionBar can attach
		// the bar to it.
		mContentView = getLayoutInflater().inflate(layoutResID, null);
		super.setContentView(mContentView);
		initActionBar();
	}
	
	/**
	 * Passing false skips the shared bar so a subclass can build its own ActionBar with a menu and
	 * title, as BespeakAct does.
	 */
	public void setContentView(int layoutResID,boolean isInitBar) {
		mContentView = getLayoutInflater().inflate(layoutResID, null);
		super.setContentView(mContentView);
		if(isInitBar){
			initActionBar();
		}
	}
	
	@Override
	public void setContentView(View view){
		mContentView = view;
		super.setContentView(view);
		initActionBar();
	}

	private void initActionBar(){
		try{
			// The cast throws if the layout root is not a ViewGroup; the catch then swallows it
			// and mActionBar stays unassigned, so subclasses should check it for null.
			mActionBar = new ActionBar(this,(ViewGroup)mContentView,0);
			mActionBar.setMenuItemClickListener(this);
		}catch (Exception e) {
			new IllegalArgumentException("This Activity of contentView is not ViewGroup");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * No-op by default; subclasses override it to react to ActionBar actions such as
	 * R.id.action_back.
	 */
	@Override
	public void onMenuItemClicked(int action) {
		
	}
	
	@Override
	protected void onStop() {
		// Clears tasks still queued in the pool taken from the application whenever this screen
		// stops, so results of dropped requests never arrive.
		mThreadPool.removeAllTask();
		// isActive is cleared only when no process named after the package is at foreground
		// importance, so moving between this app's own screens leaves it true and onResume skips
		// the lock check.
		if(!isAppOnForeground()){
			AppTool.isActive = false;
		}
		super.onStop();
	}
	

	
	// On return from the background, shows the gesture lock if the user enabled it
	@Override
	protected void onResume() {
		super.onResume();
		// Runs only after onStop marked the app inactive. On the first pass isApplication goes
		// from 1 to 2 and time is stamped; the check below then usually sees a gap of 0 seconds
		// and only refreshes time. On a later return, say time 1000 and now 1060, with isSeccess
		// 0, the lock opens if islock is "yes", and isSeccess becomes 1, which stops further
		// launches until something resets it.
		if(!AppTool.isActive){
			if(mApplication.isApplication == 1){
				mApplication.isApplication = 2;
				mApplication.time = (int)(System.currentTimeMillis()/1000); 
			}
			if(mApplication.isApplication ==2){
				int now_time = (int)(System.currentTimeMillis()/1000);
				SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
				String islock = sp.getString("islock", "");
				
				Set<String> tokens = mPreference.getUserToken();
				// With no stored user token the lock is never shown, and only the timestamp moves
				// forward.
				if(tokens !=null){
					if(now_time-mApplication.time>0){
						if(mApplication.isSeccess == 0){
							if(islock.equals("yes")){
								Intent intent = new Intent();  
					            intent.setClass(this, LockActivity.class);  
					            intent.putExtra("isback", "1");  
					            // NEW_TASK is added to the intent before LockActivity is started.
					            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					            startActivity(intent);
							}
							mApplication.homeCount = 1;
							mApplication.isSeccess = 1;
							mApplication.time = now_time;
						}
					}else{
						mApplication.time = now_time;
					}
				}else{
					mApplication.time = (int)(System.currentTimeMillis()/1000);
				}
			}
			AppTool.isActive = true;
		}
	}
	
	public boolean isAppOnForeground() {      
	    ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    // A null process list counts as background.
	    if (appProcesses == null)
	        return false;
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(packageName)&&appProcess.importance==RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}

	public DisplayImageOptions getDisplayImageOptions (){
		// Avatar-style options: default_head is shown for empty or failed URIs, disc caching is
		// off, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_head)
		.showImageOnFail(R.drawable.default_head)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(false)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new CircleImagePlayer ())
		.build();
	}
	/**
	 * These fields carry the login data from requestRefresh into its async callback. A second call
	 * before the first finishes overwrites them, so both callbacks use the newer values.
	 */
	private String username;
	private String password;
	private String refresh_token;
	private RefreshListener refresh;
	public interface RefreshListener{
		public void refreshListener();
	}
	/**
	 * Reads the saved username and encrypted password from the sp_user preferences, decrypts the
	 * password with DESPlus, and posts them as a login form on the thread pool. If decryption
	 * throws, the stored string is sent unchanged.
	 */
	public void requestRefresh(Context context,RefreshListener refreshListener){
		refresh = refreshListener;
		SharedPreferences settings = getSharedPreferences("sp_user", MODE_PRIVATE);
        username=settings.getString("username", "");
        AppTool.Log("username = "+username);
        password=settings.getString("password", "");
        try {
			DESPlus des=new DESPlus();
			password=des.decrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestBody body = new LocalFormBuilder()
		.add("username", username)
		.add("pwd",password)
		.build();
	    RequestRunable mRunable = new RequestRunable(this);
	    mRunable.setUrl("https://www.lender.example/app/user/doLogin.html");
	    // Toasts from the request runner are turned off because this method shows its own
	    // messages.
	    mRunable.setIsShowToast(false);
	    mRunable.setRequestBody(body);
	    mThreadPool.submit(mRunable,new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// A null or malformed result fails here and falls into the outer
							// catch, which shows the request-failed toast.
							JSONObject rootObject = new JSONObject(result);
							int res_code = rootObject.optInt("res_code");
							if(res_code==1){
								// New tokens are derived from the response together with a
								// TokenDAO built from the currently stored tokens, and then
								// replace them in preferences.
								TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
								Set<String> tokens = TokenDAO.getTokensByJson(result, dao);
								mPreference.setUserToken(tokens);
								refresh_token=rootObject.getString("refresh_token");
								mApplication.setIsLogin(true);
								SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
						        SharedPreferences.Editor edit = sp.edit();										
								edit.putString("username", username);
								try {
									DESPlus des=new DESPlus();
									// The password is encrypted again so sp_user keeps the same
									// encrypted form that requestRefresh decrypts on its next
									// call.
									password=des.encrypt(password);
								} catch (Exception e) {
									e.printStackTrace();
								}
								edit.putString("password", password);
								edit.putString("refresh_token", refresh_token);
								edit.commit();
								// The listener runs only on res_code 1; it was taken from the
								// caller and must not be null here.
								refresh.refreshListener();
							}else{
								Toast.makeText(mContext, "授权已过期，请重新登录！", Toast.LENGTH_SHORT).show();
								SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
								SharedPreferences.Editor edit = sp.edit();		
								// clear() empties the whole sp_user file, including username,
								// password, refresh_token and the islock flag that onResume reads.
								edit.clear();
								edit.commit();
								mPreference.setUserToken(null);
								mPreference.setAuthInfo(null);
								mApplication.setIsLogin(false);
								Intent intent = new Intent();
								intent.setClass(BaseActivity.this,LoginAct.class);
								intent.putExtra("isback", "0");
								startActivity(intent);
							}
						} catch (Exception e) {
							Toast.makeText(mContext, "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
}
