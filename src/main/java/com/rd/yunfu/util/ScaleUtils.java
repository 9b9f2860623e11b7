/*
 * Converts sizes given for a design canvas into screen pixels with one scale factor; scale
 * computes that factor lazily from the system metrics unless scaleInit has already set the design
 * size.
 */
package com.rd.yunfu.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 把按设计稿（如 480x800）给出的尺寸换算成当前屏幕的像素。
 * 没有调用 scaleInit 之前按 480x800 的设计稿和系统屏幕尺寸换算。
 */
public class ScaleUtils {
	private static int sDesignWidth = 480;
	private static int sDesignHeight = 800;
	private static float sScale = -1;

	/**
	 * @param height 设计稿高度
	 * @param width 设计稿宽度
	 * @param dpi 设计稿的屏幕密度（只作说明，换算只按宽高）
	 */
	public static void scaleInit(Context context, int height, int width, int dpi) {
		sDesignHeight = height;
		sDesignWidth = width;
		compute(context.getResources().getDisplayMetrics());
	}

	public static int scale(int value) {
		// sScale starts at -1 to mark it unset, so until scaleInit runs, the first call measures
		// against the 480x800 default.
		if (sScale < 0) {
			compute(Resources.getSystem().getDisplayMetrics());
		}
		return Math.round(value * sScale);
	}

	private static void compute(DisplayMetrics dm) {
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		// The sides are sorted, so orientation does not matter. A 720x1280 screen gives min(1.5,
		// 1.6) = 1.5, and scale(100) returns 150.
		sScale = Math.min(shortSide / (float) sDesignWidth, longSide / (float) sDesignHeight);
	}
}
