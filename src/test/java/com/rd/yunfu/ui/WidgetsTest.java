/*
 * Robolectric tests that build two widgets directly, without any screen, and check their layout or
 * drawing. ArcBackGroundView is measured, laid out and drawn to a bitmap so its pixels can be read
 * under native graphics. TradingProgress is placed in a RelativeLayout inside a plain activity,
 * and the main looper is advanced so its deferred layout passes run.
 */
package com.rd.yunfu.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rd.yunfu.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Widgets that no screen shows yet, driven directly. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gradientCentresInTheViewFromItsFirstMeasure() {
		ArcBackGroundView v = new ArcBackGroundView(RuntimeEnvironment.getApplication());
		int size = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
		// An exact 200 px spec sets the size on the first measure, before any layout.
		v.measure(size, size);
		v.layout(0, 0, 200, 200);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		assertEquals(Color.parseColor("#4A3860"), b.getPixel(0, 0)); // the corner lies outside the 50 px radius
	}

	@Test
	public void progressTextsLineUpWithTheirIconsInAParentThatMeasuresTwice() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout parent = new RelativeLayout(a);
		TradingProgress progress = new TradingProgress(a);
		// -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
		parent.addView(progress, new RelativeLayout.LayoutParams(-1, -2));
		a.setContentView(parent);
		for (int i = 0; i < 3; i++) {
			progress.addItem(new TradingProgress.Item(R.drawable.ic_launcher, "step " + i));
		}
		for (int i = 0; i < 10; i++) {
			// Ten idles of 100 ms let the layout passes posted by addItem run before positions are
			// read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The progress view's first child wraps a row of icons, and its second child is the row of
		// texts.
		ViewGroup icons = (ViewGroup) ((ViewGroup) progress.getChildAt(0)).getChildAt(0);
		ViewGroup texts = (ViewGroup) progress.getChildAt(1);
		assertEquals(3, texts.getChildCount());
		for (int i = 0; i < 3; i++) { // icons and connecting lines alternate
			// Each text's top must equal its icon's top plus the text row's top padding; icons sit
			// at the even indices because lines fill the odd ones.
			assertEquals(icons.getChildAt(2 * i).getTop() + texts.getPaddingTop(), texts.getChildAt(i).getTop());
		}
	}
}
