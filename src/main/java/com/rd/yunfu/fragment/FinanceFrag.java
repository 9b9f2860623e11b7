/*
 * Finance menu screen. After inflating the finance layout, it registers itself as the click
 * listener on six entries and sets up the action bar. onClick routes by view id: the three
 * investment entries open InvestAct with a Style value in "STYLE". The bespeak entry checks the
 * login state plus the real-name and phone status before opening BespeakAct, AuthenNameAct or
 * LoginAct. The credit and insurance entries open WebViewActivity with a WEB_TYPE number.
 */
package com.rd.yunfu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.yunfu.app.AuthenNameAct;
import com.rd.yunfu.app.BespeakAct;
import com.rd.yunfu.app.InvestAct;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.WebViewActivity;
import com.rd.yunfu.data.AuthInfoDAO;
import com.rd.yunfu.ui.ActionBar;

/**
 * 理财超市
 */
public class FinanceFrag extends BaseFragment implements View.OnClickListener {
    private ActionBar mActionBar;
    private RelativeLayout mRootView;

    private TextView mFirmlyIncomeTv; // 稳健收益
    private TextView mNetFinanceTv; // 网络理财
    private TextView mTrustTv; // 信托
    private TextView mBeSpeak;

    private TextView mCreaditApplyTv;
    private TextView mInsuranceTv;

    /**
     * Values sent as the "STYLE" extra to InvestAct, one for each investment entry: FIRMLY_INCOME
     * is 1, NET_FINANCE 2 and TRUST 3.
     */
    public class Style {
        public static final int FIRMLY_INCOME = 0x01;
        public static final int NET_FINANCE = 0x02;
        public static final int TRUST = 0x03;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the root of the finance layout to be a RelativeLayout;
        // onActivityCreated looks up every entry inside mRootView.
        mRootView = (RelativeLayout) inflater.inflate(R.layout.finance, null);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each entry's listener is this fragment, and onClick tells the entries apart by view id.
        mNetFinanceTv = (TextView) mRootView.findViewById(R.id.net_finance_tv);
        mNetFinanceTv.setOnClickListener(this);
        mFirmlyIncomeTv = (TextView) mRootView.findViewById(R.id.firmly_income_tv);
        mFirmlyIncomeTv.setOnClickListener(this);
        mTrustTv = (TextView) mRootView.findViewById(R.id.trust_tv);
        mTrustTv.setOnClickListener(this);
        mBeSpeak = (TextView) mRootView.findViewById(R.id.bespeak_tv); // 预约金
        mBeSpeak.setOnClickListener(this);
        mCreaditApplyTv = (TextView) mRootView.findViewById(R.id.credit_appy_tv);
        mCreaditApplyTv.setOnClickListener(this);
        mInsuranceTv = (TextView) mRootView.findViewById(R.id.insurance_tv);
        mInsuranceTv.setOnClickListener(this);
        initActionBar();
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        // The action bar is built on mRootView, so this must run after onCreateView has inflated
        // the layout.
        mActionBar = new ActionBar(getActivity(), mRootView, 0);
        mActionBar.loadOptionsMenu(ActionBar.Menu.FINANCE);
        mActionBar.setTitle(R.string.main_tab_text2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_finance_tv: // 网络理财
                Intent netIntent = new Intent();
                netIntent.putExtra("STYLE", Style.NET_FINANCE);
                netIntent.setClass(getActivity(), InvestAct.class);
                getActivity().startActivity( netIntent );
                break;
            case R.id.firmly_income_tv: // 稳健收益
                Intent fiIntent = new Intent();
                fiIntent.putExtra("STYLE", Style.FIRMLY_INCOME);
                fiIntent.setClass(getActivity(), InvestAct.class);
                getActivity().startActivity(fiIntent);
                break;
            case R.id.trust_tv: // 信托
                Intent trustIntent = new Intent();
                trustIntent.putExtra("STYLE", Style.TRUST);
                trustIntent.setClass(getActivity(), InvestAct.class);
                getActivity().startActivity( trustIntent );
                break;
            case R.id.bespeak_tv: // 预约金
                // A logged-out user is sent to LoginAct with isback "1" and never reaches the auth
                // check.
                if (mApplication.getIsLogin()){ // 判断是否登陆
                    AuthInfoDAO infoDAO = new AuthInfoDAO();
                    java.util.Set<String> result = mPreference.getAuthInfo();
                    // Fills infoDAO from the auth info stored in preferences.
                    infoDAO.getDAOByString(result);
                    // Both statuses must equal 1. For example, realname 1 with phone 0 opens
                    // AuthenNameAct instead of BespeakAct.
                    if(infoDAO.getRealname_status() == 1 && infoDAO.getPhone_status() == 1){ // 判断是否实名认证和手机绑定
                        Intent bespeakIntent = new Intent();
                        bespeakIntent.setClass(getActivity(),BespeakAct.class);
                        getActivity().startActivity(bespeakIntent);
                    }else {
                        Intent idIntent = new Intent();
                        idIntent.setClass(getActivity(), AuthenNameAct.class);
                        getActivity().startActivity(idIntent);
                    }
                }else { // 没登录跳登录页
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginAct.class);
                    intent.putExtra("isback","1");
                    startActivity(intent);
                }
               break;
            case R.id.credit_appy_tv: // 信贷申请
            case R.id.insurance_tv: // 保险
                Intent webIntent = new Intent();
                webIntent.setClass(getActivity(), WebViewActivity.class);
                // Credit and insurance share this branch. The insurance entry sends WEB_TYPE 19,
                // and the credit entry sends 18.
                int webType = v.getId() == R.id.insurance_tv
                                ? 19 : 18;
                webIntent.putExtra("WEB_TYPE", webType);
                getActivity().startActivity(webIntent);
                break;
            // Any other view id opens InvestAct with no STYLE extra.
            default:
                Intent defaultIntent = new Intent();
                defaultIntent.setClass(getActivity(), InvestAct.class);
                getActivity().startActivity(defaultIntent);
                break;
        }
    }

    /**
     * Kept as a field so the button listeners can dismiss the dialog they belong to.
     */
    private Dialog mDialog;

    /**
     * 显示弹出框
     */
    private void showDialog() {
        // Login prompt: confirm opens LoginAct with isback "1", while cancel only closes the
        // dialog. Cancelling by touching outside is left at the Dialog default.
        mDialog = new Dialog(getActivity(), R.style.dialog_theme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_islogin);
        Button confirm = (Button) mDialog.findViewById(R.id.bt_sure);
        Button cancel = (Button) mDialog.findViewById(R.id.bt_cancle);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginAct.class);
                intent.putExtra("isback","1");
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
}
