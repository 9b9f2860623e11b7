/*
 * Shows the user's bound bank card, or walks the user through binding a new one: load the bank
 * list and real name, pick a bank and a province/city, enter branch, card number and phone, submit
 * a pre-bind request, type a verification code in a dialog, then confirm the binding and load the
 * bound card. The field mState picks which of four panels is visible through showLayoutByState,
 * and back navigation steps between those states. Each request runs on mThreadPool and posts its
 * JSON reply to mHandler with a request code, where res_code 1 updates the screen and 3, 4 and 12
 * start token refresh, logout or a retry. Banks, mRBankInfo, pro, city and the `which` retry
 * marker are the state these steps share.
 */
package com.rd.yunfu.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.yunfu.data.BankInfoDAO;
import com.rd.yunfu.data.RBankInfo;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.pickerview.OptionsPopupWindow;
import com.rd.yunfu.tools.AdnNameLengthFilter;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.tools.TextConvertTool;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.rd.yunfu.util.PlaceUtil;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BandBankAct extends BaseActivity implements
		View.OnClickListener {

	// with countain state of current layout.
	private State mState = State.ADD_BANK;

	// the layout states.
	public enum State {
		/**
		 * ADD_BANK is the entry panel, BANDING_BANK the card form, BANDED_BANK the bound-card view
		 * and BANKS_NAME the bank list.
		 */
		ADD_BANK, BANDING_BANK, BANDED_BANK, BANKS_NAME
	}

	private LinearLayout mAddBankLayou, mBandedCardLayout, mBandingCardLayout,
			mBankOpenLayout, mBankNameLayout;

	private TextView mRealNameTv, mBankNameTv, mBankPositonTv, mBankNumberEt;

	// Edit box.
	private EditText mMobileEt, mBankChileNameTv;

	private CheckBox check_legel;
	// banks list view.
	private ListView mBanksListView;

	// submit to bind.
	private Button mButtonSubmit;

	// the user`s bound bank name and card number.
	private TextView mBandedBankName, mBandedBankNo;

	/**
	 * Built from a successful pre-bind reply in mHandler; the verification dialog writes the code
	 * into it and requestDoBankRequest reads all its fields, so do-bind can only run after a
	 * TO_REQUEST success.
	 */
	private RBankInfo mRBankInfo;

	private Dialog dialog;

	private Context mContext;

	/**
	 * sendresfresh loads this from the "sp_user" preferences and overwrites it with the server's
	 * new value; handler case 24 writes it back to the preferences.
	 */
	private String refresh_token;

	/**
	 * Parallel to citys: citys.get(i) holds the cities of provinces.get(i), and the picker
	 * listener indexes both with the same province index.
	 */
	private List<String> provinces;
	private List<List<String>> citys;
	private TextView mLicenseTv;

	/**
	 * 各请求结果的消息类型
	 */
	private static final int ADD_REQUEST = 16, TO_REQUEST = 20,
			DO_REQUEST = 24, MY_BANK_REQUEST = 28;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banding_bank);
		// initView must run before any state panel is shown, because the show methods and
		// checkButtonSubmitEnable use the views it looks up.
		initView();
		initPositionDialog();
		mContext = this;
		// A missing bundle leaves bank_state at 0, which leads to the add-card flow.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			bank_state = b.getInt("ISBANDED_BANK");
		}
		this.mActionBar.loadOptionsMenu(ActionBar.Menu.ABOUT);
		this.mActionBar.setTitle("银行卡");
		// ISBANDED_BANK equal to 1 means a card is already bound, so the bound-card data is
		// fetched; any other value fetches the bank list for adding a card.
		if (bank_state == 1) {
			mState = State.BANDED_BANK;
			requestMyBank();
		} else {
			mState = State.ADD_BANK;
			requestBankInfo();
		}
		// The panel is shown at once; its text fills in later, when mHandler receives the reply.
		showLayoutByState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes a progress dialog still open from an earlier request, for example when returning
		// from another activity.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Shared by every request: each request replaces it with a new dialog, so the callbacks
	 * dismiss whichever dialog was created last.
	 */
	private CustomProgressDialog progressDialog = null;

	/**
	 * initiate view.
	 */
	private void initView() {
		mAddBankLayou = (LinearLayout) findViewById(R.id.add_bank_layout);
		mBandedCardLayout = (LinearLayout) findViewById(R.id.banded_bank_bank);
		mBandingCardLayout = (LinearLayout) findViewById(R.id.banding_bank_bank);
		mBankOpenLayout = (LinearLayout) findViewById(R.id.banks_name_layout);
		mBankNameLayout = (LinearLayout) findViewById(R.id.bank_name_show_layout);

		mRealNameTv = (TextView) findViewById(R.id.bank_name);
		mBankNameTv = (TextView) findViewById(R.id.bank_open);
		mBankChileNameTv = (EditText) findViewById(R.id.bank_name_sub);
		// All three inputs share tw, so every edit re-checks whether submit can be enabled.
		mBankChileNameTv.addTextChangedListener(tw);
		mBankPositonTv = (TextView) findViewById(R.id.bank_position);
		mBankNumberEt = (EditText) findViewById(R.id.bank_number);
		mBankNumberEt.addTextChangedListener(tw);
		mMobileEt = (EditText) findViewById(R.id.bank_mobile);
		mMobileEt.addTextChangedListener(tw);
		mBanksListView = (ListView) findViewById(R.id.banks);
		mButtonSubmit = (Button) findViewById(R.id.bank_submit);

		mBandedBankName = (TextView) findViewById(R.id.b_banded_bank_name);
		mBandedBankNo = (TextView) findViewById(R.id.b_banded_bank_no);
		check_legel = (CheckBox) findViewById(R.id.check_legel);
		// Starts checked, so the agreement box does not block submit until the user unticks it.
		check_legel.setChecked(true);
		check_legel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkButtonSubmitEnable();
			}
		});
		mLicenseTv = (TextView) findViewById(R.id.license_tv);
		// Only the part of the license text picked by getClickableSpan becomes a link; the
		// transparent highlight hides the tap background.
		mLicenseTv.setText(getClickableSpan(getString(R.string.license_bank)));
		mLicenseTv.setHighlightColor(getResources().getColor(
				android.R.color.transparent));
		mLicenseTv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private SpannableString getClickableSpan(String text) {
		SpannableString spanableInfo = new SpannableString(text);
		// The span runs from pos[0] up to and including pos[1], because setSpan's end is
		// exclusive; for pos {4, 9} it covers characters 4 through 9.
		int[] pos = AppTool.getBracketPositions(text);
		spanableInfo.setSpan(new TextViewPartClickable(this), pos[0],
				(pos[1] + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * Forwards a tap on the span to the given listener with the tapped view; here that is the
	 * activity, and the view is mLicenseTv, so onClick sees license_tv and opens the terms page.
	 */
	class TextViewPartClickable extends ClickableSpan implements
			View.OnClickListener {
		private final View.OnClickListener mListener;

		public TextViewPartClickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#964e91"));
			// Draws the link in a fixed purple with no underline, unlike the default link style.
			ds.setUnderlineText(false); // 去掉下划线
		}
	}

	/**
	 * Moves between panels by setting mState and redrawing, opens the region picker, opens the
	 * terms page, or sends the pre-bind request for the submit button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_bank_layout:
			mState = State.BANDING_BANK;
			showLayoutByState();
			break;
		case R.id.banks_open_layout:
			mState = State.BANKS_NAME;
			showLayoutByState();
			break;
		case R.id.position_layout:
			// The popup is shown at the bottom of the window; mBankPositonTv only provides the
			// window token.
			pwOptions.showAtLocation(mBankPositonTv, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.license_tv:
			requestLegal();
			break;
		case R.id.bank_submit:
			requestToBankRequest();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求法律条款
	 */
	private void requestLegal() {
		Intent i = new Intent();
		i.setClass(this, WebViewActivity.class);
		i.putExtra("WEB_TYPE", 3);
		startActivity(i);
	}

	/**
	 * Each show method sets one panel VISIBLE and the other three GONE, so only one panel is on
	 * screen at a time.
	 */
	private void showAddBankLayout() {
		this.mActionBar.setTitle("银行卡");
		mAddBankLayou.setVisibility(View.VISIBLE);
		mBandingCardLayout.setVisibility(View.GONE);
		mBandedCardLayout.setVisibility(View.GONE);
		mBankOpenLayout.setVisibility(View.GONE);
	}

	private void showBandedBankLayout() {
		this.mActionBar.setTitle("银行卡");
		mAddBankLayou.setVisibility(View.GONE);
		mBandedCardLayout.setVisibility(View.VISIBLE);
		mBankOpenLayout.setVisibility(View.GONE);
		mBandingCardLayout.setVisibility(View.GONE);
	}

	/**
	 * Clears phone, branch, region text and card number every time the form is shown, including on
	 * return from the bank list, so typed values are lost then; mBankNameTv keeps the chosen bank,
	 * and pro and city are not reset here.
	 */
	private void showBandingBankLayout() {
		this.mActionBar.setTitle("添加银行卡");
		mBandingCardLayout.setVisibility(View.VISIBLE);
		mMobileEt.setText("");
		mBandedBankName.setText("中国光大银行");
		mBankChileNameTv.setText("");
		mBankPositonTv.setText("");
		mBankNumberEt.setText("");
		mBandedCardLayout.setVisibility(View.GONE);
		mAddBankLayou.setVisibility(View.GONE);
		mBankOpenLayout.setVisibility(View.GONE);
	}

	// the custom bank list.
	private List<BankInfoDAO> Banks = new ArrayList<BankInfoDAO>();

	/**
	 * Uses the view-holder pattern: a row view is inflated once, its TextView is kept in a
	 * BankHolder tag, and recycled rows only get new text.
	 */
	public class CustomArrayAdapter extends ArrayAdapter<String> {
		private LayoutInflater mInflater;

		public CustomArrayAdapter(Context context, String[] values) {
			super(context, R.layout.item_only_text, values);
			mInflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			BankHolder holder;
			if (convertView == null) {
				holder = new BankHolder();
				convertView = mInflater.inflate(R.layout.item_only_text,
						parent, false);
				holder.mTextView = (TextView) convertView
						.findViewById(R.id.text_view);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_what);
				convertView.setTag(holder);
			} else {
				holder = (BankHolder) convertView.getTag();
			}
			holder.mTextView.setText(getItem(position));
			return convertView;
		}
	}

	private String city = "";
	private String pro = "";
	/**
	 * Set when a bank is picked; when true, checkButtonSubmitEnable also requires the branch name.
	 */
	private boolean isNeedBankChilder;
	private OptionsPopupWindow pwOptions;

	private void showBankNameLayout() {
		mBankOpenLayout.setVisibility(View.VISIBLE);
		mBandingCardLayout.setVisibility(View.GONE);
		mAddBankLayou.setVisibility(View.GONE);
		mBandedCardLayout.setVisibility(View.GONE);
		// Row i shows the getBankCondition form of Banks.get(i)'s name, so a click position
		// indexes Banks directly.
		String[] mCustomData = new String[Banks.size()];
		for (int i = 0; i < Banks.size(); i++) {
			mCustomData[i] = TextConvertTool.getBankCondition(Banks
					.get(i).getName());
		}
		CustomArrayAdapter adapter = new CustomArrayAdapter(this, mCustomData);
		mBanksListView.setAdapter(adapter);
		mBanksListView.setOnItemClickListener(onItemListener);
	}

	/**
	 * The checks are separate, but mState holds one value, so exactly one show method runs.
	 */
	private void showLayoutByState() {
		if (mState == State.ADD_BANK) {
			showAddBankLayout();
		}
		if (mState == State.BANDED_BANK) {
			showBandedBankLayout();
		}
		if (mState == State.BANDING_BANK) {
			showBandingBankLayout();
		}
		if (mState == State.BANKS_NAME) {
			showBankNameLayout();
		}

	}

	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stores the raw bank name rather than the displayed string, since
			// requestToBankRequest matches this text against Banks to find the bank id.
			mBankNameTv.setText(Banks.get(position).getName());
			isNeedBankChilder = TextConvertTool.isNeedBankChilder(Banks.get(position).getName());
			checkButtonSubmitEnable();
			mState = State.BANDING_BANK;
			showLayoutByState();
		}
	};

	/**
	 * Read from the launch extras in onCreate; 1 selects the bound-card flow.
	 */
	private int bank_state = 0;

	/**
	 * 请求绑定的银行名称及用户实名认证信息
	 */
	private void requestBankInfo() {
		LocalFormBuilder builder = new LocalFormBuilder();
		// Every request carries the user token, and a token reply code of 3 or 12 makes mHandler
		// retry this request after a refresh.
		builder.addToken(mPreference.getUserToken());
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.lender.example/app/account/addBankList.html");
		mRunable.setRequestBody(builder.build());
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				// The callback runs off the UI thread, so dismissing the dialog is posted to the
				// UI thread; the reply goes to mHandler.
				runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				});
				// A null result only dismisses the dialog: nothing is posted, so the screen keeps
				// its old content.
				if (result != null) {
					AppTool.Log(result);
					mHandler.sendMessage(mHandler.obtainMessage(ADD_REQUEST,
							result));
				}

			}
		});
	}

	/**
	 * 提交绑定银行卡信息
	 */
	private void requestToBankRequest() {
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.addToken(mPreference.getUserToken());
		String phone = mMobileEt.getText().toString();
		String bankName = mBankNameTv.getText().toString();
		String chilebank = "";
		// The branch is trimmed, while phone and card number are sent as typed.
		if (mBankChileNameTv.getText() == null) {
			chilebank = "";
		} else {
			chilebank = mBankChileNameTv.getText().toString().trim();
		}
		String num = mBankNumberEt.getText().toString();
		// The phone is checked before anything is built or sent; an invalid number only shows a
		// toast.
		if (AppTool.chekPhone(phone)) {
			builder.add("reserved_phone", phone);
			builder.add("city", city);
			builder.add("province", pro);
			builder.add("bank_branch", chilebank);
			builder.add("bank_name", bankName);
			builder.add("bank_account_no", num);
			// bank_nos is added only for the first Banks entry whose name equals the shown bank
			// name; with no match the field is left out and bid keeps its earlier value.
			for (BankInfoDAO b: Banks) {
				if(b.getName().equals(bankName)){
					bid = String.valueOf(b.getId());
					builder.add("bank_nos", bid);
					break;
				}
			}
			dia = new GetDialog();
			progressDialog = dia.getProgressDialog(this, "正在获取...");
			progressDialog.show();
			RequestRunable mRunable = new RequestRunable(this);
			mRunable.setUrl("https://www.lender.example/app/account/toAddBank.html");
			mRunable.setRequestBody(builder.build());
			mThreadPool.submit(mRunable, new FutureListener<String>() {

				@Override
				public void onFutureDone(Future<String> future) {
					final String result = future.get();
					runOnUiThread(new Runnable() {
						public void run() {
							if (progressDialog != null) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						}
					});
					if (result != null) {
						AppTool.Log(result);
						mHandler.sendMessage(mHandler.obtainMessage(TO_REQUEST,
								result));
					}

				}
			});
		} else {
			Toast.makeText(this, "手机号码不合法！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Id of the last matched bank, set in requestToBankRequest.
	 */
	private String bid;

	/**
	 * 提交验证码，完成银行卡绑定
	 */
	private void requestDoBankRequest() {
		LocalFormBuilder builder = new LocalFormBuilder();
		builder.addToken(mPreference.getUserToken());
		// Sends the fields the pre-bind reply stored in mRBankInfo, plus the code typed in the
		// captcha dialog, to complete the binding.
		builder.add("identity_no", mRBankInfo.getIdentity_no());
		builder.add("identity_type", mRBankInfo.getIdentity_type());
		builder.add("order_no", mRBankInfo.getOrder_no());
		builder.add("request_time", mRBankInfo.getRequest_time());
		builder.add("bank_card_id", mRBankInfo.getBank_card_id());
		builder.add("verify_code", mRBankInfo.getErify_code());
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.lender.example/app/account/doAddBank.html");
		mRunable.setRequestBody(builder.build());
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				});
				if (result != null) {
					AppTool.Log(result);
					mHandler.sendMessage(mHandler.obtainMessage(DO_REQUEST,
							result));
				}

			}
		});
	}

	/**
	 * Created on the UI thread, so it parses replies there and may touch views. Each case treats
	 * res_code 1 as success; 3 records `which` and asks `handler` for a token refresh, 4 shows the
	 * logout dialog, 12 calls requestRefresh with a callback that repeats the same request. Other
	 * codes do nothing, and a reply without res_code makes getString throw, which is caught and
	 * ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/* 获取银行信息 */
			case ADD_REQUEST:
				try {
					Message message;
					JSONObject rootObject = new JSONObject((String) msg.obj);
					// optInt accepts res_code sent as the number 1 or the string "1"; the later
					// branches compare its string form.
					if (rootObject.optInt("res_code") == 1) {
						JSONArray array = rootObject.getJSONArray("bank_list");
						for (int i = 0; i < array.length(); i++) {
							// Each array element is turned back into JSON text and mapped onto
							// BankInfoDAO by Gson.
							Gson gson = new Gson();
							BankInfoDAO bank = gson.fromJson(array.getString(i),
									BankInfoDAO.class);
							Banks.add(bank);
						}
						mRealNameTv.setText(rootObject.optString("real_name"));
					} else if (rootObject.getString("res_code").equals("3")) {
						// Marks the request to repeat after the refresh: "1" bank list, "2"
						// pre-bind, "3" bound card, "4" do-bind; handler case 24 reads it.
						which = "1";
						// 在这里进行Token的刷新
						message = Message.obtain();
						message.what = 22;
						handler.sendMessage(message);

					} else if (rootObject.getString("res_code").equals("4")) {/* 未登录,重新登录 */
						message = Message.obtain();
						message.what = 23;
						handler.sendMessage(message);
					} else if (rootObject.getString("res_code").equals("12")) {/* 需要刷新token */
						requestRefresh(mContext,
								new BaseActivity.RefreshListener() {

									@Override
									public void refreshListener() {
										requestBankInfo();
									}
								});
					}
				} catch (JSONException e) {
				}
				break;
			/* 获取预绑定 */
			case TO_REQUEST:
				try {
					Message message;
					JSONObject rootObject = new JSONObject((String) msg.obj);
					if (rootObject.optInt("res_code") == 1) {
						mRBankInfo = new RBankInfo();
						// Copies the pre-bind reply into the new RBankInfo before the dialog
						// opens, since the dialog's confirm button uses mRBankInfo.
						mRBankInfo.getRBankInfoByJson(rootObject);
						showCaptchaDialog();

					} else if (rootObject.getString("res_code").equals("3")) {
						which = "2";
						// 在这里进行Token的刷新
						message = Message.obtain();
						message.what = 22;
						handler.sendMessage(message);

					} else if (rootObject.getString("res_code").equals("4")) {/* 未登录,重新登录 */
						message = Message.obtain();
						message.what = 23;
						handler.sendMessage(message);
					} else if (rootObject.getString("res_code").equals("12")) {/* 需要刷新token */
						requestRefresh(mContext,
								new BaseActivity.RefreshListener() {

									@Override
									public void refreshListener() {
										requestToBankRequest();
									}
								});
					}
				} catch (JSONException e) {
				}
				break;
			/* 绑定银行 */
			case DO_REQUEST:
				try {

					Message message;
					JSONObject rootObject = new JSONObject((String) msg.obj);
					if (rootObject.optInt("res_code") == 1) {
						Toast.makeText(BandBankAct.this, "绑定银行卡成功！",
								Toast.LENGTH_SHORT).show();
						// After a successful bind the bound-card panel is shown at once, and
						// requestMyBank fills in its bank name and number.
						mState = State.BANDED_BANK;
						showLayoutByState();
						requestMyBank();
					} else if (rootObject.getString("res_code").equals("3")) {
						which = "4";
						// 在这里进行Token的刷新
						message = Message.obtain();
						message.what = 22;
						handler.sendMessage(message);

					} else if (rootObject.getString("res_code").equals("4")) {/* 未登录,重新登录 */
						message = Message.obtain();
						message.what = 23;
						handler.sendMessage(message);
					} else if (rootObject.getString("res_code").equals("12")) {/* 需要刷新token */
						requestRefresh(mContext,
								new BaseActivity.RefreshListener() {

									@Override
									public void refreshListener() {
										requestDoBankRequest();
									}
								});
					}
				} catch (JSONException e) {
				}
				break;
			/* 已绑定的银行卡 */
			case MY_BANK_REQUEST:
				try {
					Message message;
					JSONObject rootObject = new JSONObject((String) msg.obj);
					if (rootObject.optInt("res_code") == 1) {
						mBandedBankName.setText(rootObject
								.optString("bank_name"));
						// Only bank_account_no is appended after the fixed mask, so a value of
						// "1234" shows as "**** **** **** 1234".
						mBandedBankNo.setText("**** **** **** "
								+ rootObject.optString("bank_account_no"));

					} else if (rootObject.getString("res_code").equals("3")) {
						which = "3";
						// 在这里进行Token的刷新
						message = Message.obtain();
						message.what = 22;
						handler.sendMessage(message);
					} else if (rootObject.getString("res_code").equals("4")) {/* 未登录,重新登录 */
						message = Message.obtain();
						message.what = 23;
						handler.sendMessage(message);
					} else if (rootObject.getString("res_code").equals("12")) {/* 需要刷新token */
						requestRefresh(mContext,
								new BaseActivity.RefreshListener() {

									@Override
									public void refreshListener() {
										requestMyBank();
									}
								});
					}
				} catch (JSONException e) {
				}
				break;
			}
		}
	};

	/**
	 * Empty means no retry is pending; handler case 24 resets it after starting the retry.
	 */
	private String which = "";
	private GetDialog dia;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				Toast.makeText(BandBankAct.this, "登录失效，请重新登录",
						Toast.LENGTH_SHORT).show();
				// Clearing "sp_user" drops every stored value in that file, the refresh token
				// included.
				SharedPreferences sp = getSharedPreferences("sp_user",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(BandBankAct.this, LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
				finish();
				break;
			case 22:
				sendresfresh();
				break;
			case 23:
				showoutLoginDialog();
				break;
			case 24:
				SharedPreferences tokenSp = BandBankAct.this.getSharedPreferences(
						"sp_user", MODE_PRIVATE);
				SharedPreferences.Editor tokenEditor = tokenSp.edit();
				// refresh_token was set by sendresfresh from the refresh reply before case 24 was
				// sent.
				tokenEditor.putString("refresh_token", refresh_token);
				tokenEditor.commit();
				// Only one request is retried, chosen by `which`; an empty or unknown value saves
				// the token and retries nothing.
				if (which.equals("1")) {
					requestBankInfo();
					which = "";
				} else if (which.equals("2")) {
					requestToBankRequest();
					which = "";
				} else if (which.equals("3")) {
					requestMyBank();
					which = "";
				} else if (which.equals("4")) {
					requestDoBankRequest();
					which = "";
				}
				// 在这里做重试工作
				break;
			case 25:
				// Reached when the refresh endpoint itself answers 12; after the base class
				// refresh succeeds, case 24 runs the same save-and-retry step.
				requestRefresh(mContext, new BaseActivity.RefreshListener() {

					@Override
					public void refreshListener() {
						Message refreshed = Message
								.obtain();
						refreshed.what = 24;
						handler.sendMessage(refreshed);
					}
				});
				break;
			}

		}
	};
	/**
	 * Only afterTextChanged acts, so the button state follows the final text after each edit.
	 */
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			checkButtonSubmitEnable();
		}

	};

	/**
	 * 
	 * 请求已绑定的银行卡名和银行卡号
	 * 
	 */
	private void requestMyBank() {

		LocalFormBuilder builder = new LocalFormBuilder();
		builder.addToken(mPreference.getUserToken());
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在获取数据...");
		progressDialog.show();

		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.lender.example/app/account/myBank.html");
		mRunable.setRequestBody(builder.build());
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				});
				if (result != null) {
					AppTool.Log(result);
					mHandler.sendMessage(mHandler.obtainMessage(MY_BANK_REQUEST,
							result));
				}

			}
		});

	}

	/**
	 * When the checkbox or the text changes, check whether the submit button
	 * can be enabled.
	 */
	private void checkButtonSubmitEnable() {
		// Submit needs a region, card number, phone and the agreement box; the branch is required
		// only when isNeedBankChilder is true. For example, with all four filled, no branch and
		// isNeedBankChilder false, the button is enabled; the bank name is not checked here.
		if (mBankPositonTv.getText().toString().isEmpty()
				|| mBankNumberEt.getText().toString().isEmpty()
				|| mMobileEt.getText().toString().isEmpty()
				|| check_legel.isChecked() == false) {
			mButtonSubmit.setEnabled(false);
		} else if (mBankChileNameTv.getText().toString().isEmpty() && isNeedBankChilder) {
			mButtonSubmit.setEnabled(false);
		} else {
			mButtonSubmit.setEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		// From the bank list, back returns to the form, and from the form to the entry panel; from
		// the entry or bound-card panel it leaves the activity.
		switch (mState) {
		case BANDED_BANK:
			super.onBackPressed();
			break;
		case ADD_BANK:
			super.onBackPressed();
			break;
		case BANKS_NAME:
			mState = State.BANDING_BANK;
			showLayoutByState();
			break;
		case BANDING_BANK:
			mState = State.ADD_BANK;
			showLayoutByState();
			break;
		default:
			break;
		}

	}

	@Override
	public void onMenuItemClicked(int action) {
		switch (action) {
		case R.id.action_back:
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			// The action bar back button goes through onBackPressed, so both follow the same state
			// steps.
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void showCaptchaDialog() {
		dialog = new Dialog(this, R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_lock_loginpassword);
		final EditText mCaptchaEt = (EditText) dialog
				.findViewById(R.id.edit_pasword);
		mCaptchaEt.setHint(R.string.validate_code_hint);
		// AdnNameLengthFilter with 6 limits the code's length, and the number input type brings up
		// a numeric keyboard.
		InputFilter[] filter = {new AdnNameLengthFilter(6)};
		mCaptchaEt.setFilters(filter);
		mCaptchaEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		final Button confirmBtn = (Button) dialog.findViewById(R.id.confirm);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		TextView title = (TextView) dialog.findViewById(R.id.title);

		title.setText(R.string.validate_code_hint);

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The trimmed code is stored in mRBankInfo before requestDoBankRequest, which
				// reads it from there.
				dialog.dismiss();
				mRBankInfo.setErify_code(mCaptchaEt.getText().toString().trim());
				requestDoBankRequest();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		mCaptchaEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String captcha1 = mCaptchaEt.getText().toString().trim();
				Resources resource = getBaseContext().getResources();
				ColorStateList text_grey = resource.getColorStateList(R.color.text_grey);
				ColorStateList text_black_dark = resource.getColorStateList(R.color.text_black_dark);
				// Confirm turns on only when the trimmed code is longer than 5 characters, so at
				// least six digits are needed; the text color follows the enabled state.
				if(captcha1.length() > 5){
					confirmBtn.setEnabled(true);
					confirmBtn.setTextColor(text_black_dark);
				}else{
					confirmBtn.setEnabled(false);
					confirmBtn.setTextColor(text_grey);
				}
			}
		});
		dialog.show();
	}
	private void initPositionDialog() {
		// Builds the two-level province/city picker from PlaceUtil and preselects the first
		// province and its first city.
		pwOptions = new OptionsPopupWindow(this);
		provinces = Arrays.asList(PlaceUtil.getProvince());
		citys = PlaceUtil.getCitys();
		pwOptions.setPicker(provinces, citys, true);
		pwOptions.setSelectOptions(0, 0);
		pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 indexes provinces and option2 that province's city list; options3 is
				// ignored. The label joins them with no separator, so "A" and "B" show as "AB".
				pro = provinces.get(options1);
				city = citys.get(options1).get(option2);
				mBankPositonTv.setText(pro + city);
				checkButtonSubmitEnable();
			}
		});
	}

	/**
	 * Confirm opens the login screen and keeps stored data; cancel clears "sp_user", the user
	 * token, auth info and the login flag, then opens MainAct.
	 */
	private void showoutLoginDialog() {
		dialog = new Dialog(this, R.style.dialog_theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_islogin);
		Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
		Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
		TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);
		tx_logintx.setText(getResources().getString(R.string.out_login));
		dialog.setCanceledOnTouchOutside(false);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(BandBankAct.this, LoginAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				SharedPreferences sp = getSharedPreferences("sp_user",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
				Intent intent = new Intent();
				intent.setClass(BandBankAct.this, MainAct.class);
				intent.putExtra("isback", "0");
				startActivity(intent);
			}
		});
		dialog.show();

	}

	private void sendresfresh() {
		SharedPreferences preferences = this.getSharedPreferences("sp_user",
				MODE_PRIVATE);
		// An absent stored refresh token is sent as an empty string.
		refresh_token = preferences.getString("refresh_token", "");
		RequestBody body = new LocalFormBuilder().add("refresh_token",
				refresh_token).build();
		dia = new GetDialog();
		progressDialog = dia.getProgressDialog(this, "正在获取...");
		progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.lender.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {

			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message
								.obtain();
						// On res_code "1" a new token is built from the current token and the
						// reply and stored, and the new refresh token is kept for case 24 to save;
						// "12" goes to case 25; any other code goes to case 7 with res_msg
						// attached.
						if (jsonObject.getString("res_code").equals("1")) {
							TokenDAO dao = TokenDAO.getTokenDAO(mPreference
									.getUserToken());
							mPreference.setUserToken(TokenDAO.getTokensByJson(
									result, dao));
							refresh_token = jsonObject
									.getString("refresh_token");
							Message msg = Message
									.obtain();
							msg.what = 24;
							handler.sendMessage(msg);

						} else if (jsonObject.getString("res_code")
								.equals("12")) {
							Message msg = Message
									.obtain();
							msg.what = 25;
							handler.sendMessage(msg);
						} else {
							String res_msg = jsonObject.getString("res_msg");
							message.obj = res_msg;
							message.what = 7;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						// A malformed refresh reply is only printed, so no retry or logout follows
						// it.
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Holds the looked-up views of one list row so recycled rows in CustomArrayAdapter skip
	 * findViewById.
	 */
	public class BankHolder {
		public TextView mTextView;
		public LinearLayout ll;
	}
}
