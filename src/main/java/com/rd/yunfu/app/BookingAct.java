/*
 * Backs a booking screen: it shows the stored user's real name and phone, and on click posts a
 * booking for the product id from the launching intent. The request runs on mThreadPool and the
 * reply is handled on the UI thread by its res_code. Token trouble goes through the handler as a
 * small message chain: 22 refreshes the token, 24 saves it and retries, 25 refreshes through
 * requestRefresh, 23 asks the user to log in again, and 7 wipes the session. progressDialog is
 * shared by both requests and is dismissed on resume, on back and when each reply arrives.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.yunfu.data.AuthInfoDAO;
import com.rd.yunfu.data.TokenDAO;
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

public class BookingAct extends BaseActivity implements View.OnClickListener {

    private TextView mRealNameTv;
    private TextView mMobileTv;
    /**
     * Stays -1 when the intent has no extras, and that value is still sent as the form's id.
     */
    private int mItemID = -1; // 产品ID

    private GetDialog dia;
    private Dialog dialog;
    private CustomProgressDialog progressDialog = null;
    /**
     * Read from sp_user by sendresfresh, replaced by the server's new token when a refresh
     * succeeds, and written back to sp_user by handler case 24.
     */
    private String refresh_token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.now_booking);
        mRealNameTv = (TextView) findViewById(R.id.booking_real_name);
        mMobileTv = (TextView) findViewById(R.id.booking_mobile);

        AuthInfoDAO dao = new AuthInfoDAO();
        // Fills the DAO from the stored auth info, so both fields start with the logged-in user's
        // data rather than user input.
        dao.getDAOByString(mPreference.getAuthInfo());
        mRealNameTv.setText(dao.getRealname());
        mMobileTv.setText(dao.getPhone());

        mActionBar.loadOptionsMenu(ActionBar.Menu.INVEST_RECORD);
        mActionBar.setTitle(R.string.bar_now_booking);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // If extras exist but lack the key, Bundle.getInt gives 0 rather than keeping -1.
            mItemID = b.getInt("XINTUO_ID");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears a spinner that may still be showing, for example after coming back from LoginAct
        // before a reply arrived.
        if (progressDialog!=null&&progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onMenuItemClicked(int action) {

        switch (action) {
            case R.id.action_back: {
                if (progressDialog!=null&&progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The view is not checked, so any view given this listener starts a booking.
        requestBooking();
    }

    private void requestBooking() {
        String username = mRealNameTv.getText().toString();
        String mobile = mMobileTv.getText().toString();
        // Each failed check clears both fields, so the user must fill in name and phone again.
        if (username.isEmpty()) {
            Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_SHORT).show();
            mRealNameTv.setText("");
            mMobileTv.setText("");
        } else if (!AppTool.chekPhone(mobile)) {
            Toast.makeText(this, "手机号码不合法！！", Toast.LENGTH_SHORT).show();
            mRealNameTv.setText("");
            mMobileTv.setText("");
        } else {
            LocalFormBuilder builder = new LocalFormBuilder();
            builder.add("id", String.valueOf(mItemID));
            builder.add("apply_user_name", username);
            builder.add("apply_user_phone", mobile);
            // Without stored tokens, or when addToken returns false, no request is sent and the
            // user is only told to log in.
            Set<String> tokens = mPreference.getUserToken();
            if (tokens != null && builder.addToken(tokens)) {
                dia = new GetDialog();
                // The field is replaced on every request, and later dismiss calls reach only the
                // newest dialog.
                progressDialog = dia.getProgressDialog(this, "正在发送...");
                progressDialog.show();
                RequestRunable mRunable = new RequestRunable(this);
                mRunable.setUrl("https://www.trust-booking.example/app/trust/doTrustApply.html");
                mRunable.setRequestBody(builder.build());
                // The listener's UI work is posted through runOnUiThread, because it touches
                // dialogs, toasts and finish().
                mThreadPool.submit(mRunable, new FutureListener<String>() {
                    @Override
                    public void onFutureDone(final Future<String> future) {
                        // A failed request gives a null result, which is handled below.
                        final String result = future.get();
                        AppTool.Log(result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog!=null&&progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // A failed request gives a null result, which is left like a reply
                                // that does not parse.
                                if (result == null) {
                                    return;
                                }
                                try {
                                    Message message = Message.obtain();
                                    JSONObject rootObject = new JSONObject(result);
                                    // optInt also accepts a numeric string: {"res_code":"1"} gives
                                    // 1, while a missing key gives 0. The later getString calls
                                    // throw when the key is missing, and the catch then ends the
                                    // handling silently.
                                    if (rootObject.optInt("res_code") == 1) {
                                        Toast.makeText(BookingAct.this, "预约成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else if(rootObject.getString("res_code").equals("3")){
                                        message.what=22;
                                        handler.sendMessage(message);
                                    }else if(rootObject.getString("res_code").equals("4")){
                                        message.what=23;
                                        handler.sendMessage(message);
                                    }else if(rootObject.getString("res_code").equals("12")){

                                        // After requestRefresh calls the listener back, the whole
                                        // booking runs again from the current field values, with
                                        // fresh tokens read from mPreference.
                                        requestRefresh(mContext, new RefreshListener() {
                                            @Override
                                            public void refreshListener() {
                                                requestBooking();
                                            }
                                        });


                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }else{
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Built with the no-argument constructor when the activity is created, so its messages run on
     * the main thread, where UI calls are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
                    sendresfresh();
                    break;
                case 24:
                    // Saves the refresh token held in the field before retrying. On the 25 path
                    // this is still the value sendresfresh read from sp_user.
                    SharedPreferences tokenSp = getSharedPreferences("sp_user", MODE_PRIVATE);
                    SharedPreferences.Editor tokenEditor = tokenSp.edit();
                    tokenEditor.putString("refresh_token", refresh_token);
                    tokenEditor.commit();
                    requestBooking();
                    break;
                case 25:

                    // Used when the refresh endpoint answered 12. Once requestRefresh reports
                    // back, control goes through message 24, which saves and retries.
                    requestRefresh(mContext, new RefreshListener() {
                        @Override
                        public void refreshListener() {
                            Message msg = Message.obtain();
                            msg.what = 24;
                            handler.sendMessage(msg);
                        }
                    });
                    break;
                case 23:
                    showoutLoginDialog();
                    break;
                case 7:
                    // Ends the session. Every key in sp_user is removed, LoginAct opens with
                    // isback "0" and this screen closes.
                    Toast.makeText(BookingAct.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                    SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    Intent intent = new Intent();
                    intent.setClass(BookingAct.this, LoginAct.class);
                    intent.putExtra("isback", "0");
                    startActivity(intent);
                    finish();
                    break;

                default:
                    break;
            }
        }

        ;
    };
    /**
     * 提示框（系统，需要重新登录）
     */
    private void showoutLoginDialog() {
        // Outside taps cannot close the dialog, so the user must choose one of its two buttons.
        dialog = new Dialog(BookingAct.this, R.style.dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_islogin );

        Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
        Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
        TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);
        tx_logintx.setText(getResources().getString(R.string.out_login));
        dialog.setCanceledOnTouchOutside(false);
        confirm.setOnClickListener(new View.OnClickListener (){

            @Override
            public void onClick(View arg0) {
                // Confirm opens LoginAct but keeps the stored session and this activity.
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(BookingAct.this, LoginAct.class);
                intent.putExtra("isback", "0");
                startActivity(intent);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener (){

            @Override
            public void onClick(View arg0) {
                // Cancel logs the user out: sp_user is cleared, mPreference drops tokens and auth
                // info, the app is marked logged out and MainAct opens. This activity is not
                // finished.
                dialog.dismiss();
                SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
                mPreference.setUserToken(null);
                mPreference.setAuthInfo(null);
                mApplication.setIsLogin(false);
                Intent intent = new Intent();
                intent.setClass(BookingAct.this, MainAct.class);
                intent.putExtra("isback", "0");
                startActivity(intent);
            }
        });
        dialog.show();

    }
    /**
     * Exchanges the stored refresh token for new tokens and reports back only through handler
     * messages 24, 25 and 7. A null reply or bad JSON only dismisses the spinner.
     */
    private void sendresfresh() {
        SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
        // An absent token gives "", which is still posted.
        refresh_token = sp.getString("refresh_token", "");
        LocalFormBuilder builder = new LocalFormBuilder();
        builder.add("refresh_token", refresh_token);
        RequestBody body = builder.build();
        dia = new GetDialog();
        progressDialog = dia.getProgressDialog(BookingAct.this, "正在获取...");
        progressDialog.show();
        RequestRunable mRunable = new RequestRunable(this);
        mRunable.setUrl("https://www.trust-booking.example/app/oauth/refresh_token.html");
        mRunable.setRequestBody(body);
        mThreadPool.submit(mRunable, new FutureListener<String>() {
            @Override
            public void onFutureDone(Future<String> future) {
                final String result = future.get();
                // Runs on the listener's thread, with no runOnUiThread around it as in
                // requestBooking.
                if (progressDialog!=null&&progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Message message = Message.obtain();
                        String res_code = jsonObject.getString("res_code");
                        if (res_code.equals("1")) {

                            // The current token set is wrapped in a TokenDAO and handed in
                            // together with the reply, and the result replaces the stored tokens.
                            TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
                            mPreference.setUserToken(TokenDAO.getTokensByJson(result, dao));
                            // Kept in the field so that case 24 can persist it before retrying the
                            // booking.
                            refresh_token = jsonObject.getString("refresh_token");
                            Message msg = Message.obtain();
                            msg.what = 24;
                            // The retry goes through the handler so that it runs on the main
                            // thread.
                            handler.sendMessage(msg);
                        } else if (res_code.equals("12")) {
                            Message msg = Message.obtain();
                            msg.what = 25;
                            handler.sendMessage(msg);
                        } else {
                            // getString throws when res_msg is missing, and then no message 7 is
                            // sent.
                            String res_msg = jsonObject.getString("res_msg");
                            message.obj = res_msg;
                            message.what = 7;
                            handler.sendMessage(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
