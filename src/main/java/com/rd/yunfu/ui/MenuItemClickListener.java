package com.rd.yunfu.ui;

/**
 * popwindow list item click listener
 */
public interface MenuItemClickListener {
	/**
	 * when popwindow list item be clicked interface
	 * @param position list item position
	 */
	public void onMenuItemClicked(int position);
}
