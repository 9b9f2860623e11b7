/*
 * Shows the signed-in user's account summary (total amount, available money, yesterday's earnings,
 * display name and avatar) and decides whether the recharge, withdrawal and bank-card entries may
 * open. Each resume starts a chain of three token-authenticated requests: account basics, then
 * real-name info, then bank info. Handler starts each request only after the previous one has
 * reported success, and the last reply leads to setusetext filling the views. Network callbacks
 * pass their outcome to handler as numbered messages, and handler also routes token refresh,
 * re-login and lock-screen results. The status strings loaded by the chain, plus destination and
 * which, are shared state that onClick, onclickchoice and showoutLoginDialog read to pick either a
 * dialog or the next screen.
 */
package com.rd.yunfu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.yunfu.app.AccountSafeAct;
import com.rd.yunfu.app.AuthenNameAct;
import com.rd.yunfu.app.BandBankAct;
import com.rd.yunfu.app.BookRecordActivity;
import com.rd.yunfu.app.InvestmentRecordActivity;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.MyAssetsAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.app.RechangeActivity;
import com.rd.yunfu.app.TransactionRecordsActivity;
import com.rd.yunfu.app.WithdrawActivity;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.gustruelock.LockActivity;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two buttons and the rows wired in onActivityCreated; onClick
 * dispatches on the view id.
 */
public class WorthFrag extends BaseFragment implements OnClickListener {

    private RelativeLayout mRootView;
    private TextView banknumTV;

    private Button bt_rechange, bt_withdrawal;
    /**
     * Status codes are kept as strings from the server replies. They start as "" so equals()
     * checks work before any reply arrives. bank_status becomes "1" on message 8 and "0" on
     * message 9.
     */
    private String realname_status = "", realname = "", pay_pwd_status = "", bank_status = "";
    private TextView nike;
    private ActionBar mActionBar;
    private RelativeLayout rel_deposits, rel_transaction_record, rel_bankcard;
    /**
     * One Intent field is reused by every navigation in this fragment, including the ones started
     * from dialog buttons.
     */
    private Intent i;
    /**
     * destination is set to "recharge" or "withdrawal" by the buttons and cleared by onclickchoice
     * when it starts the matching activity. username is only filled by the real-name reply.
     */
    private String destination = "", username = "";
    private Dialog dialog;
    private GetDialog dia;
    private CustomProgressDialog progressDialog = null;
    /**
     * which selects the dialog variant built by showoutLoginDialog. Every button listener set
     * there resets it to "".
     */
    private String which = "";
    private ImageView pic_head;
    /**
     * Values from the basics reply, all kept as strings. They stay null until requestInvestDetail
     * has succeeded once. refresh_token is filled by sendresfresh and persisted by message 24.
     */
    private String refresh_token, total, useMoney, yeasterday_income, avatar, earnAmount,
            investIngAmount, noUseMoney, investAmount, todayEarnAmount, errmsg;
    private TextView tx_total, tx_crash, tx_yeasterday_income;
    private LinearLayout lin_top;
    private RelativeLayout rel_order;
    /**
     * Set through sendParams. A value of 1 makes the next onHiddenChanged(false) redraw the
     * avatar, and that call resets it to 0.
     */
    private int appHasUploadFaceImage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the layout's root to be a RelativeLayout. The view is kept so
        // onActivityCreated and later callbacks can look up children.
        mRootView = (RelativeLayout) inflater.inflate(R.layout.worth, null);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, which relies on onCreateView having stored mRootView. Every
        // clickable view wired below routes to this fragment's onClick.
        lin_top = (LinearLayout) mRootView.findViewById(R.id.lin_top);
        banknumTV = (TextView) mRootView.findViewById(R.id.banknumTV);
        nike = (TextView) mRootView.findViewById(R.id.nike);
        rel_order = (RelativeLayout) mRootView.findViewById(R.id.rel_order);
        rel_order.setOnClickListener(this);
        lin_top.setOnClickListener(this);
        tx_total = (TextView) mRootView.findViewById(R.id.tx_total);
        tx_crash = (TextView) mRootView.findViewById(R.id.tx_crash);
        tx_yeasterday_income = (TextView) mRootView.findViewById(R.id.tx_yeasterday_income);

