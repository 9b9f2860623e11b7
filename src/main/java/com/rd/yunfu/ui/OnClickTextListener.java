package com.rd.yunfu.ui;

/**
 * 文本点击监听接口 
 */
public interface OnClickTextListener {
	/**
	 * 当点击文本的时候
	 * 
	 * @param url
	 */
	public void onClick(String url);
}
