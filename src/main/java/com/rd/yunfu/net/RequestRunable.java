/*
 * Runs one blocking POST on a shared OkHttp client and returns the body as text, or null on a
 * non-2xx status or any exception. Set the url and body before run; a missing url or body makes
 * the request builder throw, which is caught and handled as a failure. On failure a toast can be
 * posted to the main looper, and serverUrl can point every request at another host.
 */
package com.rd.yunfu.net;

import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rd.yunfu.util.ThreadPool;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

/**
 * 一次 POST 请求，在 ThreadPool 的工作线程里执行，结果是应答正文；失败时为 null，
 * isShowToast 时在 UI 线程提示失败。
 * 系统属性 yunfu.server（如 http://127.0.0.1:8080）存在时，用它替换每个 URL 的协议和主机（及端口）。
 */
public class RequestRunable implements ThreadPool.Job<String> {
	private static final String SERVER_PROPERTY = "yunfu.server";
	/**
	 * One client for all requests, so connections and timeouts are shared.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient();
	static {
		CLIENT.setConnectTimeout(15, TimeUnit.SECONDS);
		CLIENT.setReadTimeout(30, TimeUnit.SECONDS);
		CLIENT.setWriteTimeout(30, TimeUnit.SECONDS);
	}

	private final Context mContext;
	private String mUrl;
	private RequestBody mRequestBody;
	private boolean mIsShowToast = true;

	public RequestRunable(Context context) {
		mContext = context;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setRequestBody(RequestBody body) {
		mRequestBody = body;
	}

	public void setIsShowToast(boolean isShowToast) {
		mIsShowToast = isShowToast;
	}

	@Override
	public String run() {
		try {
			Request request = new Request.Builder().url(serverUrl(mUrl)).post(mRequestBody).build();
			Response response = CLIENT.newCall(request).execute();
			// Only 2xx responses are read; any other body is closed to release the connection.
			if (response.isSuccessful()) {
				return response.body().string();
			}
			response.body().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mIsShowToast && mContext != null) {
			// Posting to the main looper lets the toast appear even though run executes on a
			// worker thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return null;
	}

	/** yunfu.server 设置时，把 url 的协议和主机（含端口）换成它 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		int pathStart = start < 0 ? -1 : url.indexOf('/', start + 3);
		String path = pathStart < 0 ? "" : url.substring(pathStart);
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + path;
	}
}
