/*
 * Shows one of four dialog layouts: an image source picker, an expected-income calculator, a
 * payment password form, or a confirm/cancel tip. Which one is chosen depends on the style set
 * before creation. Callers set the style and data through the setters and then show the dialog,
 * since onCreate reads those fields to pick the layout and fill its views. Clicks go through
 * onClick to the MessageListener as onCancel, or as onPositive with a type and data, and the
 * dialog then closes. One TextWatcher serves both the calculator's amount field and the payment
 * password fields.
 */
package com.rd.yunfu.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.yunfu.app.R;
import com.rd.yunfu.data.IncomeDetailDAO;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.TextConvertTool;

/**
 * 信息弹框，（图片框;计算器框;支付框;确认框）
 */
public class MessageDialog extends Dialog implements android.view.View.OnClickListener {
	public static final int SELECT_IMAGE = 1;
	public static final int CALCULATOR = 2;
	public static final int TRADING_PAY = 3;
	public static final int SHOW_TIPS = 4;
	private EditText mInvestMoney;// 投资金额计算器
	private TextView mInvestTime;// 投资期限
	private Button mPayOKBtn;// 确认购买按钮
	private TextView mProfitMoney;// 预期收益
	private TextView mContentTv, mCancleTv, mConfirmTv;// 普通弹框信息
	private EditText mBiaoPwdEt, mTradPayEt;
	private MessageListener mListener;
	private String mMessage, mCancle, mConfirm;
	private IncomeDetailDAO dao;// 标的详情
	/**
	 * Defaults to 0, which matches none of the four constants, so onCreate then sets no content
	 * view.
	 */
	private int style;
	private String mPayMoney = "0.0";// 需要支付的金额
	private boolean isPwdBiao = false;// 是否密码标
	/** 是否整体回款方式 */
	private boolean isIncomeRound = false;

	public MessageDialog(Context context) {
		this(context, R.style.dialog_theme);
	}

	public MessageDialog(Context context, int theme) {
		super(context, theme);
	}

	public MessageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker sits at the bottom of the window and spans its full width.
		if (style == SELECT_IMAGE) {
			setContentView(R.layout.select_image_dialog);
			TextView album = (TextView) findViewById(R.id.select_album);
			album.setOnClickListener(this);
			TextView camera = (TextView) findViewById(R.id.select_camera);
			camera.setOnClickListener(this);
			TextView cancle = (TextView) findViewById(R.id.cancel);
			cancle.setOnClickListener(this);
			Window w = getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			w.setGravity(Gravity.BOTTOM);
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
		}
		if (style == CALCULATOR) {
			setContentView(R.layout.calculator_dialog);
			mInvestMoney = (EditText) findViewById(R.id.amount_money);
			mInvestMoney.addTextChangedListener(tw);
			ImageView close = (ImageView) findViewById(R.id.calculator_close);
			close.setOnClickListener(this);
			mInvestTime = (TextView) findViewById(R.id.canlcuator_invest_time);
			// dao must be supplied through setTardingPayParams before the dialog is shown, because
			// its term is read here and in the text watcher.
			mInvestTime.setText(dao.getTime_limit());
			mProfitMoney = (TextView) findViewById(R.id.profit_money);
		}
		if (style == TRADING_PAY) {
			setContentView(R.layout.pay_dialog);
			ImageView close = (ImageView) findViewById(R.id.close);
			close.setOnClickListener(this);
			TextView tv = (TextView) findViewById(R.id.pay_money_tv);
			// mPayMoney is shown as given, so the default reads ￥0.0.
			tv.setText("￥" + mPayMoney);
			// The second password field is only looked up and shown for password-protected items;
			// otherwise mBiaoPwdEt stays null.
			if (isPwdBiao) {
				mBiaoPwdEt = (EditText) findViewById(R.id.pwd_biao_trading);
				mBiaoPwdEt.addTextChangedListener(tw);
				mBiaoPwdEt.setVisibility(View.VISIBLE);
			}
			Button cancle = (Button) findViewById(R.id.bt_cancle);
			cancle.setOnClickListener(this);
			mPayOKBtn = (Button) findViewById(R.id.bt_sure);
			mPayOKBtn.setOnClickListener(this);
			mTradPayEt = (EditText) findViewById(R.id.pay_pwd_trading);
			mTradPayEt.addTextChangedListener(tw);

		}
		if (style == SHOW_TIPS){
				setContentView(R.layout.dialog_tips);
				mContentTv = (TextView) findViewById(R.id.content);
				mCancleTv = (TextView) findViewById(R.id.cancel);
				mConfirmTv = (TextView) findViewById(R.id.confirm);
				// The content text has a click listener, but its id reaches the default branch of
				// onClick, so with a listener set a tap on it only closes the dialog.
				mContentTv.setOnClickListener(this);
				mCancleTv.setOnClickListener(this);
				mConfirmTv.setOnClickListener(this);
				if (mMessage != null) {
					mContentTv.setText(mMessage);
				}
				if (mCancle != null) {
					mCancleTv.setText(mCancle);
				}
				if (mConfirm != null) {
					mConfirmTv.setText(mConfirm);
				}
		}
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setListener(MessageListener listener) {
		this.mListener = listener;
	}

