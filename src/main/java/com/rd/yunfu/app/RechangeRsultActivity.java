/*
 * Shows the outcome of a recharge or a withdrawal: the "which" extra picks the title and text, "0"
 * meaning recharge and any other value withdrawal, and the "money" extra is inserted as given. The
 * button opens MainAct and finishes this screen.
 */
package com.rd.yunfu.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.rd.yunfu.ui.ActionBar;

/**
 * @注释 充值结果
 * 
 */
public class RechangeRsultActivity extends BaseActivity implements
		OnClickListener {
	private Button bt_submit;
	private TextView tx_reslut;
	private String which, money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rechangeresult);
		// The intent must carry extras with "which" set, since initView calls equals on it.
		which = getIntent().getExtras().getString("which");
		money = getIntent().getExtras().getString("money");
		mActionBar.loadOptionsMenu(ActionBar.Menu.RECHANGESUCCESS);
		initView();
	}

	private void initView() {
		tx_reslut = (TextView) findViewById(R.id.tx_reslut);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		if (which.equals("0")) {
			mActionBar.setTitle(R.string.rechange_result);
			// money is shown exactly as received, for example "10.5" gives the text for 10.5 yuan
			// with no formatting.
			tx_reslut.setText("成功充值" + money + "元");
		} else {
			mActionBar.setTitle(R.string.withdraw_result);
			tx_reslut.setText("成功提现" + money + "元");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			startActivity(new Intent(this, MainAct.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMenuItemClicked(int action) {
		switch (action) {
		case R.id.action_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
