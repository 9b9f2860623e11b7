/*
 * Shows the company notices as a paged list with pull-down reload and pull-up paging. Each request
 * shows a progress dialog, posts the page number on mThreadPool, and parses the JSON reply on the
 * callback thread into a Message for the handler. The handler appends the page to noticeList, then
 * either rebinds everything through initView or, when the shared AppTool.islistmore flag is "1",
 * refreshes the existing adapter. currentPage, noticeList and that static flag are the state
 * shared between the listeners, the callback and the handler. Tapping a row opens
 * NoticeContentActivity for that notice.
 */
package com.rd.yunfu.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.InvitationAdapter;
import com.rd.yunfu.data.InvitationDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司公告列表
 * 
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView invitation_list;
	private InvitationAdapter listAdapter;
	/**
	 * One-based page number: incremented by pull-up and reset to 1 by pull-down.
	 */
	private int currentPage = 1;//当前页面
	/**
	 * Accumulates every loaded page; the handler appends to it and pull-down replaces it.
	 */
	private ArrayList<InvitationDAO> noticeList = new ArrayList<InvitationDAO>();
	/**
	 * Replaced on every request, so only the most recent dialog is tracked for dismissal.
	 */
	private CustomProgressDialog progressDialog = null;
	private GetDialog dia;
	private String id;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.act_notice);
		mActionBar.loadOptionsMenu(ActionBar.Menu.NOTICE);
		mActionBar.setTitle(R.string.notice);
		initView();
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

	/**
	 * 控件初始化
	 */
	private void initView() {
		// Clearing the flag means the next successful page is applied through initView rather than
		// appended in place. initView runs again from the handler, so each such call rebuilds the
		// adapter and listeners.
		AppTool.islistmore = "";
		// 对listview 初始化
		invitation_list = (PullToRefreshListView) findViewById(R.id.invitation_list);
		// BOTH enables pull-down for refresh and pull-up for the next page.
		invitation_list.setMode(PullToRefreshBase.Mode.BOTH);
		listAdapter = new InvitationAdapter(NoticeActivity.this);
		listAdapter.setData(noticeList);
		invitation_list.setAdapter(listAdapter);
		invitation_list.onRefreshComplete();
		listAdapter.notifyDataSetChanged();
		// 下拉刷新和加载更多
		invitation_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"刷新中...");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"释放刷新");
						AppTool.islistmore = "";
						// A fresh list and page 1 make the next response start the list over
						// instead of appending.
						noticeList = new ArrayList<InvitationDAO>();
						currentPage = 1;
						startDataRequest();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载更多
						refreshView.getLoadingLayoutProxy().setPullLabel("更多");
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在获取数据...");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"松开获取更多数据");
						// "1" tells the handler that this response is a further page to append to
						// the current adapter.
						AppTool.islistmore = "1";
						currentPage++;
						startDataRequest();
					}
				});
		// 为公告列表绑定监听器
		invitation_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 跳转到公告详情的界面
						String noticeid = ((InvitationDAO) listAdapter.getItem(position - 1)).getId();
						Intent intent = new Intent();
						intent.setClass(NoticeActivity.this,
								NoticeContentActivity.class);
						// The detail screen reads "id" to fetch the notice and "which" to choose
						// its title layout.
						intent.putExtra("id", noticeid);
						intent.putExtra("which", "notice");
						startActivity(intent);

					}
				});
	}

	/**
	 * 向服务区器发送请求
	 */
	private void startDataRequest() {
		String page = Integer.toString(currentPage);
		// The form carries the current page and the notice category key.
		RequestBody body = new LocalFormBuilder().add("page", page).add("nid", "notice")
				.build();
		// 加载数据之前，先显示等待框
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在获取...");
		progressDialog.show();

		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.finance-app.example/app/extra/noticeList.html");
		mRunable.setRequestBody(body);
		// 提交任务并添加回调监听
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				// Runs on the UI thread whatever the outcome, so the dialog and refresh indicator
				// clear even when the result is null or unparsable.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 刷新结束，隐藏弹出框
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// 公告列表刷新结束
						invitation_list.onRefreshComplete();
					} 
				});
				// Parsing runs on the callback thread. The page's rows reach noticeList only
				// through the handler, which appends them on the UI thread.
				String result = future.get();
				// With no result nothing is sent to the handler, so the list stays as it was.
				if (result == null) {
					return;
				}
				AppTool.Log(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					Message message = Message.obtain();
					// res_code "1" is success; "5" and every other code show res_msg through
					// message 2.
					if (jsonObject.getString("res_code").equals("1")) {
						JSONArray array = jsonObject.getJSONArray("notice_list");
						ArrayList<InvitationDAO> pagelist = new ArrayList<InvitationDAO>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject noticeObject = array.getJSONObject(i);
							InvitationDAO info = new InvitationDAO();
							info.setAddtime(noticeObject.getString("add_time"));
							info.setId(noticeObject.getString("id"));
							info.setTitle(noticeObject.getString("title"));
							//把解析的数据添加到对象里，对象添加到集合里
							if (pagelist.size() == 0) {
								pagelist.add(i, info);
							}else{
								pagelist.add(pagelist.size(), info);
								
							}
							
						}
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = pagelist;
						handler.sendMessage(msg);
					}

					else if (jsonObject.getString("res_code").equals("5")) {
						String res_msg = jsonObject.getString("res_msg");
						message.obj = res_msg;
						message.what = 2;
						handler.sendMessage(message);
					} else {
						String res_msg = jsonObject.getString("res_msg");
						message.obj = res_msg;
						message.what = 2;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON or a missing key lands here and only shows a generic failure
					// toast.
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
            		noticeList.addAll((ArrayList<InvitationDAO>) msg.obj);
            		// Pull-up responses finish the refresh and hand the grown list to the adapter.
            		// Other responses rebuild the view through initView, which also clears the
            		// flag.
            		if (AppTool.islistmore.equals("1")) {
						invitation_list.onRefreshComplete();
						listAdapter.setData(noticeList);
						AppTool.islistmore="";
					}else{
						initView();
					}
					break;
                case 2:
                	String errmsg = (String) msg.obj;
    				Toast.makeText(
    						NoticeActivity.this,
    						errmsg, Toast.LENGTH_SHORT)
    						.show();
    				// After an error message the list view is rebuilt with whatever noticeList
    				// holds.
    				initView();
                    break;
				case 3:
					Toast.makeText(
							NoticeActivity.this,
							"请求失败，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					break;
				case 4:
					Toast.makeText(
							NoticeActivity.this,
							"已无更多数据", Toast.LENGTH_SHORT)
							.show();
					initView();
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