	/**
	 * The text is stored for onCreate and also written straight to the view if it already exists,
	 * so this can be called before or after show; it returns this for chaining.
	 */
	public MessageDialog setPositive(String s) {
		this.mConfirm = s;
		if (mConfirmTv != null) {
			mConfirmTv.setText(s);
		}
		return this;
	}

	public MessageDialog setMessage(String msg) {
		this.mMessage = msg;
		if (mContentTv != null) {
			mContentTv.setText(msg);
		}
		return this;
	}

	public MessageDialog setNegative(String s) {
		this.mCancle = s;
		if (mCancleTv != null) {
			mCancleTv.setText(s);
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, any click just closes the dialog.
		if (mListener == null) {
			dismiss();
		} else {
			switch (v.getId()) {
			case R.id.calculator_close:
			case R.id.bt_cancle:
			// R.id.cancel is used by both the image picker and the tips layout, so both route to
			// onCancel.
			case R.id.cancel:
			case R.id.close:
				if (mListener != null) {
					mListener.onCancel();
				}
				break;
			case R.id.bt_sure:
				// The data is the payment password, or "payPassword:itemPassword" for
				// password-protected items, for example "123456:654321".
				String param = mTradPayEt.getText().toString();
				if (isPwdBiao) {
					param += (":" + mBiaoPwdEt.getText().toString());
				}
				mListener.onPositive(0, param);
				break;
			case R.id.select_album:
			case R.id.select_camera:
				// Album gives type 1 and camera gives type 2, each with no data.
				mListener.onPositive(R.id.select_album == v.getId() ? 1 : 2, null);
				break;
			case R.id.confirm:
				mListener.onPositive(0, null);
				break;

			default:
				break;
			}
			// With a listener set, every click closes the dialog after the callback, including ids
			// that match no case.
			dismiss();
		}
	}

	public interface MessageListener {
		public void onPositive(int type, Object data);

		public void onCancel();
	}

	/**
	 * 设置弹框的预期收益的数据值
	 * 
	 * @param dao
	 */
	public void setTardingPayParams(IncomeDetailDAO dao) {
		this.dao = dao;
	}

	/**
	 * 设置需要支付的金额
	 * 
	 * @param money
	 */
	public void setPayMoney(String money) {
		this.mPayMoney = money;
	}

	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (style == CALCULATOR) {
				try {
					// An empty field or a value of zero shows 0.00; text that Integer.valueOf
					// rejects, such as a number beyond int range, is caught and leaves the
					// previous result in place.
					if (s.toString().equals("") || Integer.valueOf(s.toString()) == 0) {
						mProfitMoney.setText("0.00");
					} else {
						boolean isDay = false;
						// The term text decides the unit: a term containing 天 counts as days, and
						// only its digits are kept, so "30天" becomes "30" with isDay true.
						if (dao.getTime_limit().contains("天")) {
							isDay = true;
						}
						String times = dao.getTime_limit().replaceAll("\\D", "");
						double money = AppTool.calculate(String.valueOf(dao.getApr()), times, s.toString().trim(),
								TextConvertTool.getReturnStyleInt(dao.getStyleStr()), isDay, 0, isIncomeRound);
						mProfitMoney.setText(AppTool.convertMoney(String.valueOf(money)));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// The confirm button is enabled only while each required password has at least six
			// characters, and its text colour follows the enabled state.
			if (style == TRADING_PAY) {
				if (isPwdBiao) {

					// Both fields are checked on every change, whichever one was edited; six
					// characters in the payment field but five in the item field keeps the button
					// disabled.
					if (mTradPayEt.getText().toString().length() >= 6 && mBiaoPwdEt.getText().toString().length() >= 6) {// 满足密码个数
																														// 可以确认支付
						mPayOKBtn.setEnabled(true);
						mPayOKBtn.setTextColor(getContext().getResources().getColor(R.color.text_black_dark));
					} else {
						mPayOKBtn.setEnabled(false);
						mPayOKBtn.setTextColor(getContext().getResources().getColor(R.color.text_grey));
					}
				} else {
					// In this branch only the payment field carries this watcher, so s is its
					// text.
					if (s.toString().length() >= 6) {
						mPayOKBtn.setEnabled(true);
						mPayOKBtn.setTextColor(getContext().getResources().getColor(R.color.text_black_dark));
					} else {
						mPayOKBtn.setEnabled(false);
						mPayOKBtn.setTextColor(getContext().getResources().getColor(R.color.text_grey));
					}
				}
			}
		}
	};

	/**
	 * 设置是否密码标
	 * 
	 * @param is
	 */
	public void setIsPwdBiao(boolean is) {
		this.isPwdBiao = is;
	}

	/**
	 * is income round
	 * @param is
	 */
	public void setIsIncomeRound(boolean is) {
		this.isIncomeRound = is;
	}
}
