/*
 * Runs the app's main screen, where a bottom bar of four tabs switches between fragments that
 * share one content container. Each fragment is made the first time its tab is chosen and is later
 * hidden or shown, never replaced. onCreate must first check the stored login, then find the tab
 * views, then select the first tab, and once per application run it lays a splash image over the
 * screen that animates away. The third tab opens the login screen when the application object
 * reports no login. onStop and onResume share a static flag and application fields to spot a
 * return from background, which can open the lock screen. Two back presses within two seconds end
 * the process.
 */
package com.rd.yunfu.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.yunfu.adapter.GuideViewAdapter;
import com.rd.yunfu.fragment.FinanceFrag;
import com.rd.yunfu.fragment.FoundFrag;
import com.rd.yunfu.fragment.HomePageFrag;
import com.rd.yunfu.fragment.WorthFrag;
import com.rd.yunfu.gustruelock.LockActivity;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.ui.MenuItemClickListener;
import com.rd.yunfu.util.PreferenceManage;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainAct extends FragmentActivity implements MenuItemClickListener {
	
	
	/**
	 * Static, so every instance shares it. It is true for two seconds after a first back press,
	 * and exitBy2Click reads it to decide whether this press exits.
	 */
	private static Boolean isExit = false;
	
	private ViewPager mGuideView;
	private GuideViewAdapter vpAdapter;
	private ImageView mStartView;
	private Animation mAnimation;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_fragment);
		// doCheckLogin reads both of these fields, so they must be set first. initView must run
		// before setTabSelection, which resets the tab views that initView finds.
		mApplication = (MyApplication) getApplication();
		mPreference = new PreferenceManage(this);
		
		doCheckLogin();
		initView();
		fragmentManager = getSupportFragmentManager();
		setTabSelection(R.id.main_tab0);
		//判断是否已经显示过闪屏页面
		if (!mApplication.isStartedGuideView) {
			// The flag lives on the application object, so a new instance of this activity in the
			// same process does not show the splash again.
			mApplication.isStartedGuideView = true;
		    showStartViewOrGudieView();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private ViewGroup mRootLayout;
	private void initView() {

		//闪屏页面直接显示在根View中
		mRootLayout = (ViewGroup) findViewById(R.id.main_root);
		
		//初始化bottom的控件

		mTab0 = (LinearLayout) findViewById(R.id.main_tab0);
		mIv0 = (ImageView) findViewById(R.id.main_tab0_iv);
		mTv0 = (TextView)findViewById(R.id.main_tab0_tv);
		
		mTab1 = (LinearLayout) findViewById(R.id.main_tab1);
		mIv1 = (ImageView) findViewById(R.id.main_tab1_iv);
		mTv1 = (TextView)findViewById(R.id.main_tab1_tv);
		
		mTab2 = (LinearLayout) findViewById(R.id.main_tab2);
		mIv2 = (ImageView) findViewById(R.id.main_tab2_iv);
		mTv2 = (TextView)findViewById(R.id.main_tab2_tv);
		
		mTab3 = (LinearLayout) findViewById(R.id.main_tab3);
		mIv3 = (ImageView) findViewById(R.id.main_tab3_iv);
		mTv3 = (TextView)findViewById(R.id.main_tab3_tv);
		
		setTabIcon(mIv0, R.drawable.home_pre);
		setTabTextColor(mTv0,R.color.tab_select);
		//给bottom的四个建设置监听
		MyListener myListener = new MyListener();
		// One listener serves all four tabs and tells them apart by view id.
		mTab0.setOnClickListener(myListener);
		mTab1.setOnClickListener(myListener);
		mTab2.setOnClickListener(myListener);
		mTab3.setOnClickListener(myListener);
	}

	/**
	 * 显示【启动View】
	 */
	private void showStartViewOrGudieView() {
		showStartView();
	}

	private void showStartView() {
		mStartView = new ImageView(this);
		mStartView.setScaleType(ImageView.ScaleType.FIT_XY);
		// A clickable full-screen image takes touches, so taps do not reach the tabs beneath it
		// while the splash is up.
		mStartView.setClickable(true);
		mStartView.setImageResource(R.drawable.start_image);
		// addView puts the image after the root's existing children, so it draws above them.
		mRootLayout.addView(mStartView,  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// The animation must exist before the runnable fires 2000 ms later. Its end listener
		// removes the image.
		initAnim();
		mRootLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mStartView.startAnimation(mAnimation);
			}
		}, 2000);
	}
	
	/**
	 * Null means that tab has never been opened. Once made, a fragment is kept and only hidden or
	 * shown.
	 */
	private HomePageFrag mFrag0;
	private FinanceFrag mFrag1;
	private WorthFrag mFrag2;	
	private FoundFrag mFrag3;
	private FragmentManager fragmentManager;
	//底部Layout
	private LinearLayout mTab0,mTab1,mTab2,mTab3;
	//四个ImageView
	private ImageView mIv0,mIv1,mIv2,mIv3;
	//四个TextView
	private TextView mTv0,mTv1,mTv2,mTv3;
	
	private MyApplication mApplication;
	
	//底部文字颜色
	private void setTabTextColor(TextView tv,int resId){
		tv.setTextColor(getResources().getColor(resId));
	}
	//底部图片和文字恢复未选中
	private void resetTab(){
		
		setTabIcon(mIv0, R.drawable.home_nor);
		setTabTextColor(mTv0, R.color.tab_default);
		setTabIcon(mIv1, R.drawable.finance_nor);
		setTabTextColor(mTv1, R.color.tab_default);
		setTabIcon(mIv2, R.drawable.asset_nor);
		setTabTextColor(mTv2, R.color.tab_default);
		setTabIcon(mIv3, R.drawable.find_nor);
		setTabTextColor(mTv3, R.color.tab_default);
	}
	
	private void setTabIcon(ImageView iv,int resId){
		iv.setBackgroundResource(resId);
	}
	/**
	 * 对于fragment的管理
	 */
	private void setTabSelection(int id) {
		// Example: the first press on tab 1 sets every icon to its _nor image, hides the fragments
		// already made, marks tab 1 as selected and adds a new FinanceFrag. A later press on tab 1
		// only shows that same instance again.
		resetTab();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		hideFragments(ft);
		switch (id) {
		case R.id.main_tab0:
			setTabTextColor(mTv0, R.color.tab_select);
			setTabIcon(mIv0, R.drawable.home_pre);
			if (mFrag0 == null) {
				mFrag0 = new HomePageFrag();
				ft.add(R.id.id_content, mFrag0);
			} else {
				ft.show(mFrag0);
			}
			break;
		
		case R.id.main_tab1:
			setTabTextColor(mTv1, R.color.tab_select);
			setTabIcon(mIv1, R.drawable.finance_pre);
			
			if (mFrag1 == null) {
				mFrag1 = new FinanceFrag();
				ft.add(R.id.id_content, mFrag1);
			} else {
				ft.show(mFrag1);
			}
			break;
		case R.id.main_tab2:
			setTabTextColor(mTv2, R.color.tab_select);
			setTabIcon(mIv2, R.drawable.asset_pre);
			
			if (mFrag2 == null) {
				mFrag2 = new WorthFrag();
				ft.add(R.id.id_content, mFrag2);
			} else {
				ft.show(mFrag2);
			}
			break;
		case R.id.main_tab3:
			setTabTextColor(mTv3, R.color.tab_select);
			setTabIcon(mIv3, R.drawable.find_pre);

			if (mFrag3 == null) {
				mFrag3 = new FoundFrag();
				ft.add(R.id.id_content, mFrag3);
			} else {
				ft.show(mFrag3);
			}
			break;
		// An unknown id still commits, leaving all tabs unmarked and all fragments hidden.
		default:
			break;
		}
		ft.commit();
	}
	
	/**
	 * 隐藏Fragment
	 */
	private void hideFragments(FragmentTransaction ft) {
		// Only fragments that have been made are hidden. Hiding keeps their views and state for
		// the next show.
		if (mFrag0 != null) {
			ft.hide(mFrag0);
		}
		if (mFrag1 != null) {
			ft.hide(mFrag1);
		}
		if (mFrag2 != null) {
			ft.hide(mFrag2);
		}
		if (mFrag3 != null) {
			ft.hide(mFrag3);
		}
	}
	
	/**
	 * 底部监听事件
	 */
	private class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.main_tab0:
			case R.id.main_tab1:
			case R.id.main_tab2:
			case R.id.main_tab3:
				// Only tab 2 is gated on login. Without a login the current tab stays as it is and
				// LoginAct starts with LOGIN_REQUEST_CODE. onActivityResult here acts only on
				// ACCOUNT_REQUEST_CODE.
				if (view.getId() == R.id.main_tab2) {
					if (!mApplication.getIsLogin()) {
				    	Intent i = new Intent();
				    	i.setClass(MainAct.this, LoginAct.class);
				    	i.putExtra("isback", "1");
				    	startActivityForResult(i, LOGIN_REQUEST_CODE);
					} else {
						setTabSelection(view.getId());
					}
				} else {
					setTabSelection(view.getId());
				}

				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Every key goes through here, and the method returns false whichever key it is.
			exitBy2Click(); 
		}
		return false;
	}
	
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; 
			Toast.makeText(this, R.string.exit_click_again,
					Toast.LENGTH_SHORT).show();
			// The timer clears the flag after 2000 ms. A second press inside that window finishes
			// the activity and then calls System.exit(0).
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread; each first press starts a new Timer, ended here.
					isExit = false; 
					tExit.cancel();
				}
			}, 2000); 
		} else {
			finish();
			System.exit(0);
		}
	}


	@Override
	public void onMenuItemClicked(int action) {
		// No action is handled, so every value falls to default.
		switch(action){
		default:
			break;
		}
	}
	
	/***
	 * 检测用户的登录状态
	 */
	protected PreferenceManage mPreference;
	private void doCheckLogin() {
		
		// A null token set means no stored login. In that case isLogin stays false.
		Set<String> tokens = mPreference.getUserToken();

		boolean isLogin = false;//用于判断用户是否登录
		
		if (tokens != null) {
			// Stored tokens with no version mark clear the sp_user preferences, the token and the
			// auth info, then write the mark, and the user counts as logged out. Tokens with a
			// mark count as a login.
			if (mPreference.getVersionMark() == null) {
				//如果用户已经登录 就要判断用户的版本是否正确 不正确 要清除用户的登陆状态
				//清除用户登录信息
				SharedPreferences sp =getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=sp.edit();
				editor.clear();
				editor.commit();
				mPreference.setUserToken(null);
	    		//清除用户授权信息
	    		mPreference.setAuthInfo(null);
	    		mPreference.setVersionMark();
			} else {
				isLogin = true;
			}
		} else {
			int versionCode = getVersion();
			// The mark is written only when versionCode is 4 or more. If the lookup fails,
			// getVersion returns 1, so no mark is written.
			if (versionCode >= 4) {
				mPreference.setVersionMark();
			}
		}
		
		mApplication.setIsLogin(isLogin);
	}
	
	public int getVersion() {
        // Stays 1 when the package lookup throws.
        int versionCode = 1;
		try {
 			PackageManager manager = this.getPackageManager();  
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	public static final int ACCOUNT_REQUEST_CODE = 16;
	public static final int LOGIN_REQUEST_CODE = 17;
	public static final int MESSAGE_REQUEST_CODE = 18;
	private void initAnim() {
		
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.start_view_anim);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The image is hidden before it is removed from the root. The null check guards a
				// listener that fires with no image present.
				if (mStartView != null) {
					mStartView.setVisibility(View.GONE);
					mRootLayout.removeView(mStartView);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The mask keeps the low 16 bits. FragmentActivity keeps a fragment index in the upper
		// bits of requests started from fragments, so the mask also matches code 16 when a
		// fragment started the request. A missing extra passes 0.
		if ((0xFFFF & requestCode) == ACCOUNT_REQUEST_CODE) {
			if (data != null) {
				if (mFrag2 != null) {
					mFrag2.sendParams(data.getIntExtra("UPLOAD_IMAGE_SUCCESS", 0));
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onStop() {
		// isActive is cleared only when this process is not in the foreground. Moving between the
		// app's own activities therefore does not look to onResume like a return from background.
		if (!isAppOnForeground()) {
			AppTool.isActive = false;
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first pass, isApplication 1 becomes 2 and time is set to now, and the == 2 block
		// runs at once. Example: if time is 1000 and the user resumes at 1005 with tokens stored
		// and isSeccess 0, the lock screen opens when islock is "yes". Then homeCount becomes 1,
		// isSeccess becomes 1 and time becomes 1005. If the gap is 0 seconds, only time is
		// updated. Nothing here sets isSeccess back to 0.
		if (!AppTool.isActive) {
			if (mApplication.isApplication == 1) {
				mApplication.isApplication = 2;
				mApplication.time = (int) (System.currentTimeMillis() / 1000);
			}
			if (mApplication.isApplication == 2) {
				int now_time = (int) (System.currentTimeMillis() / 1000);
				SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
				String islock = sp.getString("islock", "");
				Set<String> tokens = mPreference.getUserToken();
				if (tokens != null) {
					
					if ((now_time - mApplication.time) > 0) {
						if (mApplication.isSeccess == 0) {
							if (islock.equals("yes")) {
								Intent intent = new Intent();
		            			intent.setClass(this, LockActivity.class);
		            			intent.putExtra("isback", "1");
		            			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
		            			startActivity(intent);
							}
							mApplication.homeCount = 1;
							mApplication.isSeccess = 1;
							mApplication.time = now_time;
						}
					} else {
						mApplication.time = now_time;
					}
				} else {
					mApplication.time = (int) (System.currentTimeMillis() / 1000);
				}
			}
			// Once set, later resumes skip this block until onStop sees the app in the background.
			AppTool.isActive = true;
		}
	}
	
	public boolean isAppOnForeground() {
		boolean flag = false;
	    // Returns a list of application processes that are running on the
	    // device
	    ActivityManager activityManager = (ActivityManager) getApplicationContext()
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();

	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	            .getRunningAppProcesses();
	    // A null process list counts as not in the foreground.
	    if (appProcesses == null)
	        return false;

	    // A match needs the process name to equal the package name and the importance to be
	    // IMPORTANCE_FOREGROUND.
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance
	                == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	        	flag = true;
	            break;
	        }
	    }
	    
	    return flag;
	}
	
	@Override
	protected void onDestroy() {
		
		// This does no cleanup beyond the superclass.
		super.onDestroy();
		
	}

}
