/*
 * Renders a project's HTML detail text in a TextViewForHtml added at run time to the
 * product_detail container, and opens tapped links in an external viewer. The text may arrive
 * before or after the view exists; mDetail holds it so whichever step comes second loads it.
 */
package com.rd.yunfu.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rd.yunfu.app.R;
import com.rd.yunfu.ui.OnClickTextListener;
import com.rd.yunfu.ui.TextViewForHtml;

public class ProjectDetailFrag extends BaseFragment {

	private ViewGroup mRootView;
	private TextViewForHtml mTextView;
	private String mDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.project_detail, null);
		return mRootView;
	}

	/**
	 * A link tapped in the text is opened with an ACTION_VIEW intent for its URL.
	 */
	public OnClickTextListener listener = new OnClickTextListener() {

		public void onClick(String url) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LinearLayout container = (LinearLayout) mRootView
				.findViewById(R.id.product_detail);
		// The text view is created in code, so it exists only from this point; an earlier
		// sendParams only stores mDetail.
		mTextView = new TextViewForHtml(getActivity());
		mTextView.setTextColor(getResources().getColor(R.color.font_color_1));
		mTextView.setOnClickTextListner(listener);
		container.addView(mTextView);
		if (mDetail != null) {
			mTextView.loadContent(mDetail);
		}
	}

	@Override
	public void sendParams(Object params) {
		// Null or non-String parameters are ignored, and nothing is passed on to the base class.
		if (params != null && params instanceof String) {
			mDetail = (String) params;
			if (mTextView != null) {
				mTextView.loadContent(mDetail);
			}
		}
	}

}
