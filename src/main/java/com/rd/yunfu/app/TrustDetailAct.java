/*
 * Adapts the shared investment detail screen to a trust product by overriding its hooks. It shows
 * and labels extra header rows, hides the invest record area, and gives the tabs trust titles and
 * two detail fragments. It also supplies the detail address and the DAO type. initDatas fills the
 * header from the parsed TrustDetailDAO and hands data to both fragments. The product fragment
 * gets its data either from initDatas or from a task posted after it attaches, whichever finds its
 * view created.
 */
package com.rd.yunfu.app;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rd.yunfu.data.FinanceDetailDAO;
import com.rd.yunfu.data.TrustDetailDAO;
import com.rd.yunfu.fragment.BaseFragment;
import com.rd.yunfu.fragment.ProductDetailFrag;
import com.rd.yunfu.fragment.ProjectDetailFrag;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.TextConvertTool;
import com.rd.yunfu.ui.ActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 信托详情，底部为“立即预约”（action_booking，由 InvestDetailAct 打开 BookingAct）
 */
public class TrustDetailAct extends InvestDetailAct {

	private ProductDetailFrag mProductDetailFrag;
	private ProjectDetailFrag mProjectDetailFrag;
	private Product mProduct;

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.detail_4_layout).setVisibility(View.VISIBLE);
		mTag_key_3Tv.setVisibility(View.VISIBLE);
		mTagValue_3_Tv.setVisibility(View.VISIBLE);
		mTag_key_3Tv.setText("融资方");
		mTag_key_4Tv.setText("预计收益");
		// 信托没有投资记录
		mInvestLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		mActionBar.loadOptionsMenu(ActionBar.Menu.XT_DETAIL);
		mActionBar.setTitle(R.string.trust_detail);
	}

	@Override
	protected List<String> getItemTitles() {
		return Arrays.asList(getResources().getStringArray(R.array.trust_detail_titles));
	}

	/**
	 * 产品详情（信托产品类型）在第一页，项目详情（content）在第二页
	 */
	@Override
	protected List<BaseFragment> getFragments() {
		List<BaseFragment> mTabContents = new ArrayList<BaseFragment>();
		mProductDetailFrag = new ProductDetailFrag();
		mProjectDetailFrag = new ProjectDetailFrag();
		mTabContents.add(mProductDetailFrag);
		mTabContents.add(mProjectDetailFrag);
		return mTabContents;
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// The cast relies on mDetail being a TrustDetailDAO, the type getFinanceDetail returns.
		TrustDetailDAO dao = (TrustDetailDAO) mDetail;
		String moneyUnit = getResources().getString(R.string.money_unit);
		mAccountTv.setText(AppTool.converMoneyAndUnit(dao.getAccount(), moneyUnit));
		mTagValue_2_Tv.setText(TextConvertTool.getFukuanStyle(dao.getStyle()));
		mTagValue_3_Tv.setText(dao.getFinancing());
		mTagValue_4_Tv.setText(AppTool.converMoneyAndUnit(dao.getReturn_account(), moneyUnit));

		// The fragments are null until getFragments has run; mProduct is kept so sendProduct can
		// deliver it later if the fragment's view does not exist yet.
		if (mProductDetailFrag != null) {
			mProduct = new Product();
			mProduct.who = dao.getFinancing();
			mProduct.what = dao.getTrust_type_content();
			mProduct.where = dao.getRepayment_source();
			sendProduct();
		}
		if (mProjectDetailFrag != null) {
			mProjectDetailFrag.sendParams(dao.getContent());
		}
	}

	/**
	 * ProductDetailFrag 的视图在 ViewPager 第一次布局时才建立，之前到达的详情留到它建好后再送
	 */
	private void sendProduct() {
		if (mProduct != null && mProductDetailFrag.getView() != null) {
			mProductDetailFrag.sendParams(mProduct);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment == mProductDetailFrag) {
			// At attach time the fragment has no view yet, so the send is posted to run after the
			// current main-thread work; if the view still does not exist then, nothing is sent
			// from here.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					sendProduct();
				}
			});
		}
	}

	@Override
	public FinanceDetailDAO getFinanceDetail() {
		return new TrustDetailDAO();
	}

	@Override
	protected String getURL() {
		return "https://www.trust-booking.example/app/trust/trustDetail.html";
	}
}
