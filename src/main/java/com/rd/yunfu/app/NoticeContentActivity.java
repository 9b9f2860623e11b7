/*
 * Loads one notice by the id passed in the intent and renders its title and HTML body. onCreate
 * starts the request, the pool callback stores the reply's content and title in fields, and
 * message 1 then runs initview on the UI thread, which reads those fields. The "which" extra
 * chooses the layout: "notice" keeps a fixed action bar title and shows the notice title in a text
 * view, while "regtion" moves the title into the action bar and hides the text view.
 */
package com.rd.yunfu.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司公告内容详情
 */
public class NoticeContentActivity extends BaseActivity implements View.OnClickListener{
	private TextView text_title;
	private TextView title;
	private WebView mwebview;
	private CustomProgressDialog progressDialog = null;
	private GetDialog dia;
	private String id , errmsg;
	private Context context;
	/**
	 * content and txtitle are written by the request callback and must be set before initview
	 * runs.
	 */
	private String which,content,txtitle;
	 @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState); 
	        setContentView(R.layout.act_noticecontent);
	        mActionBar.loadOptionsMenu(ActionBar.Menu.NOTICE);
	        Intent intent = getIntent();
	        id = intent.getStringExtra("id");
	        which = intent.getStringExtra("which");
	        context = this;
	        startDataRequest();
	 }
	 @Override
	    public void onResume() {
	    	super.onResume();
	    	//从其他页面返回到此页面时候，判断是否存在转动弹出框，如果存在，隐藏掉
	        	if (progressDialog !=null&&progressDialog.isShowing()) {
	        		progressDialog.dismiss();
	        	}
			
	    }
	// 控件初始化
	private void initview() {
		mwebview = (WebView) findViewById(R.id.webview);
		text_title = (TextView) findViewById(R.id.text_title);
		// Requires the "which" extra; values other than the two handled leave both titles
		// unchanged.
		if (which.equals("notice")) {
			mActionBar.setTitle(R.string.notice);	
			text_title.setText(txtitle);
		}else if (which.equals("regtion")) {
			mActionBar.setTitle(txtitle);
			text_title.setVisibility(View.GONE);
		}
		// 配置WebView
		WebSettings ws = mwebview.getSettings();
		// 支持JS
		ws.setJavaScriptEnabled(true);
		// 允许访问文件
		ws.setAllowFileAccess(true);
		// 设置缩放
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		// 限制图片宽度，适配屏幕
		String div = "<style>img{ max-width:80%;height:auto;}</style>";
		// The HTML is loaded with a null base URL as UTF-8 text, with the image style block
		// appended after the body.
		mwebview.loadDataWithBaseURL(null, content+div, "text/html",
				"utf-8", null);
	}
	 /**
     * 向服务器发送请求
     */
    private void startDataRequest() {
    	// The form carries the notice id from the intent and the notice category key.
    	RequestBody body = new LocalFormBuilder().add("id", id).add("nid", "notice")
				.build();
		// 加载数据之前，先显示等待框
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在获取...");
		progressDialog.show();

		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.finance-app.example/app/extra/noticeDetail.html");
		mRunable.setRequestBody(body);
		// 提交任务并添加回调监听
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				// 刷新结束，隐藏弹出框
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} 
				});
				String result = future.get();
				// A null result sends nothing, so initview never runs and the page stays empty.
				if (result == null) {
					return;
				}
				AppTool.Log(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					Message message = Message.obtain();
					if (jsonObject.getString("res_code").equals("1")) {
						// These fields are set on the callback thread; the handler message that
						// follows makes initview read them on the UI thread.
						content = jsonObject.getString("content");
						txtitle = jsonObject.getString("title");
						Message msg = Message.obtain();
						msg.what = 1;
						handler.sendMessage(msg);
					}else if (jsonObject.getString("res_code").equals("5")) {
						String res_msg = jsonObject.getString("res_msg");
						message.obj = res_msg;
						message.what = 2;
						handler.sendMessage(message);
					} else {
						// Any code other than "1" shows res_msg; the view is not built in that
						// case.
						String res_msg = jsonObject.getString("res_msg");
						message.obj = res_msg;
						message.what = 2;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key shows a generic failure toast instead of the
					// content.
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		});
    }
	 /**
     * 定义一个异步处理器处理上面操作的信息业务
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	// Builds the page only after a successful reply has filled content and
                	// txtitle.
                	initview();
					break;
                case 2:
                	errmsg = (String) msg.obj;
    				Toast.makeText(
    						NoticeContentActivity.this,
    						errmsg, Toast.LENGTH_SHORT)
    						.show();
                	break;
                case 3:
                	Toast.makeText(
    						NoticeContentActivity.this,
    						"请求失败，请稍后再试", Toast.LENGTH_SHORT)
    						.show();
                	break;
                case 4:
                	Toast.makeText(
    						NoticeContentActivity.this,
    						"无数据", Toast.LENGTH_SHORT)
    						.show();
                	initview();
                	break;
            }
        };
    };

	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onMenuItemClicked(int action) {
		switch (action) {
		case R.id.action_back:
			// The dialog is closed before leaving so it does not outlive the screen.
			if (progressDialog !=null&&progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
