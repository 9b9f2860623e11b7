/*
 * A single instance that init installs as the process-wide default uncaught exception handler,
 * keeping the handler that was there before. On a crash it writes a report file with the time, app
 * version, device, thread name and stack trace, and then hands the exception to the earlier
 * handler. init has to run first, because the report needs the stored context.
 */
package com.rd.yunfu.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

/**
 * 未捕获异常的处理：把崩溃报告写到应用的 crash 目录，然后交给原来的默认处理器。
 * 它自己从不结束进程。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * Created eagerly when the class loads.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The application context is kept because the handler stays for the life of the process.
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 再次 init 时不能把自己当成上一个处理器
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any failure while writing the report, including a missing context before init, is
			// caught so delegation still happens.
			saveReport(thread, ex);
		} catch (Throwable e) {
			Log.e(TAG, "crash report not written", e);
		}
		// With no earlier handler, nothing more is done here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveReport(Thread thread, Throwable ex) throws Exception {
		File dir = mContext.getExternalFilesDir("crash");
		// getExternalFilesDir returns null when external storage is unavailable, so internal
		// storage is used instead.
		if (dir == null) {
			dir = new File(mContext.getFilesDir(), "crash");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		Date now = new Date();
		// One file per second of crash time; a second crash in the same second overwrites that
		// file.
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now);
		PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + stamp + ".log")));
		try {
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			try {
				// A failed version lookup writes "unknown" and does not stop the report.
				PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				pw.println("version: " + info.versionName + " (" + info.versionCode + ")");
			} catch (Exception e) {
				pw.println("version: unknown");
			}
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
					+ " (" + Build.VERSION.SDK_INT + ")");
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
		} finally {
			pw.close();
		}
	}
}
