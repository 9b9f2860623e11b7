/*
 * Base fragment that wires shared app services once its activity exists and offers a silent
 * re-login to renew an expired token. onActivityCreated fetches the application's thread pool and
 * builds the preference helper, which requestRefresh and onStop depend on, so neither may run
 * before it. requestRefresh posts the saved credentials on the pool and handles the reply on the
 * UI thread. On success it saves the new token and calls the listener; otherwise it wipes stored
 * login data and opens the login screen.
 */
package com.rd.yunfu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.MyApplication;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.net.CircleImagePlayer;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.DESPlus;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.rd.yunfu.util.PreferenceManage;
import com.rd.yunfu.util.ThreadPool;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
	
	protected PreferenceManage mPreference;
	protected MyApplication mApplication;

	protected ThreadPool mThreadPool;

	// 加载图片
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * When true, raw login responses are written to the log.
	 */
	static final boolean DEBUG = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mThreadPool = ((MyApplication) getActivity().getApplication())
				.getThreadPool();
		mPreference = new PreferenceManage(getActivity());
		mApplication = (MyApplication) getActivity().getApplication();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStop() {
		// Asks the pool to drop its tasks when the fragment stops; this relies on
		// onActivityCreated having set mThreadPool.
		mThreadPool.removeAllTask();
		super.onStop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	public void sendParams(Object obj) {

	}

	/**
	 * 加载图片的配置
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		// Shows the default head drawable while loading, for empty URIs and on failure. It skips
		// disk caching and uses RGB_565, which needs two bytes per pixel instead of four.
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head)
				.showImageOnLoading(R.drawable.default_head)
				.resetViewBeforeLoading(true).cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new CircleImagePlayer()).build();
		return mOptions;
	}

	/**
	 * Only one listener is held, so a second refresh started before the first reply arrives
	 * replaces it, and both replies call the newer one.
	 */
	private RefreshListener refresh;

	/**
	 * 用保存的用户名密码重新登录以刷新Token，失败时跳转到登录页
	 */
	public void requestRefresh(Context context, RefreshListener refreshListener) {
		refresh = refreshListener;
		SharedPreferences settings = getActivity().getSharedPreferences("sp_user",
				Context.MODE_PRIVATE);
		username = settings.getString("username", "");
		password = settings.getString("password", "");
		try {
			DESPlus des = new DESPlus();
			// If decryption fails, the stored text is sent unchanged as the password.
			password = des.decrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestBody body = new LocalFormBuilder()
				.add("username", username)
				.add("pwd", password).build();
		RequestRunable mRunable = new RequestRunable(getActivity());
		mRunable.setUrl("https://www.lender.example/app/user/doLogin.html");
		mRunable.setIsShowToast(false);
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				String result = future.get();
				if (DEBUG) {
					AppTool.Log("login=======+" + result);
				}
				// The reply is handled on the UI thread because it shows toasts, starts an
				// activity and calls the listener.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject rootObject = new JSONObject(result);
							if (rootObject.optInt("res_code") == 1) {
								// 成功
								TokenDAO dao = TokenDAO
										.getTokenDAO(mPreference.getUserToken());
								mPreference.setUserToken(TokenDAO
										.getTokensByJson(result, dao));
								// getString throws when the key is missing, which lands in the
								// catch below: the network-error toast shows and the listener is
								// not called.
								refresh_token = rootObject
										.getString("refresh_token");
								mApplication.setIsLogin(true);
								// 保存用户名密码
								SharedPreferences sp = getActivity()
										.getSharedPreferences("sp_user",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = sp.edit();
								edit.putString("username", username);
								try {
									DESPlus des = new DESPlus();
									// The password is stored encrypted, matching the decryption
									// done before the request; if encryption fails, the plain text
									// is saved.
									password = des.encrypt(password);
								} catch (Exception e) {
									e.printStackTrace();
								}
								edit.putString("password", password);
								edit.putString("refresh_token", refresh_token);
								edit.commit();
								// The listener runs only after the new token and credentials are
								// committed.
								refresh.refreshListener();
							} else {
								// 失败,跳转到登录
								Toast.makeText(getActivity(), "授权已过期，请重新登录！", Toast.LENGTH_SHORT).show();
								// Any code other than 1 clears every saved credential, the token,
								// the auth info and the login flag, then opens the login screen
								// with isback set to "0".
								SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = sp.edit();
							    edit.clear();
							    edit.commit();
							    mPreference.setUserToken(null);
							    mPreference.setAuthInfo(null);
							    mApplication.setIsLogin(false);
							    
							    Intent i = new Intent();
				    			i.setClass(getActivity(), LoginAct.class);
				    			i.putExtra("isback", "0");
				    			startActivity(i);
							}
						} catch (Exception e) {
							// Malformed or non-JSON replies end here too, also without calling the
							// listener.
							Toast.makeText(getActivity(), "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}

				});
			}
		});
	}

	public interface RefreshListener {
		public void refreshListener();
	}

	private String username, password;
	private String refresh_token;
}