        rel_deposits = (RelativeLayout) mRootView.findViewById(R.id.rel_deposits);
        rel_transaction_record = (RelativeLayout) mRootView.findViewById(R.id.rel_transaction_record);
        rel_bankcard = (RelativeLayout) mRootView.findViewById(R.id.rel_bankcard);
        bt_rechange = (Button) mRootView.findViewById(R.id.bt_rechange);
        bt_withdrawal = (Button) mRootView.findViewById(R.id.bt_withdrawal);
        pic_head = (ImageView) mRootView.findViewById(R.id.pic_head);

        bt_rechange.setOnClickListener(this);
        bt_withdrawal.setOnClickListener(this);

        rel_deposits.setOnClickListener(this);
        rel_transaction_record.setOnClickListener(this);
        rel_bankcard.setOnClickListener(this);

        initActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // requestInvestDetail replaces the progressDialog reference with a new dialog, so any
        // dialog still showing is dismissed first, while it can still be reached.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Reloading on every resume is what picks up changes made in screens started for result,
        // because onActivityResult does nothing.
        requestInvestDetail();
    }

    private void initActionBar() {
        mActionBar = new ActionBar(getActivity(), mRootView, 0);
        mActionBar.loadOptionsMenu(ActionBar.Menu.FINANCE);
        mActionBar.setTitle(R.string.main_tab_text3);
    }

    /**
     * Third step of the chain, started by message 2. The reply is checked only for res_code. Code
     * 1 means a card is bound (message 8), and a null result or code 5 means none (message 9).
     * Both of these paths end in setusetext.
     */
    private void requestbankInfo() {
        LocalFormBuilder builder = new LocalFormBuilder();
        Set<String> tokens = mPreference.getUserToken();
        // Without stored tokens, or when addToken returns false, no request is sent and only a
        // login prompt toast is shown.
        if (tokens != null && builder.addToken(tokens)) {
            RequestRunable mRunable = new RequestRunable(getActivity());
            mRunable.setUrl("https://www.app-server.example/app/account/myBank.html");
            mRunable.setRequestBody(builder.build());
            mThreadPool.submit(mRunable, new FutureListener<String>() {
                @Override
                public void onFutureDone(Future<String> future) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String result = future.get();
                    Message message = Message.obtain();
                    if (result == null) {
                        // 无数据
                        message.what = 9;
                        handler.sendMessage(message);
                    } else {
                        AppTool.Log(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Code 3 becomes message 22 (token refresh) and code 4 becomes message
                            // 23 (logged-out dialog). Code 0 shows res_msg through message 7, code
                            // 12 refreshes and then reruns this method, and any other code goes to
                            // message 3, which opens the lock or login screen.
                            if (jsonObject.getString("res_code").equals("1")) {

                                message.what = 8;
                                handler.sendMessage(message);

                            } else if (jsonObject.getString("res_code").equals("5")) {
                                // 无数据
                                message.what = 9;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("3")) {

                                message.what = 22;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("4")) {

                                message.what = 23;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("0")) {
                                String res_msg = jsonObject.getString("res_msg");
                                message.obj = res_msg;
                                message.what = 7;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("12")) {
                                // On a successful refresh the listener reruns the whole bank
                                // request. The message obtained above is left unsent on this path.
                                requestRefresh(getActivity(), new RefreshListener() {
                                    @Override
                                    public void refreshListener() {
                                        requestbankInfo();
                                    }
                                });
                            } else {
                                message.what = 3;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gate for recharge and withdrawal, checked in this order: real-name status, then bank card,
     * then pay password. The first unmet one opens its dialog. realname_status "" (not loaded yet)
     * counts as not verified. An empty bank_status does not block; only "0" does. When every check
     * passes, destination is cleared before the activity starts, so the next launch needs another
     * button press.
     */
    private void onclickchoice() {
        if (realname_status.equals("") || realname_status.equals("0")) {
            which = "norealname";
            showoutLoginDialog();
        } else if (realname_status.equals("2")) {
            which = "realname1";
            showoutLoginDialog();
        } else if (realname_status.equals("-1")) {
            which = "norealname1";
            showoutLoginDialog();
        } else if (bank_status.equals("0")) {
            which = "nobandcard";
            showoutLoginDialog();
        } else if (pay_pwd_status.equals("") || pay_pwd_status.equals("0")) {
            which = "nopaypassword";
            showoutLoginDialog();
        } else if (destination.equals("recharge")) {
            destination = "";
            i = new Intent();
            i.setClass(getActivity(), RechangeActivity.class);
            startActivityForResult(i, 0);
        } else if (destination.equals("withdrawal")) {
            destination = "";
            i = new Intent();
            i.setClass(getActivity(), WithdrawActivity.class);
            startActivityForResult(i, 0);
        }
    }

    /**
     * Second step of the chain, started by message 1. On code 1 it stores four fields that
     * onclickchoice, onClick and setusetext read, then sends message 2 to fetch bank info. A null
     * result sends message 9 here as well, which sets bank_status to "0" and runs setusetext
     * without the bank request having run.
     */
    private void requestrealname() {
        LocalFormBuilder builder = new LocalFormBuilder();
        Set<String> tokens = mPreference.getUserToken();
        if (tokens != null && builder.addToken(tokens)) {
            RequestRunable mRunable = new RequestRunable(getActivity());
            mRunable.setUrl("https://www.app-server.example/app/account/realInfo.html");
            mRunable.setRequestBody(builder.build());
            mThreadPool.submit(mRunable, new FutureListener<String>() {
                @Override
                public void onFutureDone(Future<String> future) {
                    // The progress dialog is dismissed through runOnUiThread. The result itself
                    // goes on to handler as a message.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    String result = future.get();
                    Message message = Message.obtain();
                    if (result == null) {
                        // 无数据
                        message.what = 9;
                        handler.sendMessage(message);
                    } else {
                        AppTool.Log(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getString("res_code").equals("1")) {
                                // getString throws if a key is missing. Fields assigned before the
                                // missing key keep their new values, and the catch below sends no
                                // message.
                                realname = jsonObject.getString("realname");
                                realname_status = jsonObject.getString("realname_status");
                                pay_pwd_status = jsonObject.getString("pay_pwd_status");
                                username = jsonObject.getString("username");
                                message.what = 2;
                                handler.sendMessage(message);

                            } else if (jsonObject.getString("res_code").equals("5")) {
                                // 无数据
                                message.what = 9;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("3")) {

                                message.what = 22;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("4")) {

                                message.what = 23;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("0")) {
                                String res_msg = jsonObject.getString("res_msg");
                                message.obj = res_msg;
                                message.what = 7;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("12")) {
                                requestRefresh(getActivity(), new RefreshListener() {
                                    @Override
                                    public void refreshListener() {
                                        requestrealname();
                                    }
                                });
                            } else {
                                message.what = 3;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First step of the chain, run on every resume and again after a token refresh through message
     * 24. It shows a progress dialog, then on code 1 copies the amounts and the avatar path into
     * fields and sends message 1. A null result returns without any message, so the views keep
     * their old values. Here code 5 shows res_msg through message 7, unlike the two later steps,
     * where code 5 means no data.
     */
    private void requestInvestDetail() {
        LocalFormBuilder builder = new LocalFormBuilder();
        Set<String> tokens = mPreference.getUserToken();
        if (tokens != null && builder.addToken(tokens)) {
            // A new GetDialog and progress dialog are created on each call, and progressDialog now
            // points at this one.
            dia = new GetDialog();
            progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
            progressDialog.show();
            RequestRunable mRunable = new RequestRunable(getActivity());
            mRunable.setUrl("https://www.app-server.example/app/account/basic.html");
            mRunable.setRequestBody(builder.build());
            mThreadPool.submit(mRunable, new FutureListener<String>() {
                @Override
                public void onFutureDone(Future<String> future) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    String result = future.get();
                    if (result == null) {
                        return; // 无数据
                    } else {
                        AppTool.Log(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The message is obtained inside the try block. On code 12 it is never
                            // sent, because the retry goes through requestRefresh instead.
                            Message message = Message.obtain();
                            if (jsonObject.getString("res_code").equals("1")) {
                                earnAmount = jsonObject.getString("earnAmount");
                                investIngAmount = jsonObject.getString("investIngAmount");
                                total = jsonObject.getString("total");
                                useMoney = jsonObject.getString("useMoney");
                                // The reply key is yesterdayEarnAmount, stored in
                                // yeasterday_income. That field name is also the extra key later
                                // passed to MyAssetsAct.
                                yeasterday_income = jsonObject.getString("yesterdayEarnAmount");
                                avatar = jsonObject.getString("avatar");
                                investAmount = jsonObject.getString("investAmount");
                                noUseMoney = jsonObject.getString("noUseMoney");
                                todayEarnAmount = jsonObject.getString("todayEarnAmount");

                                message.what = 1;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("5")) {
                                String res_msg = jsonObject.getString("res_msg");
                                message.obj = res_msg;
                                message.what = 7;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("3")) {
                                message.what = 22;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("4")) {
                                message.what = 23;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("0")) {
                                String res_msg = jsonObject.getString("res_msg");
                                message.obj = res_msg;
                                message.what = 7;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("12")) {
                                // token过期，需要刷新
                                requestRefresh(getActivity(), new RefreshListener() {
                                    @Override
                                    public void refreshListener() {
                                        requestInvestDetail();
                                    }
                                });
                            } else {
                                message.what = 3;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Message codes: 1 and 2 advance the chain, 8 and 9 end it by setting bank_status and calling
     * setusetext, and 7 shows a server message. Code 3 opens the lock or login screen, 4 wipes
     * stored user data and opens login, 22, 24 and 25 drive the token refresh, and 23 shows the
     * logged-out dialog. The no-argument Handler binds to the looper of the thread that creates
     * the fragment, which must be the main thread because the cases touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    requestrealname();
                    break;
                case 2:
                    requestbankInfo();
                    break;
                case 3:
                    // When AppTool.islock is "yes", the lock screen opens with isback "1".
                    // Otherwise login opens with isback "0".
                    if (AppTool.islock.equals("yes")) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LockActivity.class);
                        intent.putExtra("isback", "1");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginAct.class);
                        intent.putExtra("isback", "0");
                        startActivity(intent);
                    }
                    break;
                case 4://重新登录
                    Toast.makeText(getActivity(), "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                    // 首先销毁久token数据
                    SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginAct.class);
                    intent.putExtra("isback", "0");
                    startActivity(intent);
                    break;
                case 5:
                    // 请求失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // 无相关数据
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "无相关数据", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // msg.obj must be a String. A message starting with the checked prefix is
                    // dropped silently, and any other message is shown as a toast.
                    errmsg = (String) msg.obj;
                    if (!errmsg.startsWith("系统异常")) {
                        Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 8:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // bank_status is set before setusetext runs. The bank number text is hidden
                    // only on this path; message 9 leaves its visibility unchanged.
                    bank_status = "1";
                    banknumTV.setVisibility(View.GONE);
                    setusetext();
                    break;
                case 9:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    bank_status = "0";
                    setusetext();
                    break;
                case 22:
                    // A code 3 reply from any of the three requests leads to the refresh-token
                    // request.
                    sendresfresh();
                    break;
                case 23:
                    which = "outlogin";
                    showoutLoginDialog();
                    break;
                case 24:
                    // Persists the refresh_token field, then restarts the chain from
                    // requestInvestDetail. After message 25, the field still holds the value
                    // sendresfresh read from sp_user, so that value is written back.
                    SharedPreferences tokenSp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor tokenEditor = tokenSp.edit();
                    tokenEditor.putString("refresh_token", refresh_token);
                    tokenEditor.commit();
                    requestInvestDetail();
                    break;
                case 25:
                    // requestRefresh comes from the base class. Only its callback is defined here,
                    // and that callback just sends message 24.
                    requestRefresh(getActivity(), new RefreshListener() {
                        @Override
                        public void refreshListener() {
                            Message msg = Message.obtain();
                            msg.what = 24;
                            handler.sendMessage(msg);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Runs only from messages 8 and 9, which are reached only after the basics reply returned code
     * 1. By then total, useMoney, yeasterday_income and avatar have been filled in the same chain.
     * The display name is the real name only when realname_status is exactly "1"; otherwise
     * username goes through AppTool.replacephone.
     */
    private void setusetext() {
        // 累计参与
        tx_total.setText(AppTool.convertMoney(total));
        // 可用收益
        tx_crash.setText(AppTool.convertMoney(useMoney));
        // 昨日收益
        tx_yeasterday_income.setText(AppTool.convertMoney(yeasterday_income));
        /*若用户进行了实名认证，则使用姓名，若无，则使用手机号码*/
        if (realname_status.equals("1")) {
            nike.setText(realname);
        } else {
            nike.setText(AppTool.replacephone(username));
        }
        // 头像
        AppTool.avatar = avatar;
        if(!avatar.startsWith("htt")){
            avatar = "https://www.app-server.example" + avatar;
            AppTool.avatar = avatar;
        }
        // The image is loaded from AppTool.avatar, which now holds the full address, using the
        // display options from the base class.
        mImageLoader.displayImage(AppTool.avatar, pic_head, getDisplayImageOptions());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_rechange:
                // destination records which button was pressed, so onclickchoice can start the
                // matching screen once every check passes. It stays set when a dialog opens
                // instead, until a later press overwrites it.
                destination = "recharge";
                onclickchoice();
                break;
            case R.id.bt_withdrawal:
                destination = "withdrawal";
                onclickchoice();
                break;
            case R.id.lin_top:
                // Passes the cached amount strings rather than fetching them again. Each extra is
                // null until requestInvestDetail has succeeded once.
                i = new Intent();
                i.setClass(getActivity(), MyAssetsAct.class);
                i.putExtra("total", total);
                i.putExtra("useMoney", useMoney);
                i.putExtra("noUseMoney", noUseMoney);
                i.putExtra("todayEarnAmount", todayEarnAmount);
                i.putExtra("earnAmount", earnAmount);
                i.putExtra("investIngAmount", investIngAmount);
                i.putExtra("investAmount", investAmount);
                i.putExtra("yeasterday_income", yeasterday_income);
                startActivityForResult(i, 0);
                break;
            case R.id.rel_deposits://累计参与
                i = new Intent();
                i.setClass(getActivity(), InvestmentRecordActivity.class);
                startActivityForResult(i, 0);
                break;
            case R.id.rel_transaction_record://交易记录
                i = new Intent();
                i.setClass(getActivity(), TransactionRecordsActivity.class);
                startActivityForResult(i, 0);
                break;
            case R.id.rel_bankcard://银行卡
                // Same real-name checks as onclickchoice, but bank card and pay password are not
                // required to open the card screen.
                if (realname_status.equals("") || realname_status.equals("0")) {
                    which = "norealname";
                    showoutLoginDialog();
                } else if (realname_status.equals("2")) {
                    which = "realname1";
                    showoutLoginDialog();
                } else if (realname_status.equals("-1")) {
                    which = "norealname1";
                    showoutLoginDialog();
                } else {
                    i = new Intent();
                    i.setClass(getActivity(), BandBankAct.class);
                    // bank_status is "1" after message 8 and "0" after message 9. While it is still
                    // empty (no bank reply yet, or one with another code) the add-card flow opens,
                    // as it does when the extra is missing.
                    i.putExtra("ISBANDED_BANK", bank_status.equals("1") ? 1 : 0);
                    startActivityForResult(i, 0);
                }
                break;
            case R.id.rel_order://我的预约
                i = new Intent();
                i.setClass(getActivity(), BookRecordActivity.class);
                startActivityForResult(i, 0);
                break;
        }
    }

    /**
     * Left empty, so screens started for result return here without effect. Fresh data comes from
     * requestInvestDetail in onResume instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Function:登录提示框
     */
    private void showDialog() {
        // Builds a login prompt. Confirm opens LoginAct and cancel returns to MainAct, both with
        // isback "0", and touching outside does not close it.
        dialog = new Dialog(getActivity(), R.style.dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_islogin);
        Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
        Button cancle = (Button) dialog.findViewById(R.id.bt_cancle);
        dialog.setCanceledOnTouchOutside(false);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginAct.class);
                intent.putExtra("isback", "0");
                startActivity(intent);
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), MainAct.class);
                intent.putExtra("isback", "0");
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Builds a new dialog on each call, using the shared login layout, and picks its message text
     * and button actions from which. Each branch resets which when a button is tapped, so an old
     * value cannot select the next dialog.
     */
    private void showoutLoginDialog() {
        dialog = new Dialog(getActivity(), R.style.dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_islogin);
        Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
        Button cancle = (Button) dialog.findViewById(R.id.bt_cancle);
        // Touching outside does not close the dialog, so it can only be left through one of the
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);
        if (which.equals("outlogin")) {
            tx_logintx.setText(getResources().getString(R.string.out_login));
            confirm.setText(getResources().getString(R.string.login));
            // The logged-out dialog relabels confirm as a login button, which opens LoginAct with
            // isback "0".
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginAct.class);
                    intent.putExtra("isback", "0");
                    startActivity(intent);
                    which = "";
                }
            });
            // Cancel signs out locally: it clears sp_user, the stored user token and auth info,
            // marks the application logged out, and returns to MainAct.
            cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    // 首先销毁久token数据
                    SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    mPreference.setUserToken(null);
                    mPreference.setAuthInfo(null);
                    mApplication.setIsLogin(false);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MainAct.class);
                    intent.putExtra("isback", "0");
                    startActivity(intent);
                    which = "";
                }
            });
        } else if (which.equals("nobandcard")) {
            tx_logintx.setText(getResources().getString(R.string.no_bandcard));
            confirm.setText(getResources().getString(R.string.go_bandcard));
            // Opens the card screen without the ISBANDED_BANK extra that the bank-card row passes.
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    which = "";
                    i = new Intent();
                    i.setClass(getActivity(), BandBankAct.class);
                    startActivityForResult(i, 0);
                }
            });
            cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    which = "";
                }
            });
        } else if (which.equals("norealname")) {
            tx_logintx.setText(getResources().getString(R.string.no_realname));
            confirm.setText(getResources().getString(R.string.go_realname));
            // Status "" or "0" leads to AuthenNameAct for real-name verification.
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    which = "";
                    i = new Intent();
                    i.setClass(getActivity(), AuthenNameAct.class);
                    startActivityForResult(i, 0);
                }
            });
            cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    which = "";
                }
            });
        } else if (which.equals("norealname1")) {
            tx_logintx.setText(getResources().getString(R.string.no_realnamepass));
            confirm.setText(getResources().getString(R.string.go_realname));
            // Status "-1" shows a different message and sends the user to AccountSafeAct rather
            // than AuthenNameAct.
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    which = "";
                    i = new Intent();
                    i.setClass(getActivity(), AccountSafeAct.class);
                    startActivityForResult(i, 0);
                }
            });
            cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    which = "";
                }
            });
        } else if (which.equals("realname1")) {
            tx_logintx.setText(getResources().getString(R.string.in_realnamepass));
            confirm.setText(getResources().getString(R.string.confirm));
            // Status "2" has no follow-up screen from here; both buttons only dismiss the dialog.
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    which = "";
                }
            });
            cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    which = "";
                }
            });
        } else if (which.equals("nopaypassword")) {
            tx_logintx.setText(getResources().getString(R.string.no_paypwd));
            confirm.setText(getResources().getString(R.string.go_paypwd));
            // A missing pay password also leads to AccountSafeAct.
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    which = "";
                    i = new Intent();
                    i.setClass(getActivity(), AccountSafeAct.class);
                    startActivityForResult(i, 0);
                }
            });
            cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    which = "";
                }
            });
        }
        dialog.show();
    }

    /**
     * Function: 刷新token
     */
    private void sendresfresh() {
        // Reached from message 22. It reads the refresh token from sp_user ("" if absent) and
        // posts only that value, without the user token set. Code 1 saves the new token set and
        // refresh_token, then message 24 persists it and reloads. Code 12 goes to message 25, and
        // any other code goes to message 4, which wipes sp_user and opens login.
        SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
        refresh_token = sp.getString("refresh_token", "");
        LocalFormBuilder builder = new LocalFormBuilder();
        RequestBody body = builder.add("refresh_token", refresh_token).build();
        dia = new GetDialog();
        progressDialog = dia.getProgressDialog(getActivity(), "正在获取...");
        progressDialog.show();
        RequestRunable mRunable = new RequestRunable(getActivity());
        mRunable.setUrl("https://www.app-server.example/app/oauth/refresh_token.html");
        mRunable.setRequestBody(body);
        mThreadPool.submit(mRunable, new FutureListener<String>() {
            @Override
            public void onFutureDone(Future<String> future) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });

                String result = future.get();
                if (result == null) {
                    return; // 无数据
                } else {
                    AppTool.Log(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Message message = Message.obtain();
                        if (jsonObject.getString("res_code").equals("1")) {
                            // The new token set is built by TokenDAO from the reply together with
                            // the current stored tokens, then saved back to mPreference.
                            TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
                            mPreference.setUserToken(TokenDAO.getTokensByJson(result, dao));
                            // Only the field is updated here. Message 24 writes it to sp_user on
                            // the handler's thread.
                            refresh_token = jsonObject.getString("refresh_token");
                            Message msg = Message.obtain();
                            msg.what = 24;
                            handler.sendMessage(msg);
                        } else if (jsonObject.getString("res_code").equals("12")) {
                            Message msg = Message.obtain();
                            msg.what = 25;
                            handler.sendMessage(msg);
                        } else {
                            String res_msg = jsonObject.getString("res_msg");
                            message.obj = res_msg;
                            message.what = 4;
                            handler.sendMessage(message);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Called when the fragment is shown or hidden within its activity. When it is shown again
     * after sendParams passed 1, the flag is reset and the avatar is redrawn from the cached
     * avatar field; no request is made here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && appHasUploadFaceImage == 1) {
            appHasUploadFaceImage = 0;
            // 头像
            AppTool.avatar = avatar;
            // Same prefix rule as setusetext. An avatar that already went through setusetext
            // starts with "htt" and is left as it is.
            if(!avatar.startsWith("htt")){
                avatar = "https://www.app-server.example" + avatar;
                AppTool.avatar = avatar;
            }
            mImageLoader.displayImage(AppTool.avatar, pic_head, getDisplayImageOptions());
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * params must be an Integer for the cast to unbox. Any value other than 1 makes the next
     * onHiddenChanged skip the redraw.
     */
    @Override
    public void sendParams(Object params) {
        appHasUploadFaceImage = (int) params;
    }
}
