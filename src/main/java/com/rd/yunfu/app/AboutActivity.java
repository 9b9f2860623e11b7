/*
 * Shows an About screen with a back action in its action bar and a version line built from the
 * installed package's version name.
 */
package com.rd.yunfu.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.rd.yunfu.ui.ActionBar;

public class AboutActivity extends BaseActivity{
	
	private TextView tx_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);

		mActionBar.loadOptionsMenu(ActionBar.Menu.ABOUT);
		mActionBar.setTitle(R.string.about);
		tx_version = (TextView) findViewById(R.id.tx_version);
		tx_version.setText(getVersion());

	}

	@Override
	public void onMenuItemClicked(int action) {
		switch (action) {
		case R.id.action_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}


	/**
	 * Looks up this package through PackageManager and appends its versionName after the
	 * about_version label with a " V" prefix. If the lookup throws, only the label is returned.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return getString(R.string.about_version)+" V"+version;
		} catch (Exception e) {
			e.printStackTrace();
			return getString(R.string.about_version);
		}
	}


}
