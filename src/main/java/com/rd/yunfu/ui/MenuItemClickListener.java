package com.rd.yunfu.ui;

/**
 * action bar menu item click listener
 */
public interface MenuItemClickListener {
	/**
	 * called when an action bar item is clicked
	 * @param action the clicked item's action id or view id
	 */
	public void onMenuItemClicked(int action);
}
