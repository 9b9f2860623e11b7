/*
 * Shows the user's trust application records in a pull-to-refresh list, one page at a time.
 * startDataRequest posts the page number and the stored user tokens, parses the reply in the
 * request callback and turns each outcome into a Message for handler. handler then appends rows to
 * bookrecordlist, rebuilds the list, or reacts to token and login states. Pull-down resets
 * currentPage to 1 and starts a new list, while pull-up increments currentPage and sets
 * AppTool.islistmore to "1" so the new rows are appended instead of rebuilding the view. A token
 * refresh through sendresfresh stores the new refresh token and then repeats startDataRequest.
 */
package com.rd.yunfu.fragment;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.BookRecordNoneAdapter;
import com.rd.yunfu.app.LoginAct;
import com.rd.yunfu.app.MainAct;
import com.rd.yunfu.app.R;
import com.rd.yunfu.data.BookRecordNoneDAO;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * =====================================
 * 描述:无预约记录
 * =====================================
 */

public class BookRecordNoneFrg extends BaseFragment {

    /**
     * Kept so initView can find the list inside it; the cast in onCreateView requires the root of
     * frag_listview to be a LinearLayout.
     */
    private LinearLayout mRootView;
    private PullToRefreshListView list;

    /**
     * Page number sent as "page": it starts at 1, is reset to 1 on pull-down and is incremented
     * before each pull-up request.
     */
    private int currentPage = 1;
    private BookRecordNoneAdapter listAdapter;
    private String id;
    /**
     * All rows shown so far. Case 1 of handler appends each page to it, and pull-down replaces it
     * with an empty list so page 1 starts over; the adapter receives it through setData.
     */
    private ArrayList<BookRecordNoneDAO> bookrecordlist = new ArrayList<BookRecordNoneDAO>();
    private GetDialog dia;
    /**
     * Holds the latest progress dialog. Each request replaces it, and the callbacks, onResume and
     * handler paths dismiss whichever dialog it holds at that moment.
     */
    private CustomProgressDialog progressDialog = null;
    private ArrayList<BookRecordNoneDAO> infos;
    private String isfirstsend = "1";
    private String errmsg;
    /**
     * 刷新Token
     */
    private String refresh_token;
    /**
     * Holds the dialog built by showDialog or showoutLoginDialog; the button listeners dismiss it
     * through this field, so it refers to the most recent one.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (LinearLayout) inflater.inflate(R.layout.frag_listview, null);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses a progress dialog that is still showing when the fragment comes back to the
        // foreground.
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before startDataRequest, because the request callback calls
        // list.onRefreshComplete and handler uses listAdapter.
        initView();
        startDataRequest();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // handler calls initView again, so each call builds a new adapter and a new refresh
        // listener around the current bookrecordlist. Clearing islistmore makes case 1 rebuild the
        // view until a pull-up sets it to "1".
        AppTool.islistmore = "";

        list = (PullToRefreshListView) mRootView.findViewById(R.id.list);
        // BOTH enables pull-down, which restarts at page 1, and pull-up, which loads the next
        // page.
        list.setMode(PullToRefreshBase.Mode.BOTH);

        listAdapter = new BookRecordNoneAdapter(getActivity());
        // The new adapter gets whatever bookrecordlist holds now. When handler re-enters initView
        // after a page arrives, the rebuilt list therefore shows the updated rows.
        listAdapter.setData(bookrecordlist);

        list.setAdapter(listAdapter);

        // Ends any refresh animation that is still running when initView is re-entered from
        // handler.
        list.onRefreshComplete();
        listAdapter.notifyDataSetChanged();

        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // 设置下拉刷新的提示文本
                refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
                refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
                AppTool.islistmore = "";
                isfirstsend = "1";
                // A new list is used instead of clear(). The old list stays with the adapter until
                // handler calls initView, which hands the new one over.
                bookrecordlist = new ArrayList<BookRecordNoneDAO>();
                currentPage = 1;
                startDataRequest();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setPullLabel("更多");//刚下来时，显示的提示
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");//刷新时
                refreshView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");//下来达到一定距离时，显示的提示
                isfirstsend = "";
                // Example: after page 1 is loaded, a pull-up sets currentPage to 2 and islistmore
                // to "1", so handler appends the page 2 rows and keeps the existing adapter.
                currentPage++;
                AppTool.islistmore = "1";
                startDataRequest();
            }
        });
    }

    /**
     * 获取服务器数据
     */
    private void startDataRequest() {
        // currentPage is read at call time, so a retry from a token refresh path resends the same
        // page.
        String page = Integer.toString(currentPage);

        LocalFormBuilder builder = new LocalFormBuilder();
        builder.add("page", page);
        Set<String> tokens = mPreference.getUserToken();
        // Short-circuit: addToken is called only when tokens is non-null. The request is sent only
        // when addToken returns true; otherwise a "please log in first" toast is shown.
        boolean isCanRequest = tokens != null && builder.addToken(tokens);
        if (isCanRequest) {
            dia = new GetDialog();
            progressDialog = dia.getProgressDialog(getActivity(),"正在获取数据...");
            progressDialog.show();
            RequestRunable mRunable = new RequestRunable(getActivity());
            mRunable.setUrl("https://www.app-server.example/app/account/myTrustApply.html");
            mRunable.setRequestBody(builder.build());
            // The listener runs when the request finishes. UI changes go through runOnUiThread or
            // through handler.
            mThreadPool.submit(mRunable, new FutureListener<String>() {
                @Override
                public void onFutureDone(Future<String> future) {
                    // Nothing is left to update once the user has left the screen.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Dismissing the dialog and ending the refresh animation are posted before the
                    // result is looked at, so they happen for every outcome, including a null
                    // result.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog!=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            list.onRefreshComplete();
                        }
                    });
                    // A null result sends no message, so the list only stops refreshing and shows
                    // nothing new.
                    String result = future.get();
                    if (null != result) {
                        Message message = Message.obtain();
                        // An empty body sends message 3, which shows the request-failed toast.
                        if (result.equals("") || result.equals(null)) {
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // res_code selects the branch. "1" sends the rows, while "5" and any
                            // unrecognised code send message 2 with res_msg. "3" sends 22 (token
                            // refresh), "4" sends 23 (logout dialog), and "12" runs requestRefresh
                            // and then repeats this request.
                            if (jsonObject.getString("res_code").equals("1")) {
                                JSONArray array=jsonObject.getJSONArray("my_trust_apply_list");
                                // The rows are gathered here and added to bookrecordlist on the UI
                                // thread. getString throws on a missing field and ends the loop,
                                // and then no row of this page is added and no message 1 is sent.
                                ArrayList<BookRecordNoneDAO> rows = new ArrayList<BookRecordNoneDAO>();
                                for(int i=0;i<array.length();i++){
                                    JSONObject rowObject=array.getJSONObject(i);
                                    BookRecordNoneDAO info = new BookRecordNoneDAO();
                                    info.setTitle(rowObject.getString("trust_name"));
                                    info.setApr(rowObject.getString("apr"));
                                    info.setOrgan(rowObject.getString("financing"));
                                    info.setTime(rowObject.getString("add_time"));
                                    info.setTime_limit(rowObject.getString("time_limit"));
                                    // Both branches append. rows gains one entry on each pass, so
                                    // it is empty only when i is 0, and add(i, info) then inserts
                                    // at index 0.
                                    if(rows.size()==0){
                                        rows.add(i,info);
                                    }else {
                                        rows.add(rows.size(),info);
                                    }
                                }
                                Message msg=Message.obtain();
                                msg.what=1;
                                // Case 1 appends these rows to bookrecordlist.
                                msg.obj=rows;
                                handler.sendMessage(msg);
                            } else if(jsonObject.getString("res_code").equals("5")){
                                String res_msg = jsonObject.getString("res_msg");
                                message.obj = res_msg;
                                message.what = 2;
                                handler.sendMessage(message);
                            }else if(jsonObject.getString("res_code").equals("3")){
                                message.what = 22;
                                handler.sendMessage(message);
                            } else if(jsonObject.getString("res_code").equals("4")) {
                                message.what = 23;
                                handler.sendMessage(message);
                            } else if(jsonObject.getString("res_code").equals("12")) {
                                // requestRefresh belongs to the base class; its listener reruns
                                // startDataRequest with the same currentPage.
                                requestRefresh(getActivity(), new RefreshListener() {
                                    @Override
                                    public void refreshListener() {
                                        startDataRequest();
                                    }
                                });
                            }else {
                                String res_msg = jsonObject.getString("res_msg");
                                message.obj = res_msg;
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            // A JSON error, including a missing res_code, is only printed. The
                            // dialog and the refresh animation were already ended above, so the
                            // screen stays as it was.
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取服务器返回数据，进行数据赋值
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created as a field when the fragment is constructed, so messages are
            // handled on the looper of that thread and not on the request callback's thread.
            switch (msg.what) {
                case 1:
                    // On pull-up, setData hands over the grown list. Otherwise initView builds a
                    // new adapter around it, which also resets islistmore.
                    bookrecordlist.addAll((ArrayList<BookRecordNoneDAO>) msg.obj);
                    if(AppTool.islistmore.equals("1")){
                        listAdapter.setData(bookrecordlist);
                        AppTool.islistmore = "";
                    }else {
                        initView();
                    }
                    break;
                case 2://返回错误信息
                    errmsg = (String) msg.obj;
                    // A server message meaning "no data yet" is replaced with a "no past records"
                    // toast; any other message is shown as sent.
                    if (errmsg.equals("暂无数据")) {
                        Toast.makeText(getActivity(), "没有过往记录", Toast.LENGTH_SHORT).show();
                        isfirstsend = "";
                    } else {
                        Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                    }
                    // Rebuilds the view with the current bookrecordlist. For example, after a
                    // pull-down that ends in an error, the list is shown empty, because pull-down
                    // already replaced bookrecordlist.
                    initView();
                    break;
                case 3://网络连接错误
                    Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case 4://到了结尾
                    Toast.makeText(getActivity(), "已无更多数据", Toast.LENGTH_SHORT).show();
                    initView();
                    break;
                // Sent by sendresfresh when the refresh reply has a code other than "1" or "12".
                // It clears the sp_user preferences and opens LoginAct with isback "0"; msg.obj is
                // not read here.
                case 7://登陆失效
                    Toast.makeText(getActivity(), "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                    SharedPreferences sp=getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=sp.edit();
                    editor.clear();
                    editor.commit();
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), LoginAct.class);
                    intent.putExtra("isback","0");
                    startActivity(intent);
                    break;
                // Sent when the data request returns res_code "3"; it starts the refresh-token
                // request.
                case 22://刷新token
                    sendresfresh();
                    break;
                case 23:
                    showoutLoginDialog();
                    break;
                // Persists the refresh_token field and then repeats the data request. After a
                // successful refresh the field holds the new token; when reached through case 25,
                // it holds the value sendresfresh read from preferences.
                case 24:
                    SharedPreferences tokenSp=getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor tokenEditor=tokenSp.edit();
                    // 最新的刷新token
                    tokenEditor.putString("refresh_token",refresh_token);
                    tokenEditor.commit();
                    startDataRequest();
                    break;
                // Sent when the refresh reply has code "12". The base class's requestRefresh runs
                // first, and its listener then posts case 24.
                case 25:
                    requestRefresh(getActivity(), new RefreshListener() {
                        @Override
                        public void refreshListener() {
                            Message msg = Message.obtain();
                            msg.what = 24;
                            handler.sendMessage(msg);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * 显示不是登陆状态的弹出框
     */
    private void showDialog() {
        // Login prompt: confirm opens LoginAct and cancel opens MainAct, both with isback "0".
        // Touching outside does not close it.
        dialog = new Dialog(getActivity(), R.style.dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_islogin);
        Button confirm = (Button) dialog.findViewById(R.id.bt_sure);
        Button cancel = (Button) dialog.findViewById(R.id.bt_cancle);
        dialog.setCanceledOnTouchOutside(false);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginAct.class);
                intent.putExtra("isback", "0");
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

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
     * 显示退出账户的弹框
     */
    private void showoutLoginDialog() {
        // Uses the same dialog_islogin layout with the message replaced by the out_login text.
        // Confirm opens LoginAct, while cancel logs the user out locally.
        dialog = new Dialog(getActivity(), R.style.dialog_theme);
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
                intent.setClass(getActivity(), LoginAct.class);
                intent.putExtra("isback", "0");
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Local logout: clears sp_user, drops the stored tokens and auth info, and marks
                // the app as logged out before opening MainAct.
                SharedPreferences sp=getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                editor.clear();
                editor.commit();
                mPreference.setUserToken(null);
                mPreference.setAuthInfo(null);
                mApplication.setIsLogin(false);
                Intent intent = new Intent();
                intent.setClass(getActivity(), MainAct.class);
                intent.putExtra("isback", "0");
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * 刷新token
     */
    private void sendresfresh() {
        SharedPreferences sp=getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
        // Falls back to an empty string when no refresh token is stored, and that empty value is
        // still sent.
        refresh_token=sp.getString("refresh_token", "");

        RequestBody body = new LocalFormBuilder()
                .add("refresh_token",refresh_token)
                .build();
        dia = new GetDialog();
        progressDialog=dia.getProgressDialog(getActivity(),"正在获取...");
        progressDialog.show();
        RequestRunable mRunable = new RequestRunable(getActivity());
        mRunable.setUrl("https://www.app-server.example/app/oauth/refresh_token.html");
        mRunable.setRequestBody(body);
        mThreadPool.submit(mRunable, new FutureListener<String>() {
            @Override
            public void onFutureDone(Future<String> future) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog!=null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                });
                String result = future.get();
                if (null != result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Message message = Message.obtain();
                        if (jsonObject.getString("res_code").equals("1")) {
                            // Merges the tokens in the JSON reply into the current TokenDAO and
                            // stores the result. The new refresh_token is kept in the field so
                            // case 24 can persist it.
                            TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
                            mPreference.setUserToken(TokenDAO.getTokensByJson(result, dao));
                            refresh_token = jsonObject.getString("refresh_token");
                            Message msg = Message.obtain();
                            msg.what = 24;
                            handler.sendMessage(msg);
                        } else if(jsonObject.getString("res_code").equals("12")) {
                            Message msg = Message.obtain();
                            msg.what = 25;
                            handler.sendMessage(msg);
                        } else {
                            String res_msg = jsonObject.getString("res_msg");
                            message.obj = res_msg;
                            // Any other code leads to message 7, which forces a new login.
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
