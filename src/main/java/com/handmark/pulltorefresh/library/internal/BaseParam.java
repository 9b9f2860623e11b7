/*
 * Shared, mutable static defaults for window width and height: 720 by 1280.
 */
package com.handmark.pulltorefresh.library.internal;

public class BaseParam {

	public static int mWinwidth = 720;
	public static int mWinheight = 1280;
}
