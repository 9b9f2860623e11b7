/*
 * Shows the user's account figures, which the launching activity passes as string extras. Each
 * figure is formatted with `AppTool.convertMoney` into its own text view. `onCreate` reads every
 * extra before `initView` binds the views, and closing the screen reports `RESULT_CANCELED`.
 */
package com.rd.yunfu.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.TypefaceTextView;

public class MyAssetsAct extends BaseActivity implements View.OnClickListener {
    private Button bt_rechange;
    private Button bt_withdrawal;
    private TypefaceTextView tx_balance;
    private TypefaceTextView tx_canuse;
    private TypefaceTextView tx_frozen;
    private TypefaceTextView tx_todayincom;
    private TypefaceTextView tx_addupincom;
    private TypefaceTextView tx_inbidmoney;
    private TypefaceTextView tx_addupinvest;

    /**
     * Raw amount strings taken from the launching intent's extras, kept unformatted until
     * `initView` converts them.
     */
    private String total;
    private String useMoney;
    private String noUseMoney;
    private String todayEarnAmount;
    private String earnAmount;
    private String investIngAmount;
    private String investAmount;
    private String yeasterday_income;
    private String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_myassets);

        mActionBar.loadOptionsMenu(ActionBar.Menu.MYASSETS);
        mActionBar.setTitle(R.string.myassets);

        // `getExtras` must be non-null here, so the activity has to be started with an intent that
        // carries these keys; a missing key yields a null string.
        total = getIntent().getExtras().getString("total");
        useMoney = getIntent().getExtras().getString("useMoney");
        noUseMoney = getIntent().getExtras().getString("noUseMoney");
        todayEarnAmount = getIntent().getExtras().getString("todayEarnAmount");
        earnAmount = getIntent().getExtras().getString("earnAmount");
        investIngAmount = getIntent().getExtras().getString("investIngAmount");
        investAmount = getIntent().getExtras().getString("investAmount");
        yeasterday_income = getIntent().getExtras().getString("yeasterday_income");

        initView();

    }

    /**
     * Binds seven text views and fills each with its extra passed through `AppTool.convertMoney`,
     * so the text shown depends on that formatter.
     */
    private void initView() {

        tx_balance = (TypefaceTextView) findViewById(R.id.tx_balance);
        tx_canuse = (TypefaceTextView) findViewById(R.id.tx_canuse);
        tx_frozen = (TypefaceTextView) findViewById(R.id.tx_frozen);
        tx_todayincom = (TypefaceTextView) findViewById(R.id.tx_todayincom);
        tx_addupincom = (TypefaceTextView) findViewById(R.id.tx_addupincom);
        tx_inbidmoney = (TypefaceTextView) findViewById(R.id.tx_inbidmoney);
        tx_addupinvest = (TypefaceTextView) findViewById(R.id.tx_addupinvest);

        tx_balance.setText(AppTool.convertMoney(total));
        tx_canuse.setText(AppTool.convertMoney(useMoney));
        tx_frozen.setText(AppTool.convertMoney(noUseMoney));
        tx_todayincom.setText(AppTool.convertMoney(todayEarnAmount));
        tx_addupincom.setText(AppTool.convertMoney(earnAmount));
        tx_inbidmoney.setText(AppTool.convertMoney(investIngAmount));
        tx_addupinvest.setText(AppTool.convertMoney(investAmount));


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onMenuItemClicked(int action) {
        switch (action) {
            case R.id.action_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives it.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

}
