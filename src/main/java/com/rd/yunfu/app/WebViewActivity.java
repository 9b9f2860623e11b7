/*
 * Opens a fixed page in a WebView chosen by the WEB_TYPE extra, which also sets the title.
 */
package com.rd.yunfu.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.ui.ActionBar;

/**
 * 网页：WEB_TYPE 1 推荐应用，3 银行卡绑定协议，18 信贷申请，19 保险。页面与接口同一服务器
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		mActionBar.loadOptionsMenu(ActionBar.Menu.NOTICECONTENT);

		String path = null;
		// A missing extra reads as 0, and 0 or any unlisted value leaves path null, so nothing is
		// loaded and no title is set.
		switch (getIntent().getIntExtra("WEB_TYPE", 0)) {
		case 1:
			mActionBar.setTitle(R.string.recommend);
			path = "/app/extra/appPage.html";
			break;
		case 3:
			mActionBar.setTitle(R.string.license_bank_title);
			path = "/app/extra/bankProtocol.html";
			break;
		case 18:
			mActionBar.setTitle(R.string.credit_title);
			path = "/app/extra/creditApply.html";
			break;
		case 19:
			mActionBar.setTitle(R.string.insurance_title);
			path = "/app/extra/insurance.html";
			break;
		default:
			break;
		}
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		if (path != null) {
			webView.loadUrl(RequestRunable.serverUrl("https://www.lender.example" + path));
		}
	}

	@Override
	public void onMenuItemClicked(int action) {
		if (action == R.id.action_back) {
			onBackPressed();
		}
	}
}
