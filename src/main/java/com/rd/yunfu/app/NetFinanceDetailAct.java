/*
 * Shows the detail screen for a bid project by filling the inherited InvestDetailAct layout with
 * IncomeDetailDAO data. getFragments builds three tabs and keeps references to them, and initDatas
 * later sets the bottom action button by project state and pushes the loaded pictures and content
 * into two of those tabs.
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
import com.rd.yunfu.tools.TextConvertTool;
import com.rd.yunfu.ui.ActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 投标明细
 * 
 * @filename NetFinanceDetailAct
 */
public class NetFinanceDetailAct extends InvestDetailAct {

	private ProjectDetailFrag mProjectDetailFrag;
	private ProjectInfoFrag mProjectInfoFrag;
	private RepayFrag mRepayFrag;

	@Override
	protected void initView() {
		super.initView();
		// Makes the third key/value pair visible; initDatas fills it with the investment limit.
		mTag_key_3Tv.setVisibility(View.VISIBLE);
		mTagValue_3_Tv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		mActionBar.loadOptionsMenu(ActionBar.Menu.INCOME_DETAIL);
		mActionBar.setTitle(R.string.vote_detail);
	}

	@Override
	protected List<String> getItemTitles() {
		return Arrays.asList(getResources().getStringArray(R.array.income_detail_titles));
	}

	@Override
	protected List<BaseFragment> getFragments() {
		// Adds detail, info, then repay; reordering changes which fragment sits at each index of
		// the returned list and so which title each gets.
		List<BaseFragment> mTabContents = new ArrayList<BaseFragment>();
		// 项目资料
		mProjectInfoFrag = new ProjectInfoFrag();
		// The info tab sends picture-display requests back to this activity.
		mProjectInfoFrag.setShowPicListener(this);

		// 项目详情
		mProjectDetailFrag = new ProjectDetailFrag();

		// 还款计划
		mRepayFrag = new RepayFrag();
		// 传递参数
		Bundle b = new Bundle();
		// The repay tab receives the item id as an argument before it is attached, under the key
		// "ID".
		b.putInt("ID", itemId);
		mRepayFrag.setArguments(b);

		// 添加
		mTabContents.add(mProjectDetailFrag);
		mTabContents.add(mProjectInfoFrag);
		mTabContents.add(mRepayFrag);
		return mTabContents;
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// A state matching none of these branches leaves the bottom bar as the parent's initDatas
		// set it. In the bidding state, a positive countdown keeps the button disabled with the
		// remaining time, and zero or less enables it.
		if (mDetail.getState() == 1) {
			// 投标中
			if (count_down_time>0) {
				mActionBar.setBottomEnable(false, count_down_time);
			}else {
				mActionBar.setBottomEnable(true, "立即投资");
			}
		}else if (mDetail.getState() == 7) {
			//部分还款
			mActionBar.setBottomEnable(false,"部分还款");
		}else if (mDetail.getState() == 5) {
			//还款成功
			mActionBar.setBottomEnable(false,"还款成功");
		}else if (mDetail.getState() == 3) {
			//满标待审
			mActionBar.setBottomEnable(false,"满标待审");
		}else if (mDetail.getState() == 4) {
			//还款中
			mActionBar.setBottomEnable(false,"还款中");
		}else if (mDetail.getState() == 0) {
			//已取消
			mActionBar.setBottomEnable(false,"已取消");
		}
		// Requires mDetail to be an IncomeDetailDAO, the type getFinanceDetail returns; any other
		// type throws ClassCastException here.
		IncomeDetailDAO dao = (IncomeDetailDAO) mDetail;
		// 投资总额
		mAccountTv.setText(AppTool.converMoneyAndUnit(mDetail.getAccount(),getResources().getString(R.string.money_unit)));
		// 计息方式
		mTagValue_2_Tv.setText(TextConvertTool.getReturnMoneyStyle(dao
				.getStyle()));
		// 投资限额
		mTag_key_3Tv.setText("投资限额");
		mTagValue_3_Tv.setText(AppTool.converMoneyAndUnit(dao.getMost_account(),getResources().getString(R.string.money_unit)));

		// 投资期限
		mTagValue_4_Tv.setText(TextConvertTool.getTypeByInt(dao.getType()));
		// The fragments exist only after getFragments has run, so these guards skip the hand-off
		// when initDatas runs first.
		if (mProjectInfoFrag != null) {
			mProjectInfoFrag.sendParams(dao.getPic());
		}
		if (mProjectDetailFrag != null) {
			mProjectDetailFrag.sendParams(mDetail.getContent());
		}
	}

	@Override
	public FinanceDetailDAO getFinanceDetail() {
		// Supplies the concrete detail type that the cast in initDatas depends on.
		return new IncomeDetailDAO();
	}

	@Override
	protected int getStyle() {
		// Overrides the parent's style hook with the value 2.
		return 2;
	}
}
