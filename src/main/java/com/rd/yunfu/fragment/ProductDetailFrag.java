/*
 * Shows a product description from an InvestDetailAct.Product, with each of its three strings
 * rendered as HTML in its own TextView. The views are bound in onActivityCreated and filled when
 * the host later calls sendParams.
 */
package com.rd.yunfu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.yunfu.app.InvestDetailAct;
import com.rd.yunfu.app.R;

public class ProductDetailFrag extends BaseFragment {

	private TextView mWho;
	private TextView mWhat;
	private TextView mWhere;

	private LinearLayout mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (LinearLayout) inflater.inflate(R.layout.product_detail,
				null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWho = (TextView) mRootView.findViewById(R.id.who);
		// The who and where views stay hidden but still receive text in sendParams.
		mWho.setVisibility(View.GONE);
		mWhat = (TextView) mRootView.findViewById(R.id.what);
		mWhere = (TextView) mRootView.findViewById(R.id.where);
		mWhere.setVisibility(View.GONE);

	}

	@Override
	public void sendParams(Object params) {
		// Other parameter types are ignored here but still passed on to the base class. The views
		// are looked up in onActivityCreated, so sendParams must come after it.
		if (params instanceof InvestDetailAct.Product) {
			InvestDetailAct.Product product = (InvestDetailAct.Product) params;
			mWho.setText(Html.fromHtml(product.who));
			mWhat.setText(Html.fromHtml(product.what));
			mWhere.setText(Html.fromHtml(product.where));
		}
		super.sendParams(params);
	}
}
