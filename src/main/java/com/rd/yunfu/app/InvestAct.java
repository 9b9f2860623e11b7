/*
 * Shows a pull-to-refresh list of investment products of one style, read from the STYLE extra, and
 * opens the matching detail screen for a tapped row when a TokenDAO can be built from the stored
 * user token, otherwise the login screen. Each load posts the current page number to a list
 * endpoint on mThreadPool. The JSON reply is then parsed on the UI thread into FinanceDAO rows
 * appended to the shared invests list, and a code is sent to the handler, which either refreshes
 * the adapter or shows a toast. Pulling down replaces invests and resets the page to 1, while
 * pulling up asks for the next page. The style decides the endpoint, the row class, the title and
 * the detail screen, so these choices must stay in step.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.InvestAdapter;
import com.rd.yunfu.control.SelectionControl;
import com.rd.yunfu.data.FinanceDAO;
import com.rd.yunfu.fragment.FinanceFrag.Style;
import com.rd.yunfu.data.FirmlyDAO;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.data.TrustDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资列表页面
 */
public class InvestAct extends BaseActivity {

    private SelectionControl mControl;
    private PullToRefreshListView mListView;
    private InvestAdapter mAdapter;
    private int mStyle = 0;// 1:稳健收益, 2:网金, 3:信托
    /**
     * Rows loaded so far across all pages: filled by the request callback, read by position in the
     * click handler and handed whole to the adapter.
     */
    private List<FinanceDAO> invests = new ArrayList<FinanceDAO>();
    /**
     * With no TokenDAO the login screen opens with isback set to "1"; otherwise ID, STYLE and
     * UUID, plus the countdown and raise end times for non-TRUST rows, go to the detail activity
     * chosen by mStyle.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //先验证登录状态,未登录无法查看项目详情
            TokenDAO dao = TokenDAO.getTokenDAO(mPreference.getUserToken());
            if (dao == null){
                Intent intent = new Intent();
                intent.setClass(InvestAct.this,LoginAct.class);
                intent.putExtra("isback", "1");
                startActivity(intent);
            }else{
                Intent i = new Intent();
                // Click positions run one ahead of invests, so the first item row at position 1
                // reads invests.get(0).
                i.putExtra("ID", invests.get(position - 1).getId());
                i.putExtra("STYLE", mStyle);
                i.putExtra("UUID", invests.get(position - 1).getUuid());
                if (mStyle != Style.TRUST) {
                    // The cast holds because requestInvestList parses every non-TRUST row as
                    // FirmlyDAO.
                    FirmlyDAO fDao = (FirmlyDAO) invests.get(position - 1);
                    i.putExtra("COUNT_DOWN_TIME", fDao.getCount_down_time());
                    i.putExtra("RAISE_END_TIME", fDao.getRaise_end_time());
                }
                if (mStyle == Style.TRUST) {
                    i.setClass(InvestAct.this, TrustDetailAct.class);
                } else if (mStyle == Style.FIRMLY_INCOME) {
                    i.setClass(InvestAct.this, FirmlyDetailAct.class);
                } else if (mStyle == Style.NET_FINANCE) {
                    i.setClass(InvestAct.this, NetFinanceDetailAct.class);
                }
                startActivity(i);
            }
        }
    };
    /**
     * Filter values, filled by defaultCondition.
     */
    private Map<String, Integer> condition;
    /**
     * Sent as the page form field; starts at 1, reset by pull-down and raised by pull-up.
     */
    private int currentPage = 1;
    private Dialog dialog;
    private String errmsg;
    private GetDialog dia;
    private CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_template);
        Intent i = getIntent();
        if (i != null) {
            // STYLE falls back to 0 when the extra is missing; it must be read before initView,
            // which passes it to the adapter and picks the title from it.
            mStyle = i.getIntExtra("STYLE", 0);
        }
        // initView must run before the first request, because the request callback uses mListView
        // and the handler uses mAdapter.
        initView();
        defaultCondition();
        requestInvestList(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog still showing when the activity returns to the front, so it
        // does not stay over the list.
        if (progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        mAdapter = new InvestAdapter(this, mStyle);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemClickListener);

        // BOTH turns on pull-down refresh and pull-up paging, which are handled by the two
        // callbacks below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
                refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
                // A new list replaces invests rather than clearing the old one, and page 1 is
                // requested again; parsed rows are then appended to this new list.
                invests = new ArrayList<FinanceDAO>();
                currentPage = 1;
                requestInvestList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setPullLabel("更多");
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");
                refreshView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");
                // The page advances before the request, so rows from page 2 onward are appended
                // after those already held in invests.
                currentPage++;
                requestInvestList(false);
            }
        });

        mActionBar.loadOptionsMenu(ActionBar.Menu.INVEST);
        // The title stays the firmly-income string unless the style is TRUST or NET_FINANCE.
        int titleId = R.string.firmly_income;
        if (mStyle == Style.TRUST)
            titleId = R.string.trust;
        else if (mStyle == Style.NET_FINANCE)
            titleId = R.string.net_finance;
        mActionBar.setTitle(titleId);

        // The selection panel attaches to the content view and is toggled by the selection menu
        // action.
        mControl = new SelectionControl(this, (ViewGroup) mContentView);
    }

    @Override
    public void onMenuItemClicked(int action) {
        // Both actions close a showing progress dialog before leaving the screen or toggling the
        // selection panel.
        switch (action) {
            case R.id.action_back:
                if (progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                onBackPressed();
                break;
            case R.id.action_selection:
                if (progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if (mControl.isShow()) {
                    mControl.hide();
                } else {
                    mControl.show();
                }
                break;
        }
    }

    /**
     * Result codes from the request callback: 1 pushes invests to the adapter, 2 shows the
     * server's res_msg, 3 shows a generic failure toast and 4 a no-more-data toast. Built as a
     * field, it handles messages on the main thread where the activity is created.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    Toast.makeText(InvestAct.this, "已无更多数据", Toast.LENGTH_SHORT).show();
                    // On the no-more-data reply the loaded rows stay as they are.
                    break;
                case 1:
                    // The whole accumulated invests list is given to the adapter, not just the
                    // latest page.
                    mAdapter.addFirmlys(invests);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    errmsg = (String) msg.obj;
                    // A res_msg equal to the no-data text is shown as the no-records toast; any
                    // other message is shown as received.
                    if (errmsg.equals("暂无数据")) {
                        Toast.makeText(InvestAct.this, "没有过往记录", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InvestAct.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    Toast.makeText(InvestAct.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Builds the form from currentPage, shows a progress dialog and runs the request on
     * mThreadPool; the callback parses the reply and reports through handler.
     */
    private void requestInvestList(boolean isCondition) {
        LocalFormBuilder builder = new LocalFormBuilder();
        builder.add("page", Integer.toString(currentPage));
        // Only the FIRMLY_INCOME style sends a type filter with the page number.
        if (mStyle == Style.FIRMLY_INCOME) {
            builder.add("type", String.valueOf(120));
        }
        dia = new GetDialog();
        // Each call makes a new dialog and overwrites progressDialog, and the callback closes
        // whichever dialog the field holds when it runs.
        progressDialog = dia.getProgressDialog(InvestAct.this, "正在获取...");
        progressDialog.show();

        RequestRunable mRunable = new RequestRunable(this);
        String url = "https://www.lending-app.example/app/invest/investList.html";
        // The TRUST style loads from the trust list endpoint, and all other styles use the invest list.
        if (mStyle == Style.TRUST)
            url = "https://www.lending-app.example/app/trust/trustList.html";
        mRunable.setUrl(url);
        mRunable.setRequestBody(builder.build());

        mThreadPool.submit(mRunable, new FutureListener<String>() {
            @Override
            public void onFutureDone(Future<String> future) {
                final String result = future.get();
                AppTool.Log(result);
                // The rest runs on the UI thread because it touches the dialog, the list view and
                // invests.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Called before the null check so the pull indicator stops whether or not
                        // the request succeeded.
                        mListView.onRefreshComplete();
                        // A failed request gives null, which is left like a reply that does not
                        // parse.
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Message message = Message.obtain();
                            // res_code 1 reads invest_list; 5 maps to handler code 4, both 3 and 0
                            // map to code 2 carrying res_msg, and any other code maps to code 3.
                            if (jsonObject.getString("res_code").equals("1")) {
                                JSONArray array = jsonObject.getJSONArray("invest_list");
                                // An empty invest_list shows the no-records toast directly and
                                // sends no message, so the adapter keeps its earlier rows.
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        FinanceDAO dao;
                                        Gson gson = new Gson();
                                        // Trust rows (the TRUST style) are parsed as TrustDAO and every
                                        // other style as FirmlyDAO. This must match the casts in
                                        // the click handler.
                                        if (mStyle == Style.TRUST)
                                            dao = gson.fromJson(array.get(i).toString(), TrustDAO.class);
                                        else
                                            dao = gson.fromJson(array.get(i).toString(), FirmlyDAO.class);
                                        invests.add(dao);
                                    }
                                    // One message is sent after the whole page has been appended,
                                    // so the adapter updates once per page.
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                } else {
                                    Toast.makeText(InvestAct.this, "没有过往记录", Toast.LENGTH_SHORT).show();
                                }
                            } else if (jsonObject.getString("res_code").equals("5")) {
                                message.obj = jsonObject.getString("res_msg");
                                message.what = 4;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("3")) {
                                message.obj = jsonObject.getString("res_msg");
                                message.what = 2;
                                handler.sendMessage(message);
                            } else if (jsonObject.getString("res_code").equals("0")) {
                                message.obj = jsonObject.getString("res_msg");
                                message.what = 2;
                                handler.sendMessage(message);
                            } else {
                                message.obj = jsonObject;
                                message.what = 3;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks res_code or invest_list, ends
                            // here with no toast; the dialog and pull indicator were already
                            // closed above.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置默认列表筛选条件
     **/
    private void defaultCondition() {
        // Creates the map on first use and clears it on later calls, then sets each search key to
        // -1.
        if (condition == null) {
            condition = new HashMap<String, Integer>();
        }
        condition.clear(); //每次清空
        condition.put("apr_search", -1);
        condition.put("time_search", -1);
        condition.put("status", -1);
        condition.put("apr_search", -1);
    }

    /**
     * Builds a login prompt that touching outside cannot close: OK closes it and opens LoginAct
     * with isback "1", the same extra the row click handler sends, and cancel only closes it.
     */
    private void showDialog() {
        dialog = new Dialog(this, R.style.dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_islogin);
        Button okBtn = (Button) dialog.findViewById(R.id.bt_sure);
        Button canBtn = (Button) dialog.findViewById(R.id.bt_cancle);
        dialog.setCanceledOnTouchOutside(false);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(InvestAct.this,LoginAct.class);
                intent.putExtra("isback", "1");
                startActivity(intent);
            }
        });
        canBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
