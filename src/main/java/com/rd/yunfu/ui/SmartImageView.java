package com.rd.yunfu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示网络图片的 ImageView (图片由 ImageLoader 按 url 加载进来)
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
