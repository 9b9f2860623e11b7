/*
 * Shows a tab whose rows each open another screen and whose button clears stored preferences and
 * ends the process. onCreateView inflates the layout and keeps its root in mRootView.
 * onActivityCreated, which the fragment lifecycle runs afterwards, finds each row and the exit
 * button in that root, registers this fragment as their click listener and sets up the action bar.
 * onClick then picks the action from the clicked view's id.
 */
package com.rd.yunfu.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rd.yunfu.app.AboutActivity;
import com.rd.yunfu.app.HelpActivity;
import com.rd.yunfu.app.NoticeActivity;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.ServiceActivity;
import com.rd.yunfu.app.WebViewActivity;
import com.rd.yunfu.ui.ActionBar;

public class FoundFrag extends BaseFragment implements View.OnClickListener {

	private ActionBar mActionBar;
	/**
	 * Root of the inflated layout; every findViewById call and the action bar read it, so
	 * onCreateView must set it before onActivityCreated runs.
	 */
	private RelativeLayout mRootView;
	private RelativeLayout rel_notice, rel_service, rel_about, rel_help,
			rel_app;
	private Button bt_exit;

	public FoundFrag() {
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rel_notice = ((RelativeLayout) mRootView.findViewById(R.id.rel_notice));
		rel_service = ((RelativeLayout) mRootView
				.findViewById(R.id.rel_service));
		rel_about = ((RelativeLayout) mRootView.findViewById(R.id.rel_about));
		rel_help = (RelativeLayout) mRootView.findViewById(R.id.rel_help);
		rel_notice.setOnClickListener(this);
		rel_service.setOnClickListener(this);
		rel_about.setOnClickListener(this);
		rel_help.setOnClickListener(this);
		bt_exit = (Button) mRootView.findViewById(R.id.bt_exit);
		bt_exit.setOnClickListener(this);
		rel_app = (RelativeLayout) mRootView.findViewById(R.id.rel_app);
		rel_app.setOnClickListener(this);
		initActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout's root layout parameters are not resolved against the
		// container; the fragment attaches the returned view itself.
		mRootView = (RelativeLayout) inflater.inflate(R.layout.found, null);
		return mRootView;
	}

	private void initActionBar() {
		mActionBar = new ActionBar(getActivity(), mRootView, 0);
		mActionBar.loadOptionsMenu(ActionBar.Menu.FINANCE);
		mActionBar.setTitle(R.string.main_tab_text4);
	}

	@Override
	public void onClick(View v) {
		// Each case matches a view id registered above; any other id falls through to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.rel_notice:
			Intent noticeIntent = new Intent(getActivity(), NoticeActivity.class);
			startActivity(noticeIntent);
			break;
		case R.id.rel_service:
			Intent serviceIntent = new Intent(getActivity(),
					ServiceActivity.class);
			startActivity(serviceIntent);
			break;
		case R.id.rel_help:
			Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.rel_about:
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.bt_exit:
			// commit writes the cleared preference file synchronously, so the entries are gone
			// from disk before System.exit stops the process.
			SharedPreferences sp = getActivity().getSharedPreferences(
					"gdyf_prefrence", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();
			System.exit(0);
			break;
		case R.id.rel_app:
			Intent i = new Intent();
			i.setClass(getActivity(), WebViewActivity.class);
			i.putExtra("WEB_TYPE", 1);
			getActivity().startActivity(i);
			break;
		default:
			break;
		}
	}

}
