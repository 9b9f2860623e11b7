/*
 * Shows the "investment" category of notices as a pull-to-refresh list that grows page by page,
 * and opens the tapped notice in NoticeContentActivity. Each request sends currentPage and the
 * category key on mThreadPool. The callback turns the JSON reply into handler message 1, carrying
 * the parsed page, or message 2, carrying the server's error text. handler merges a page into
 * noticeList and uses the static AppTool.islistmore flag, set by pull-up and cleared by pull-down
 * and initView, to choose between updating the adapter in place and rebuilding the view.
 */
package com.rd.yunfu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.HelpAdapter;
import com.rd.yunfu.app.NoticeContentActivity;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.InvitationDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpInvestmentFrag extends BaseFragment {
	private PullToRefreshListView list;
	private HelpAdapter listAdapter;
	private LinearLayout mRootView;

	/**
	 * Next page to request; pull-down resets it to 1 and pull-up increments it first, so a reload
	 * after two pull-ups asks for page 1 again.
	 */
	private int currentPage = 1;
	private GetDialog dia;
	private String errmsg;

	/**
	 * Grows by one page per successful reply; a fresh empty list is put in place on activity
	 * creation and on pull-down.
	 */
	private ArrayList<InvitationDAO> noticeList = new ArrayList<InvitationDAO>();

	private CustomProgressDialog progressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (LinearLayout) inflater.inflate(R.layout.frag_listview,
				null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		noticeList = new ArrayList<InvitationDAO>();
		initView();
		startDataRequest();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dismisses a progress dialog left open by a request that had not finished when the
		// fragment went to the background.
		if (progressDialog != null && progressDialog.isShowing()) {

			progressDialog.dismiss();

		}
	}

	/**
	 * Recreates the adapter over noticeList and resets the shared append flag. It runs after
	 * every full load and after each error.
	 */
	private void initView() {

		AppTool.islistmore = "";
		list = (PullToRefreshListView) mRootView.findViewById(R.id.list);
		list.setMode(PullToRefreshBase.Mode.BOTH);
		listAdapter = new HelpAdapter(getActivity());
		listAdapter.setData(noticeList);
		list.setAdapter(listAdapter);
		// Ends any refresh animation still running, since this method also runs after errors and
		// full loads.
		list.onRefreshComplete();
		listAdapter.notifyDataSetChanged();
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置下拉刷新文本
				refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
				// 设置正在刷新文本
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
				// 设置释放刷新文本
				refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
				AppTool.islistmore = "";
				// The old list stays bound to the adapter until the reply is handled; because
				// islistmore is empty, handler calls initView, which binds this replacement list.
				noticeList = new ArrayList<InvitationDAO>();
				currentPage = 1;

				startDataRequest();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				refreshView.getLoadingLayoutProxy().setPullLabel("更多");
				// 设置正在刷新文本
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");
				// 设置释放刷新文本
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");
				// Marks the coming reply as an extra page; handler reads "1" to call setData on
				// the existing adapter and then clears the flag.
				AppTool.islistmore = "1";
				currentPage++;
				startDataRequest();

			}

		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The list's first position is the pull-to-refresh header, hence the minus 1;
				// tapping the first notice gives position 1 and adapter index 0.
				String noticeid= ((InvitationDAO) listAdapter.getItem(position-1)).getId();
				Intent intent = new Intent();
				intent.setClass(getActivity(), NoticeContentActivity.class);
				intent.putExtra("id",noticeid);
				intent.putExtra("which","regtion");
				startActivity(intent);
			}
		});


	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so list and toast updates run
	 * there and not on the request thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The page is added before the branch, so both paths show it; only a full load
					// rebuilds the adapter through initView.
					noticeList.addAll((ArrayList<InvitationDAO>) msg.obj);
					if (AppTool.islistmore.equals("1")) {

						listAdapter.setData(noticeList);
						AppTool.islistmore = "";
					} else {
						initView();
					}
					break;
				case 2:
					errmsg = (String) msg.obj;

					Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
					initView();
					break;
				case 3:
					Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
					initView();
					break;
				case 4:
					list.onRefreshComplete();
					listAdapter.setData(noticeList);
					break;

			}
		}

	};

	/*
     * 显示网络加载动画
     */
	private void startDataRequest() {

		String page_string = Integer.toString(currentPage);
		// Page number as a string plus the fixed key nid=investment; on first load this is page=1.
		RequestBody body = new LocalFormBuilder().add("page", page_string)
				.add("nid", "investment").build();
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
		progressDialog.show();

		RequestRunable mRunable = new RequestRunable(getActivity());
		mRunable.setUrl("https://www.notice-portal.example/app/extra/noticeList.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {

				// Dialog dismissal and refresh completion run on the UI thread for every outcome,
				// including a null or malformed reply. Once the fragment has left its activity there
				// is nothing to update.
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {

							progressDialog.dismiss();

						}
						list.onRefreshComplete();
					}
				});

				String result = future.get();
				if (result != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// Taken before the code check but sent only for non-1 codes; the success
						// branch obtains its own message.
						Message message = Message.obtain();
						if (jsonObject.getString("res_code").equals("1")) {
							JSONArray array = jsonObject.getJSONArray("notice_list");
							ArrayList<InvitationDAO> pagelist = new ArrayList<InvitationDAO>();
							for (int i = 0; i < array.length(); i++) {

								JSONObject noticeObject = array.getJSONObject(i);
								InvitationDAO info = new InvitationDAO();
								info.setId(noticeObject.getString("id"));
								info.setTitle(noticeObject.getString("title"));

								// Every branch appends in reply order: the first item goes in at
								// 0, later ones at the current size, so two items end up at
								// indexes 0 and 1.
								if (pagelist.size() == 0) {
									pagelist.add(i, info);
								} else {
									pagelist.add(pagelist.size(), info);
								}
							}
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = pagelist;
							handler.sendMessage(msg);
						} else if (jsonObject.getString("res_code").equals("5")) {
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
					}
				}
			}

		});
	}

}
