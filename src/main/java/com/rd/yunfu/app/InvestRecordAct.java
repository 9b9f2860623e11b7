/*
 * Shows a paged, pull-to-refresh list of investment records for the item ID passed in the
 * launching intent, fetched from the server with the user's stored tokens. requestList posts the
 * page number, tokens and ID on the thread pool, parses the JSON reply and sends what-codes to the
 * handler, which updates the adapter or shows toasts on the UI thread. An expired-token reply
 * (code 3) goes through sendresfresh and handler cases 24/25, which save the new refresh token and
 * call requestList again. An auth-error reply (code 4) opens a dialog offering to log in again or
 * log out.
 */
package com.rd.yunfu.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rd.yunfu.adapter.InvestRecordAdapter;
import com.rd.yunfu.data.InvestReordDAO;
import com.rd.yunfu.data.TokenDAO;
import com.rd.yunfu.net.LocalFormBuilder;
import com.rd.yunfu.net.RequestRunable;
import com.rd.yunfu.tools.AppTool;
import com.rd.yunfu.tools.GetDialog;
import com.rd.yunfu.ui.ActionBar;
import com.rd.yunfu.ui.CustomProgressDialog;
import com.rd.yunfu.util.Future;
import com.rd.yunfu.util.FutureListener;
import com.rd.yunfu.util.PreferenceManage;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestRecordAct extends BaseActivity {

    private InvestRecordAdapter mAdapter;

    private PullToRefreshListView mListView;

    /**
     * Stays -1 only when the intent has no extras; it is sent as the "id" form field.
     */
    private int itemId = -1;

    private GetDialog dia;
    
    /**
     * Holds every record parsed since the last pull-down. Pull-up appends to the same list, and
     * pull-down replaces it with a new one.
     */
    private List<InvestReordDAO> records = new ArrayList<InvestReordDAO>();


    /**
     * The 1-based page sent as "page". For example, the first load sends 1, two pull-ups send 2
     * and then 3, and a pull-down goes back to 1.
     */
    private int currentPage = 1;

    private String errmsg;

    private CustomProgressDialog progressDialog = null;
    private String isfirstsend = "1";
    /**
     * Carries the refresh token from sendresfresh to handler case 24, which persists it.
     */
    private String refresh_token;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_template);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Bundle.getInt returns 0 when extras exist but lack "ID", so the -1 default survives
            // only when there are no extras at all.
            itemId = b.getInt("ID");
        }

        initView();
        mActionBar.loadOptionsMenu(ActionBar.Menu.INVEST_RECORD);
        mActionBar.setTitle(R.string.invest_record);

        requestList();

    }

    private void initView() {

       
        findViewById(R.id.vote_list_tips).setVisibility(View.VISIBLE);

        mListView = (PullToRefreshListView) findViewById(R.id.list_view);

        mAdapter = new InvestRecordAdapter(this);
       
        mListView.setAdapter(mAdapter);

        // BOTH enables pulling down to reload from page 1 and pulling up to load the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setPullLabel("释放刷新");
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
                refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
                // The list is replaced before the request because the callback appends into
                // whatever list this field holds when parsing runs, and the handler passes that
                // whole list to the adapter.
                records = new ArrayList<InvestReordDAO>();
                currentPage = 1;
                isfirstsend= "1";
                requestList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setPullLabel("更多");
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在获取数据...");
                refreshView.getLoadingLayoutProxy().setReleaseLabel("松开获取更多数据");

                // The page is incremented before the request, so the request asks for the next
                // page (1 becomes 2).
                currentPage++;

                requestList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a progress dialog left showing from an earlier request when the screen returns to
        // the foreground.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @SuppressWarnings("deprecation")
	private void requestList() {
    	 String page = Integer.toString(currentPage);
        LocalFormBuilder builder = new LocalFormBuilder();
        builder.add("page", page);
        PreferenceManage preference = new PreferenceManage(this);
		Set<String> tokens = preference.getUserToken();
		// Without stored tokens, or if they cannot be added to the form, no request is sent, the
		// login toast is shown and a pull in progress ends.
		if(tokens != null && builder.addToken(tokens)) {      
	        // The item ID is added only after the tokens have been accepted into the form.
	        builder.add("id", String.valueOf(itemId));
	        
			dia = new GetDialog();
	        progressDialog = dia.getProgressDialog(InvestRecordAct.this, "正在获取...");
	        progressDialog.show();
			RequestRunable mRunable = new RequestRunable(this);
			mRunable.setUrl("https://www.lendsite.example/app/invest/tenderList.html");
			mRunable.setRequestBody(builder.build());
	        // A null result skips all parsing, so only the UI reset below happens.
	        mThreadPool.submit(mRunable, new FutureListener<String>() {
	            @Override
	            public void onFutureDone(Future<String> future) {
	            	final String result=future.get();
	            	// Ending the refresh and closing the spinner is posted before any parsing, so
	            	// every outcome, including errors, leaves the list idle.
	            	runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        mListView.onRefreshComplete();
	                        if (progressDialog!=null && progressDialog.isShowing()) {
	                            progressDialog.dismiss();
	                        }
	                    }
	                });
	                if (result != null) {
	                    AppTool.Log(result);
	                    try {
	                    	// res_code is compared as a string and mapped to handler codes: 1→1, 5
	                    	// and 0→2, 3→22, 4→23, any other→3. Code 12 is handled here directly.
	                    	JSONObject jsonObject = new JSONObject(result);
	                        Message message = Message.obtain();
	                    	if(jsonObject.getString("res_code").equals("1")){
	                    		JSONArray array = jsonObject.getJSONArray("tender_list");
	                            // Each array element is turned back into JSON text and mapped by
	                            // Gson into one record appended to the shared list. The handler
	                            // reads that list later on the UI thread.
	                            for (int i =0; i < array.length(); i++) {
	                            	Gson gson = new Gson();
	                            	InvestReordDAO vo = gson.fromJson(array.get(i).toString(), InvestReordDAO.class);
	                            	records.add(vo);
	                            }
	    		    			Message msg = Message.obtain();
	    		    			msg.what = 1;
	    		    			handler.sendMessage(msg);
	                        }else if(jsonObject.getString("res_code").equals("5")) {
	        					String res_msg = jsonObject.getString("res_msg");
	        					message.obj = res_msg;
	            				message.what = 2;
	            				handler.sendMessage(message);
	        				} else if(jsonObject.getString("res_code").equals("3")) {//身份验证过期
	        					message.what = 22;
	            				handler.sendMessage(message);
        					} else if(jsonObject.getString("res_code").equals("4")) {//身份验证错误
        						message.what = 23;
        	    				handler.sendMessage(message);
        					}  else if(jsonObject.getString("res_code").equals("0")) {
    	    					String res_msg = jsonObject.getString("res_msg");
    	    					message.obj = res_msg;
    	        				message.what = 2;
    	        				handler.sendMessage(message);
    	    				} else if(jsonObject.getString("res_code").equals("12")) {
    	    					// For code 12, requestRefresh from the base activity runs first,
    	    					// and its listener then repeats requestList with the same
    	    					// currentPage.
    	    					requestRefresh(mContext, new RefreshListener() {
									@Override
									public void refreshListener() {
										requestList();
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
			// No request is sent in this branch.
			Toast.makeText(InvestRecordAct.this, "请先登录", Toast.LENGTH_SHORT).show();
			mListView.onRefreshComplete();
		}
    }

    @Override
    public void onMenuItemClicked(int action) {
        switch (action) {
            case R.id.action_back:
            	// The spinner is dismissed before onBackPressed so it is not left showing.
            	if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onBackPressed();
                break;
        }
    }
    /**
     * Created with the no-arg constructor while the activity is being built, so it binds to the
     * main looper and handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                	// The adapter receives the whole accumulated list, not only the latest page.
                	mAdapter.addFirmlys(records);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                	errmsg = (String) msg.obj;
                	// The server's no-data message gets its own toast and clears isfirstsend. Any
                	// other message is shown as received.
                	if(errmsg.equals("暂无数据")) {
                		Toast.makeText(InvestRecordAct.this, "没有过往记录", Toast.LENGTH_SHORT).show();
                		isfirstsend = "";
                	} else {
                		Toast.makeText(InvestRecordAct.this, errmsg, Toast.LENGTH_SHORT).show();
                	}
                    break;
                case 3:
                	Toast.makeText(InvestRecordAct.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                	Toast.makeText(InvestRecordAct.this, "已无更多数据", Toast.LENGTH_SHORT).show();
                	initView();
                	break;
                // Sent by sendresfresh on an unknown code. It wipes sp_user, opens LoginAct with
                // isback "0" and finishes this screen.
                case 7:
    				Toast.makeText(InvestRecordAct.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
    				SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
    		        Editor editor = sp.edit();
    		        editor.clear();
    		        editor.commit();
    				
    				Intent intent = new Intent();
    				intent.setClass(InvestRecordAct.this, LoginAct.class);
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
    			case 24: {
    				// Store the new refresh token, then retry the list request
    				SharedPreferences tokenSp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
    				Editor tokenEditor = tokenSp.edit();
    				tokenEditor.putString("refresh_token", refresh_token);
    				tokenEditor.commit();
        			// The retry uses the same page that failed.
        			requestList();
        			break;
    			}
        		case 25:
    				// The refresh endpoint answered 12. requestRefresh runs, and on completion
    				// case 24 stores the refresh_token field, which still holds the value
    				// sendresfresh read from sp_user, then retries the list.
    				requestRefresh(mContext, new RefreshListener() {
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
     * Shown for code 4. Touching outside does not close it. Confirm opens LoginAct and keeps this
     * screen, while cancel logs out fully and opens MainAct.
     */
    private void showoutLoginDialog() {
		dialog = new Dialog(InvestRecordAct.this, R.style.dialog_theme);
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
   			 		intent.setClass(InvestRecordAct.this, LoginAct.class);
   			 		intent.putExtra("isback", "0");
   			 		startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Cancel clears the stored user data, the tokens, the auth info and the login flag
                // before going to the main screen.
                SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
		        Editor editor = sp.edit();
		        editor.clear();
		        editor.commit();
                mPreference.setUserToken(null);
				mPreference.setAuthInfo(null);
				mApplication.setIsLogin(false);
                Intent intent = new Intent();
   			 	intent.setClass(InvestRecordAct.this, MainAct.class);
   			 	intent.putExtra("isback", "0");
   			 	startActivity(intent);
            }
        });
        dialog.show();
	}

    private void sendresfresh() {
    	SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
		
		// Falls back to an empty string when nothing is stored, and that value is sent as-is.
		refresh_token = sp.getString("refresh_token", "");
		RequestBody body = new LocalFormBuilder().add("refresh_token", refresh_token).build();
		
		dia = new GetDialog();
        progressDialog = dia.getProgressDialog(this, "正在获取...");
        progressDialog.show();
		RequestRunable mRunable = new RequestRunable(this);
		mRunable.setUrl("https://www.lendsite.example/app/oauth/refresh_token.html");
		mRunable.setRequestBody(body);
		mThreadPool.submit(mRunable, new FutureListener<String>() {
			@Override
			public void onFutureDone(Future<String> future) {
				final String result = future.get();

				// Here the spinner is dismissed as soon as the reply arrives, before parsing.
				if (progressDialog!=null && progressDialog.isShowing()) {
		                progressDialog.dismiss();
		            }
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();

						if(jsonObject.getString("res_code").equals("1")) {
							// New tokens from the reply are merged into the stored token object
							// and saved. The new refresh token is kept in the field so case 24 can
							// persist it and retry.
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
		        			// Any other code forces re-login via case 7. If res_msg is missing,
		        			// the JSONException is only logged.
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
