package com.rd.yunfu;

import static com.rd.yunfu.TestApp.text;
import static com.rd.yunfu.TestApp.waitUntil;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rd.yunfu.app.MyApplication;
import com.rd.yunfu.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start: MainAct as the launcher opens it, against the stand-in; prints the screen and saves its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void opensOnHomeWithTheStandInsProducts() throws Exception {
		final String name = TestApp.server().products().featured("index", System.currentTimeMillis()).name;
		final Activity main = TestApp.startMain().get();
		final View root = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The splash's fade-out runs as the screen is drawn: draw frames while the clock moves on.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			root.draw(new Canvas(picture));
		}
		waitUntil(() -> text(root).contains(name));
		assertSame(main.getApplication(), MyApplication.getInstance());
		System.out.println(text(root));
		// Robolectric keeps the faded splash among main_root's disappearing children, which a device drops.
		((ViewGroup) main.findViewById(R.id.main_root)).clearDisappearingChildren();

		root.draw(new Canvas(picture));
		File file = new File("target/start.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(file.length() > 0);
	}
}
