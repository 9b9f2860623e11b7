/*
 * Loan booking form. initView fills the name and phone fields from the stored auth info and builds
 * an ActionBar with the booking menu. initTypeDialog prepares a popup picker that writes the
 * chosen borrowing use into the type field. Choosing the booking menu item runs requestApply,
 * which checks that every field is filled, shows a progress dialog and posts the form with the
 * user token on the thread pool. A res_code of 1 shows a success toast and finishes the screen. A
 * vertical fling on the scroll view shows or hides the action bar.
 */
package com.rd.yunfu.app;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.internal.ScrollViewExtend;
import com.rd.yunfu.data.AuthInfoDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.pickerview.OptionsPopupWindow;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BespeakAct extends BaseActivity implements OnClickListener{
	/**
	 * This field hides BaseActivity's mContext; both are set to this activity.
	 */
	private Context mContext;
	private GetDialog dia;
	private CustomProgressDialog progressDialog = null;
	private TextView mJMobileEt;
	private EditText mJIndEt;
	private EditText mJLimitEt;
	private EditText mJMoneyEt;
	private TextView mJName;
	private TextView mJTypeEt;
	private List<String> optionItems;
	private OptionsPopupWindow pwOptions;
	private ScrollViewExtend mScrollView;
	private RelativeLayout mRootView; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base bar is skipped because initView builds its own ActionBar on mRootView with the
		// XIAO_WEI_DAI menu.
		setContentView(R.layout.xiaoweidai,false);
		mContext = this;
		initView();
		initTypeDialog();
	}
	@Override
	public void onResume() {
		super.onResume();
		// A dialog left open from an earlier request is closed when the screen comes back.
		if(progressDialog != null){
			if(progressDialog.isShowing() == true){
				progressDialog.dismiss();
			}
		}
	}

	private void initView() {
			Set<String> authInfo = mPreference.getAuthInfo();
			AuthInfoDAO dao = new AuthInfoDAO();
			// The DAO is filled from the stored auth set; its real name and phone prefill the form
			// below.
			dao.getDAOByString(authInfo);
			mJIndEt = ((EditText)findViewById(R.id.jk_ind_et));
			mJTypeEt = ((TextView)findViewById(R.id.jk_type_et));
			mJMoneyEt =((EditText)findViewById(R.id.jk_money_et));
			mJLimitEt = ((EditText)findViewById(R.id.jk_limit_et));
			mJMobileEt = ((TextView)findViewById(R.id.jk_mobie_et));
			mJName = ((TextView)findViewById(R.id.jk_name_et));
			mRootView = (RelativeLayout)findViewById(R.id.xiaoweidai_root);
			mJName.setText(dao.getRealname());
			mJMobileEt.setText(dao.getPhone());
			mScrollView = (ScrollViewExtend)findViewById(R.id.scrollview_xiaowei);
			mScrollView.setGestureDetector(new GestureDetector(this, new YScrollDetector()));
			mActionBar = new ActionBar(BespeakAct.this,mRootView);
			mActionBar.loadOptionsMenu(ActionBar.Menu.XIAO_WEI_DAI);
			mActionBar.setMenuItemClickListener(this);
			mActionBar.setTitle("现金贷");
			
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.jk_type_et:
			// Opens the borrowing-use picker at the bottom of the window, anchored on the type
			// field.
			pwOptions.showAtLocation(mJTypeEt, Gravity.BOTTOM, 0, 0);
			break;
		}
	}
	private void requestApply() {
		LocalFormBuilder builder = new LocalFormBuilder();
		String name = mJName.getText().toString();
		String mobile = mJMobileEt.getText().toString();
		String type = mJTypeEt.getText().toString();
		String descrip = mJIndEt.getText().toString();
		String limit = mJLimitEt.getText().toString();
		String money = mJMoneyEt.getText().toString();
		// If any of the six fields is empty, a toast is shown and no request is sent.
		if(name.isEmpty()||mobile.isEmpty()||type.isEmpty()||descrip.isEmpty()||limit.isEmpty()||money.isEmpty()){
			Toast.makeText(BespeakAct.this, "请填写全信息！", Toast.LENGTH_SHORT).show();
		}else{
			builder.add("name", name).
			add("phone", mobile).
			add("borrow_use", type).
			add("description", descrip).
			add("limit_time", limit).
			add("money", money).
			addToken(mPreference.getUserToken());
			dia = new GetDialog();
			progressDialog = dia.getProgressDialog(BespeakAct.this, "正在获取...");
			progressDialog.show();
			RequestRunable mRunable = new RequestRunable(BespeakAct.this);
			mRunable.setUrl("https://www.lender.example/app/extra/doBespeak.html");
			mRunable.setRequestBody(builder.build());
			mThreadPool.submit(mRunable, new FutureListener<String>() {

				@Override
				public void onFutureDone(Future<String> future) {
					final String result = future.get();
					// The dismiss is posted before the result is checked, so the dialog also
					// closes when the result is null.
					runOnUiThread(new Runnable(){
						public void run(){
							if(progressDialog != null){
								if(progressDialog.isShowing() == true){
									progressDialog.dismiss();
								}
							}
						}
					});
					
					if(result!=null){
						AppTool.Log(result);
						runOnUiThread(new Runnable(){
							public void run() {
								try {
									JSONObject rootObject = new JSONObject(result);
									int  res_code = rootObject.optInt("res_code");
									// Any other res_code is ignored with no message, and a parse
									// error is only printed.
									if(res_code ==1){
										Toast.makeText(BespeakAct.this, "预约贷款成功", Toast.LENGTH_SHORT).show();
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			});
		}
		
	}
	@Override
	public void onMenuItemClicked(int action) {
		switch(action){
			case R.id.action_back:
				if(progressDialog != null){
					if(progressDialog.isShowing() == true){
						progressDialog.dismiss();
					}
				}
				// The progress dialog is closed before leaving so it does not outlive the screen.
				onBackPressed();
				break;
			case R.id.action_booking:
				requestApply();
				break;
		}
	}
	
	private void initTypeDialog() {
		String array[] = getResources().getStringArray(R.array.borrower_type);
		// The list is built once from the borrower_type array and copied into an ArrayList; the
		// picker opens on entry 0.
		if (optionItems == null) {
			optionItems = new ArrayList<String>(Arrays.asList(array));
		}
		pwOptions = new OptionsPopupWindow(mContext);
		pwOptions.setPicker(optionItems);
		pwOptions.setSelectOptions(0);
		pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 indexes the same optionItems list that was given to the picker.
				mJTypeEt.setText(optionItems.get(options1));
			}
		});
	}
	/**
	 * Drags of more than 100 raw pixels decide the bar's state. For example, a fling from y 500 to
	 * y 650 (150 down) shows it, and from 650 to 500 hides it. Smaller moves fall through to the
	 * default onFling, whose return value is passed back.
	 */
	class YScrollDetector extends SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = true;
			if (e2.getRawY() - e1.getRawY() > 100) {
				if (mActionBar != null) {
					mActionBar.show(true, true);
				}
			} else if (e1.getRawY() - e2.getRawY() > 100) {
				if (mActionBar != null) {
					mActionBar.show(false, true);
				}
			} else {
				result = super.onFling(e1, e2, velocityX, velocityY);
			}
			return result;
		}
	}
}
