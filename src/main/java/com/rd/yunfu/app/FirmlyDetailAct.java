/*
 * Shows the detail screen for one fixed-term product on top of InvestDetailAct, adding an
 * increment-amount row and an investment-limit row to the base layout. getFragments builds three
 * tabs and keeps references to them. initDatas later fills the header, sets the bottom action bar
 * from the product state, and pushes picture and content data into those kept fragments. initDatas
 * reads mDetail as an IncomeDetailDAO, the type getFinanceDetail returns.
 */
package com.rd.yunfu.app;

import android.os.Bundle;
import android.view.View;

import com.rd.yunfu.data.FinanceDetailDAO;
import com.rd.yunfu.data.IncomeDetailDAO;
import com.rd.yunfu.fragment.BaseFragment;
import com.rd.yunfu.fragment.ProjectDetailFrag;
import com.rd.yunfu.fragment.ProjectInfoFrag;
import com.rd.yunfu.fragment.RepayFrag;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.ui.ActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirmlyDetailAct extends InvestDetailAct {

	private ProjectInfoFrag mProjectInfoFrag;
	private ProjectDetailFrag mProjectDetailFrag;
	private RepayFrag mRepayFrag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	protected void initView() {
		super.initView();
		// Makes the fourth detail row visible and labels rows 3 and 4. Their values are written in
		// initDatas from base_money and most_account.
		findViewById(R.id.detail_4_layout).setVisibility(View.VISIBLE);
				
		mTag_key_4Tv.setText("投资限额");
		
		mTag_key_3Tv.setVisibility(View.VISIBLE);
		mTagValue_3_Tv.setVisibility(View.VISIBLE);
		mTag_key_3Tv.setText("递增金额");
	}

	/*
	 * 初始化标题栏
	 */
	@Override
	protected void initActionBar() {
		super.initActionBar();
		mActionBar.loadOptionsMenu(ActionBar.Menu.INCOME_DETAIL);
		mActionBar.setTitle(R.string.income_detail);
	}
	
	@Override
	protected List<String> getItemTitles() {
		return Arrays.asList(getResources().getStringArray(R.array.income_detail_titles));//固定TAB
	}
	
	@Override
	protected List<BaseFragment> getFragments() {
		List<BaseFragment> mTabContents = new ArrayList<BaseFragment>();
		mProjectInfoFrag =  new ProjectInfoFrag();
		mProjectInfoFrag.setShowPicListener(this);
		mProjectDetailFrag = new ProjectDetailFrag();
		mRepayFrag = new RepayFrag();
		Bundle args = new Bundle();
		// RepayFrag is the only tab given the item id, which it receives under the key "ID" in its
		// arguments.
		args.putInt("ID", itemId);
		mRepayFrag.setArguments(args);
		mTabContents.add(mProjectDetailFrag);
		mTabContents.add(mProjectInfoFrag);
		mTabContents.add(mRepayFrag);
		return mTabContents;
	}
	@Override
	protected void initDatas() {
		super.initDatas();
		// Only state 1 can enable the bottom button. With raise_end_time at or below 0 it is
		// disabled as expired, with count_down_time above 0 it shows the countdown, and otherwise
		// it is enabled as invest-now. States 7, 5, 3, 4 and 0 each disable it with their own
		// label, and any other state leaves the bar as it was.
		if(mDetail.getState() == 1 ) {
			if(raise_end_time <= 0) {
				mActionBar.setBottomEnable(false, "已募集过期");
			} else if(count_down_time > 0) {
				//倒计时
				mActionBar.setBottomEnable(false, count_down_time);
			} else{	
				mActionBar.setBottomEnable(true, "立即投资");
			}
		} else if(mDetail.getState() == 7){
			mActionBar.setBottomEnable(false, "部分还款");
		} else if(mDetail.getState() == 5){
			mActionBar.setBottomEnable(false, "还款成功");
		}  else if(mDetail.getState() == 3){
			mActionBar.setBottomEnable(false, "满标待审");
		}else  if(mDetail.getState() == 4){
			mActionBar.setBottomEnable(false, "还款中");
		} else  if(mDetail.getState() == 0){
			mActionBar.setBottomEnable(false, "已取消");
		}
		
		String moneyUnit = getResources().getString(R.string.money_unit);
		// The cast holds because getFinanceDetail returns an IncomeDetailDAO, and it gives access
		// to the style, base money, most account and picture fields.
		final IncomeDetailDAO dao = (IncomeDetailDAO) mDetail;
		mAccountTv.setText(AppTool.converMoneyAndUnit(mDetail.getAccount(),moneyUnit));		
		mTagValue_2_Tv.setText(dao.getStyleStr());
		mTagValue_3_Tv.setText(AppTool.converMoneyAndUnit(dao.getBase_money(), moneyUnit));		
		mTagValue_4_Tv.setText(AppTool.convertMoney(String.valueOf(dao.getMost_account())) + moneyUnit);	
				
		// The fragment fields are set only once getFragments has run, so these null checks skip
		// data delivery if initDatas comes first.
		if(mProjectInfoFrag != null)
			mProjectInfoFrag.sendParams(dao.getPic());
		
		if(mProjectDetailFrag != null)
			mProjectDetailFrag.sendParams(mDetail.getContent());	
				
	}

	@Override
	public FinanceDetailDAO getFinanceDetail() {
		return new IncomeDetailDAO();
	}

	@Override
	protected int getStyle() {
		return 1;
	}
}
