/*
 * Shows a paged list of notices from the server, reloading from page 1 on pull-down and fetching
 * the next page on pull-up. startDataRequest posts the page number to a worker through
 * mThreadPool. Its listener dismisses the progress dialog on the UI thread, parses the JSON reply
 * into InvitationDAO rows and passes the outcome to the handler by message code. The handler
 * appends rows to noticeList and either rebinds the adapter or rebuilds the view through initView.
 * The static AppTool.islistmore flag, set to "1" by a pull-up, tells the handler that a reply is a
 * further page rather than a fresh load.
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

public class HelpRegistFrag extends BaseFragment {
	private LinearLayout mRootView;
	private PullToRefreshListView list;
	private HelpAdapter listAdapter;
	/**
	 * One-based page number sent as "page"; pull-down resets it to 1 and each pull-up adds 1.
	 */
	private int currentPage = 1;
	/**
	 * Rows held so far; pull-down swaps in a new empty list, and handler case 1 appends each page
	 * to it.
	 */
	private ArrayList<InvitationDAO> noticeList = new ArrayList<InvitationDAO>();
	private GetDialog dia;
	private CustomProgressDialog progressDialog = null;
	private String errmsg;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the cast requires frag_listview's root to be a LinearLayout.
		mRootView = (LinearLayout) inflater.inflate(R.layout.frag_listview, null);
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts with an empty list so the adapter bound by initView and the pages the handler
		// appends share the same list.
		noticeList = new ArrayList<InvitationDAO>();
		initView();
		startDataRequest();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes a progress dialog still open from a request started before the fragment was
		// paused.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Builds a new adapter over the current noticeList each time it runs; the handler calls it
	 * again after a fresh load (case 1) and after an empty reply (case 3).
	 */
	private void initView() {
		// Resetting the flag here means a later reply counts as a fresh load unless a pull-up sets
		// it again.
		AppTool.islistmore = "";
		list = (PullToRefreshListView) mRootView.findViewById(R.id.list);
		list.setMode(PullToRefreshBase.Mode.BOTH);
		listAdapter = new HelpAdapter(getActivity());
		listAdapter.setData(noticeList);
		list.setAdapter(listAdapter);
		// Stops any refresh spinner left from an earlier pull once the view is rebuilt.
		list.onRefreshComplete();
		listAdapter.notifyDataSetChanged();
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"刷新中...");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"释放刷新");
						AppTool.islistmore = "";
						// The adapter still holds the old list, so the old rows stay on screen
						// until case 1 calls initView and binds this new one.
						noticeList = new ArrayList<InvitationDAO>();
						currentPage = 1;
						startDataRequest();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy().setPullLabel("更多");
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在获取数据...");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"松开获取更多数据");
						AppTool.islistmore = "1";
						// After page 1 has loaded, for example, the first pull-up asks for page 2
						// and case 1 appends its rows after page 1's.
						currentPage++;
						startDataRequest();
					}
				});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				String noticeid = ((InvitationDAO) listAdapter.getItem(position - 1)).getId();
				Intent intent = new Intent();
				intent.setClass(getActivity(), NoticeContentActivity.class);
				intent.putExtra("id", noticeid);
				intent.putExtra("which", "regtion");
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs on the thread that created the fragment. Code 1 carries a page of rows, 2 a server
	 * message, 3 an empty reply and 4 only rebinds the list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With the flag set, the same list only needs rebinding; otherwise initView binds
				// the list that pull-down created.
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
				listAdapter.setData(noticeList);
				break;
			case 3:
				Toast.makeText(getActivity(), "请求失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				initView();
				break;
			case 4:
				listAdapter.setData(noticeList);
				break;
			}
		}

	};

	/**
	 * Shows a new progress dialog on each call. The listener hands all view work to runOnUiThread
	 * or the handler and does not touch views itself.
	 */
	private void startDataRequest() {
		String page = Integer.toString(currentPage);
		LocalFormBuilder builder = new LocalFormBuilder().add("page", page).add(
				"nid", "regtion");

		RequestBody requestBody = builder.build();
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
		progressDialog.show();

		RequestRunable mRunable = new RequestRunable(getActivity());
		mRunable.setUrl("https://www.lendapp.example/app/extra/noticeList.html");
		mRunable.setRequestBody(requestBody);
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				// This runs for every result, including null and errors, so the dialog and refresh
				// spinner never stay up. Once the fragment has left its activity there is nothing to
				// update.
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						list.onRefreshComplete();
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				});
				// A null reply sends no message; only the dialog and spinner are cleared.
				String result = future.get();
				if (result != null) {

					Message message = Message.obtain();
					// Code 3 is sent for an empty reply. Parsing then goes on, and new
					// JSONObject("") throws, so the catch below stops any second message.
					if (result.equals("") || result.equals(null)) {
						message.what = 3;
						handler.sendMessage(message);
					}

					try {
						JSONObject jsonObject = new JSONObject(result);
						// res_code "1" carries the rows in notice_list, each giving an id and a
						// title.
						if (jsonObject.getString("res_code").equals("1")) {
							JSONArray array = jsonObject
									.getJSONArray("notice_list");
							ArrayList<InvitationDAO> pagelist = new ArrayList<InvitationDAO>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject noticeObject = array
										.getJSONObject(i);
								InvitationDAO info = new InvitationDAO();
								info.setId(noticeObject.getString("id"));
								info.setTitle(noticeObject.getString("title"));
								// Both branches append. Only the page's first row goes through
								// add(i). The handler appends the page to the rows held.
								if (pagelist.size() == 0) {
									pagelist.add(i, info);
								} else {
									pagelist.add(pagelist.size(),
											info);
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
						// A malformed reply is only logged; no message is sent, so the list stays
						// as it was.
						e.printStackTrace();
					}

				}
			}
		});
	}
}
