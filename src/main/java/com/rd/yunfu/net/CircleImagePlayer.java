/*
 * Display step for the image loader that gives the view a round copy of each loaded bitmap;
 * loadedFrom is ignored, so images from every source are rounded alike.
 */
package com.rd.yunfu.net;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.rd.yunfu.util.BitmapUtils;

/**
 * ImageLoader 的显示器：把图片裁成圆形再显示（头像用）。
 */
public class CircleImagePlayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// 原图可能还在内存缓存里，不能改它，圆图是新画的一张
		imageAware.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
	}
}
