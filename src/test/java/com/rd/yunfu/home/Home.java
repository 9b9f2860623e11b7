package com.rd.yunfu.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.yunfu.TestApp;
import com.rd.yunfu.app.MainAct;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starting the app as its launcher does, and pulling a pull-to-refresh view with the finger. */
final class Home {
	private Home() {
	}

	/** MainAct started against the stand-in, with the permissions the app asks for. */
	static MainAct start() {
		TestApp.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE);
		return Robolectric.buildActivity(MainAct.class).setup().get();
	}

	/** Drags down (dy > 0) or up (dy < 0) across the middle of v and lets go. */
	static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 40f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
