/*
 * Wraps one private SharedPreferences file, storing the token and auth info as string sets and the
 * version mark as a string. Sets are copied both when read and when written, so callers can change
 * what they get, and later changes to a passed set do not reach the stored data. Every write uses
 * commit, which writes synchronously.
 */
package com.rd.yunfu.util;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * 保存登录令牌、授权信息和版本标记，都在 "gdyf_prefrence" 文件里（退出时 FoundFrag 清空整个文件）。
 */
public class PreferenceManage {
	private static final String FILE_NAME = "gdyf_prefrence";
	private static final String KEY_USER_TOKEN = "user_token";
	private static final String KEY_AUTH_INFO = "auth_info";
	private static final String KEY_VERSION_MARK = "version_mark";

	private final Context mContext;
	private final SharedPreferences mPreferences;

	public PreferenceManage(Context context) {
		// The application context is kept so that none of the caller's contexts is held.
		mContext = context.getApplicationContext();
		mPreferences = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 未登录时为 null */
	public Set<String> getUserToken() {
		return getSet(KEY_USER_TOKEN);
	}

	/** null 表示清除 */
	public void setUserToken(Set<String> tokens) {
		putSet(KEY_USER_TOKEN, tokens);
	}

	public Set<String> getAuthInfo() {
		return getSet(KEY_AUTH_INFO);
	}

	/** null 表示清除 */
	public void setAuthInfo(Set<String> info) {
		putSet(KEY_AUTH_INFO, info);
	}

	/** 从未写过时为 null */
	public String getVersionMark() {
		return mPreferences.getString(KEY_VERSION_MARK, null);
	}

	/** 把当前的 versionCode 记为版本标记 */
	public void setVersionMark() {
		// If the lookup fails, code stays 0 and the mark becomes "0".
		int code = 0;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			code = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stored as text, so versionCode 12 is saved as "12".
		mPreferences.edit().putString(KEY_VERSION_MARK, String.valueOf(code)).commit();
	}

	private Set<String> getSet(String key) {
		Set<String> set = mPreferences.getStringSet(key, null);
		// SharedPreferences 返回的集合不能修改，交出一份拷贝
		return set == null ? null : new HashSet<String>(set);
	}

	private void putSet(String key, Set<String> value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			// Stores a copy so the caller's set can change afterwards without affecting the file.
			editor.putStringSet(key, new HashSet<String>(value));
		}
		// commit blocks until the change is written.
		editor.commit();
	}
}
