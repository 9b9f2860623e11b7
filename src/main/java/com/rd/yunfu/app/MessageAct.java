/*
 * Lists the signed-in user's messages in a pull-to-refresh list that pages data from the server,
 * and lays a detail view over the list when a row is tapped. Each request is built with the stored
 * token set, run on the shared thread pool, and its JSON is parsed on the pool side. Results are
 * handed to `handler` as `what` codes, and every view change happens there. A server code of 3
 * starts a token refresh through `sendresfresh`; on success the new refresh token is saved and
 * either the read-mark request (when `which` is 88) or the list request is sent again. Code 4
 * opens a log-in dialog, and code 12 goes through the inherited `requestRefresh` and then repeats
 * the same request.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.MessageAdapter;
import com.rd.yunfu.data.MessageDAO;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.AnimFactory;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAct extends BaseActivity {

    private PullToRefreshListView mListView;
    private MessageAdapter mAdapter;
    /**
     * Holds every page loaded so far. A pull-down replaces it with a new list, and handler case 1
     * appends each successful page response to it and then hands it to the adapter.
     */
    private List<MessageDAO> mMessages = new ArrayList<MessageDAO>();
    /**
     * `refresh_token` is read from the "sp_user" preferences in `sendresfresh` and replaced with
     * the server's new value when the refresh succeeds. Handler case 24 then writes it back to
     * those preferences.
     */
    private String errmsg, refresh_token;
    /**
     * The detail layout currently shown over the list, or null when none is open. It is inflated
     * again on each tap and dropped in `onBackPressed`.
     */
    private View mDetailView;
    /**
     * Container that the detail view is added to at full size, so the detail covers the list.
     */
    private RelativeLayout mRegionView;
    /**
     * True while a detail view is showing. `onBackPressed` checks it together with `mDetailView`
     * to close the detail instead of leaving the activity.
     */
    private boolean mIsInChild = false;

    /**
     * 1-based page number sent as "page". A pull-down resets it to 1, and a pull-up increments it
     * before requesting, so the first load sends 1 and two pull-ups then send 2 and 3.
     */
    private int currentPage = 1;

    private CustomProgressDialog progressDialog = null;// 创建请求的dialog
    private Dialog dialog;

    /**
     * Id of the message opened last, which is what `requestReaded` posts. It stays -1 until a row
     * has been tapped.
     */
    private int mCurrentMessageId = -1;
    private GetDialog dia;

    /**
     * Set to 88 by `requestReaded` when the server answers code 3. Handler case 24 then repeats
     * the read-mark request instead of the list request, and resets this field to -1.
     */
    private int which = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_template);
        initView();
        mActionBar.loadOptionsMenu(ActionBar.Menu.RECORD);
        mActionBar.setTitle("我的消息");
        requestMessageList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        mAdapter = new MessageAdapter(this);
        mListView.setAdapter(mAdapter);
        // BOTH enables two gestures: pulling down reloads from page 1, and pulling up fetches the
        // next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
                        refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                                "刷新中...");
                        refreshView.getLoadingLayoutProxy().setReleaseLabel(
                                "释放刷新");
                        // Swaps in a new empty list rather than appending, so the page-1 response
                        // handled in case 1 rebuilds the list from scratch.
                        mMessages = new ArrayList<MessageDAO>();
                        currentPage = 1;
                        requestMessageList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshView.getLoadingLayoutProxy().setPullLabel("更多");
                        refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                                "正在获取数据...");
                        refreshView.getLoadingLayoutProxy().setReleaseLabel(
                                "松开获取更多数据");

                        // Advances to the next page. Case 1 appends that page to `mMessages`, so
                        // rows already shown are kept.
                        currentPage++;
                        requestMessageList();
                    }
                });
        mListView.setOnItemClickListener(itemClickListener);
        mRegionView = (RelativeLayout) findViewById(R.id.region_id);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Builds and shows the detail for the tapped row. It fills title, time and HTML content
        // from the adapter's item, records the id for `requestReaded`, adds the view over the
        // list, animates it in and retitles the action bar.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mDetailView = MessageAct.this.getLayoutInflater().inflate(
                    R.layout.messsage_detail, null);
            TextView titleView = (TextView) mDetailView
                    .findViewById(R.id.message_title);
            TextView timeView = (TextView) mDetailView
                    .findViewById(R.id.message_time);
            TextView contentView = (TextView) mDetailView
                    .findViewById(R.id.message_ontent);
            // The pull-to-refresh list puts its own header at position 0, so row n maps to
            // adapter index n - 1.
            MessageDAO dao = (MessageDAO) mAdapter.getItem(position - 1);
            timeView.setText(dao.getAddtime());
            titleView.setText(dao.getTitle());
            contentView.setText(Html.fromHtml(dao
                    .getContent()));
            mCurrentMessageId = dao.getId();
            // State 0 is treated as unread. The local state is set to 1 before the server call, so
            // the row already shows as read when `onBackPressed` rebinds the adapter, whatever the
            // server answers.
            if (dao.getState() == 0) {
                dao.setState(1);
                requestReaded();
            }
            mRegionView.addView(mDetailView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            AnimFactory.animateIn(mDetailView);
            mIsInChild = true;
            mActionBar.setTitle("消息详情");
        }
    };

    /**
     * 请求消息列表
     */
    private void requestMessageList() {
        // Posts the current page number with the user's tokens. If there is no token set, or
        // `addToken` returns false, no request is sent and a log-in prompt toast is shown instead.
        String page = Integer.toString(currentPage);
        LocalFormBuilder builder = new LocalFormBuilder();
        builder.add("page", page);
        RequestRunable mRunable = new RequestRunable(this);
        Set<String> tokens = mPreference.getUserToken();
        if (tokens != null && builder.addToken(tokens)) {
            mRunable.setUrl("https://www.lender.example/app/extra/messageList.html");
            mRunable.setRequestBody(builder.build());
            // Load data on the thread pool.
            mThreadPool.submit(mRunable, new FutureListener<String>() {

                @Override
                public void onFutureDone(Future<String> future) {
                    // The refresh indicator is stopped before the result is examined, so it also
                    // stops when the result is null or the JSON fails to parse.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            mListView.onRefreshComplete();

                        }
                    });

                    // A null result ends the callback after the spinner has stopped, with nothing
                    // shown to the user.
                    String result = future.get();
                    if (result != null) {
                        AppTool.Log(result);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            Message message = Message.obtain();
                            // Dispatches on `res_code`. Code "1" turns each `message_list` element
                            // into a `MessageDAO` through Gson and sends the page as case 1. Codes
                            // "5" and "0" show `res_msg` through case 2, "3" triggers the token
                            // refresh (case 22), "4" opens the log-in dialog (case 23), and "12"
                            // refreshes through `requestRefresh` before calling this method again.
                            // Any other code shows the generic failure toast (case 3).
                            if (jsonObject.getString("res_code").equals("1")) {
                                JSONArray array = new JSONObject(result)
                                        .getJSONArray("message_list");
                                List<MessageDAO> pagelist = new ArrayList<MessageDAO>();
                                for (int i = 0; i < array.length(); i++) {
                                    Gson gson = new Gson();
                                    MessageDAO dao = gson.fromJson(array
                                            .get(i).toString(),
                                            MessageDAO.class);
                                    pagelist.add(dao);
                                }
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = pagelist;
                                // The parsed page travels in `msg.obj`, so the shared `mMessages`
                                // list is only changed on the handler's thread.
                                handler.sendMessage(msg);
                            } else if (jsonObject.getString("res_code")
                                    .equals("5")) {
                                String res_msg = jsonObject
                                        .getString("res_msg");
                                message.obj = res_msg;
                                message.what = 2;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code")
                                    .equals("3")) {
                                message.what = 22;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code")
                                    .equals("4")) {
                                message.what = 23;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code")
                                    .equals("0")) {
                                String res_msg = jsonObject
                                        .getString("res_msg");
                                message.obj = res_msg;
                                message.what = 2;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code")
                                    .equals("12")) {
                                requestRefresh(mContext,
                                        new RefreshListener() {
                                            @Override
                                            public void refreshListener() {
                                                requestMessageList();
                                            }
                                        });
                            } else {
                                message.obj = jsonObject;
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
            // Shown when there is no token set or `addToken` returns false; no request is sent.
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread. Every toast, list update, preference write and navigation from the pool
     * callbacks runs here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Appends the page parsed on the pool thread, then passes the accumulated
                    // list to the adapter.
                    mMessages.addAll((List<MessageDAO>) msg.obj);
                    mAdapter.setData(mMessages);
                    mAdapter.notifyDataSetChanged();
                    break;

                case 2:
                    // Shows the server's own `res_msg` text as sent by codes "5" and "0".
                    errmsg = (String) msg.obj;
                    Toast.makeText(MessageAct.this, errmsg, Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 3:
                    Toast.makeText(MessageAct.this, "请求失败，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                    break;

                case 4:
                    Toast.makeText(MessageAct.this, "已无更多数据",
                            Toast.LENGTH_SHORT).show();
                    initView();
                    break;

                // Treats the session as ended: clears every "sp_user" preference, opens `LoginAct`
                // with isback "0", and finishes this activity.
                case 7:
                    Toast.makeText(MessageAct.this, "登录失效，请重新登录", Toast.LENGTH_SHORT)
                            .show();
                    SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    Intent intent = new Intent();
                    intent.setClass(MessageAct.this, LoginAct.class);
                    intent.putExtra("isback", "0");
                    startActivity(intent);
                    finish();
                    break;

                // Server code 3 from either request comes here to exchange the stored refresh
                // token for new tokens.
                case 22:
                    sendresfresh();
                    break;

                case 23:
                    showoutLoginDialog();
                    break;

                // Reached after a successful token refresh. It persists the new refresh token,
                // then repeats whichever request hit code 3, chosen by `which`.
                case 24:
                    SharedPreferences tokenSp = getSharedPreferences("sp_user", MODE_PRIVATE);
                    SharedPreferences.Editor tokenEditor = tokenSp.edit();
                    tokenEditor.putString("refresh_token", refresh_token);
                    tokenEditor.commit();

                    if (which == 88) {
                        requestReaded();
                        which = -1;
                    } else {
                        requestMessageList();
                    }
                    break;

                // The refresh endpoint itself answered code 12. The inherited `requestRefresh`
                // runs first, and its callback re-enters case 24 so that the original request is
                // sent again.
                case 25:
                    requestRefresh(mContext, new RefreshListener() {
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

    };

    /**
     * Tells the server that message `mCurrentMessageId` was read, using the same token checks and
     * result codes as `requestMessageList`. Code "1" needs no action because the tap handler has
     * already marked the row read locally.
     */
    public void requestReaded() {
        LocalFormBuilder builder = new LocalFormBuilder();
        builder.add("id", String.valueOf(mCurrentMessageId));
        RequestRunable mRunable = new RequestRunable(this);
        Set<String> tokens = mPreference.getUserToken();
        if (tokens != null && builder.addToken(tokens)) {
            mRunable.setUrl("https://www.lender.example/app/extra/readMessage.html");
            mRunable.setRequestBody(builder.build());
            // Load data on the thread pool.
            mThreadPool.submit(mRunable, new FutureListener<String>() {

                @Override
                public void onFutureDone(Future<String> future) {
                    String result = future.get();
                    if (result != null) {
                        AppTool.Log(result);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            Message message = Message.obtain();
                            if (jsonObject.getString("res_code").equals("1")) {

                            } else if (jsonObject.getString("res_code")
                                    .equals("5")) {
                                String res_msg = jsonObject
                                        .getString("res_msg");
                                message.obj = res_msg;
                                message.what = 2;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code")
                                    .equals("3")) {
                                message.what = 22;
                                // Set before the message is sent so that case 24, which runs after
                                // the refresh finishes, already sees 88 and retries this request.
                                which = 88;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code")
                                    .equals("4")) {
                                message.what = 23;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code")
                                    .equals("0")) {
                                String res_msg = jsonObject
                                        .getString("res_msg");
                                message.obj = res_msg;
                                message.what = 2;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code")
                                    .equals("12")) {
                                // After the inherited refresh completes, the read-mark request is
                                // sent again with the same `mCurrentMessageId`.
                                requestRefresh(mContext,
                                        new RefreshListener() {
                                            @Override
                                            public void refreshListener() {
                                                requestReaded();
                                            }
                                        });
                            } else {
                                message.obj = jsonObject;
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
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMenuItemClicked(int action) {
        switch (action) {
            case R.id.action_back:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsInChild && mDetailView != null) {
            mRegionView.removeView(mDetailView);
            mIsInChild = false;
            mDetailView = null;
            mActionBar.setTitle("我的消息");
            mAdapter.setData(mMessages);
            mAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Log-in dialog for code 4 that cannot be dismissed by touching outside it. Confirm opens
     * `LoginAct` with isback "0" and keeps this activity. Cancel logs the user out locally by
     * clearing "sp_user", the stored tokens, the auth info and the application login flag, then
     * opens `MainAct`.
     */
    private void showoutLoginDialog() {
        dialog = new Dialog(MessageAct.this, R.style.dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_islogin);

        Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
        Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
        TextView tx_logintx = (TextView) dialog.findViewById(R.id.tx_logintx);
        tx_logintx.setText(getResources().getString(R.string.out_login));

        dialog.setCanceledOnTouchOutside(false);

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(MessageAct.this, LoginAct.class);
                intent.putExtra("isback", "0");
                startActivity(intent);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
                mPreference.setUserToken(null);
                mPreference.setAuthInfo(null);
                mApplication.setIsLogin(false);

                Intent intent = new Intent();
                intent.setClass(MessageAct.this, MainAct.class);
                intent.putExtra("isback", "0");
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Posts the refresh token stored in "sp_user" (an empty string if none is stored) to the token
     * endpoint while a progress dialog is shown. On code "1" the returned tokens are merged into
     * the stored token set through `TokenDAO`, and the new refresh token is kept in the field for
     * case 24 to save. Code "12" goes to case 25, and any other code shows `res_msg`.
     */
    private void sendresfresh() {

        SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
        refresh_token = sp.getString("refresh_token", "");

        LocalFormBuilder builder = new LocalFormBuilder();
        builder.add("refresh_token", refresh_token);
        RequestBody body = builder.build();

        dia = new GetDialog();
        progressDialog = dia.getProgressDialog(MessageAct.this, "正在获取...");
        progressDialog.show();

        RequestRunable mRunable = new RequestRunable(this);
        mRunable.setUrl("https://www.lender.example/app/oauth/refresh_token.html");
        mRunable.setRequestBody(body);
        mThreadPool.submit(mRunable, new FutureListener<String>() {

            @Override
            public void onFutureDone(Future<String> future) {

                String result = future.get();

                // The dialog is closed as soon as the call returns, before any parsing, so a null
                // or unparsable result does not leave it showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (result != null) {
                    // The response carries the new tokens, so it is not logged.
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        Message message = Message.obtain();
                        if (jsonObject.getString("res_code").equals("1")) {

                            // The current token set is decoded first so that `getTokensByJson` can
                            // combine it with the new values in the response.
                            TokenDAO dao = TokenDAO.getTokenDAO(mPreference
                                    .getUserToken());
                            mPreference.setUserToken(TokenDAO.getTokensByJson(result,
                                    dao));

                            refresh_token = jsonObject
                                    .getString("refresh_token");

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
                            message.what = 2;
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
