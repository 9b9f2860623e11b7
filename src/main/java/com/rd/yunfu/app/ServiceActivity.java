/*
 * Shows customer service contacts; tapping the phone row opens the dialer with the service number
 * from string resources filled in, and the back item closes the screen.
 */
package com.rd.yunfu.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.rd.yunfu.ui.ActionBar;

/**
 * 客服中心：QQ、微信、微博、客服电话（点击拨号）
 */
public class ServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_service);
		mActionBar.loadOptionsMenu(ActionBar.Menu.CALLSERVICE);
		mActionBar.setTitle(R.string.call_center);

		findViewById(R.id.rel_tel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the number and leaves placing the call to the user, so
				// no call permission is needed.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_tel))));
			}
		});
	}

	@Override
	public void onMenuItemClicked(int action) {
		if (action == R.id.action_back) {
			onBackPressed();
		}
	}
}
