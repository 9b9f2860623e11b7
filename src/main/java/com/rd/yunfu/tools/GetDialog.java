/*
 * Lazily builds one progress dialog per instance and reuses it, resetting its message and making
 * it non-cancelable on every request; show displays that same dialog only when asked to refresh.
 */
package com.rd.yunfu.tools;

import android.app.Activity;

import com.rd.yunfu.ui.CustomProgressDialog;

public class GetDialog
{
	private CustomProgressDialog progressDialog = null;
	public CustomProgressDialog getProgressDialog(Activity activity,String message)
	{
		if (this.progressDialog == null) {
			this.progressDialog = CustomProgressDialog.createDialog(activity);
		}
		this.progressDialog.setMessage(message);
		this.progressDialog.setCancelable(false);
		return this.progressDialog;
	}
	
	/**
	 * Call getProgressDialog first, because progressDialog stays null until then.
	 */
	public void show(boolean isRefresh){
		if (isRefresh){
			progressDialog.show();
		}
	}

}
