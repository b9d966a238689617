/*
 * Shows a paged list of works fetched over HTTP inside a pull-to-refresh list, and opens a detail
 * screen for a tapped row. onCreate wires the views and then asks for page 1. initData sends a GET
 * carrying the page number and the user's headers. A page-1 reply replaces mShowWorkInfo and is
 * posted to the handler, which builds a new adapter on its list. Later pages are appended to that
 * same list and the adapter is notified. The refresh listener and the reply callbacks share page
 * and total, and a failed later page steps page back by one.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.ShowWorkAdapter;
import com.elverix.qushan.info.mainShowWork.ItemShowWorkInfo;
import com.elverix.qushan.info.mainShowWork.ShowWorkInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.pulltorefreshview.PullToRefreshLayout;
import com.elverix.qushan.view.pulltorefreshview.PullableUpDownListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ShowWorkActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private PullToRefreshLayout mFreshLy;
    private PullableUpDownListView mContentList;

    private LinearLayout mEmptyLy;

    private ShowWorkAdapter mShowWorkAdapter;

    /**
     * page is the number sent with the next request; total is the page count that HelpUtil.getPage
     * derives from the last reply, and onLoadMore compares the two.
     */
    private int page = 1;
    private int total = 0;

    /**
     * Holds the rows loaded so far; the adapter is built on this object's list, so appending to
     * that list and notifying the adapter adds rows without rebuilding it.
     */
    private ShowWorkInfo mShowWorkInfo;

    /**
     * Message code posted after a page-1 reply so the adapter is created in handleMessage.
     */
    private final static int INIT_SUCCESS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_work);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mEmptyLy = (LinearLayout) findViewById(R.id.empty_ly);
        mFreshLy = (PullToRefreshLayout) findViewById(R.id.fresh_ly);
        mContentList = (PullableUpDownListView) findViewById(R.id.content_list_lv);
        mBackIv.setOnClickListener(this);
        // The empty layout shows whenever the list has no adapter or the adapter has no rows.
        mContentList.setEmptyView(mEmptyLy);
        mFreshLy.setOnRefreshListener(new MyrefreshListner());
        mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(MemberUtil.isLogined(context)){
                    Intent intent = new Intent(ShowWorkActivity.this,ShowWorkDetailActivity.class);
                    // The clicked row is read from the adapter, which keeps showing the old rows
                    // while a refresh waits for its reply.
                    intent.putExtra("id",((ItemShowWorkInfo) parent.getItemAtPosition(position)).getId());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(ShowWorkActivity.this,LoginActivity.class);
                    intent.putExtra("login_from","otherActivity");
                    startActivity(intent);
                }
            }
        });
    }

    private void initData(){
        if (HttpUtil.haveInternet(context)) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("page", String.valueOf(page));
            // Both headers go on the shared application client rather than on this one request, so
            // later requests through that client send them too.
            QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
            QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
            DialogUtil.showHubWaitDialog(context,"加载中...");
            QushanApplication.client.get(context, "https://api.example/Dishes/", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try{
                        DialogUtil.hideHubWaitDialog();
                        JSONObject obj = new JSONObject(content);
                        // A reply that has a "status" key is treated as an error: its message is
                        // shown as a toast and the list is left unchanged.
                        if (obj.has("status")) {
                            String message = obj.getString("message");
                            LogUtil.showToast(message);
                        } else {
                            // Page 1 replaces the data and lets the handler create the adapter;
                            // any later page adds its rows after the existing ones, so page 2's
                            // rows follow page 1's.
                            if (page ==1){
                                mShowWorkInfo = GsonUtil.stringToClass(ShowWorkInfo.class,content);
                                // Integer.valueOf throws if total is not a number, and that sends
                                // control to the catch below.
                                total = HelpUtil.getPage(Integer.valueOf(mShowWorkInfo.getTotal()), mShowWorkInfo.getPagesize());
                                handler.obtainMessage(INIT_SUCCESS).sendToTarget();
                            }else{
                                ShowWorkInfo mTmpShowWorkInfo = new ShowWorkInfo();
                                mTmpShowWorkInfo = GsonUtil.stringToClass(ShowWorkInfo.class,content);
                                mShowWorkInfo.getList().addAll(mTmpShowWorkInfo.getList());
                                total = HelpUtil.getPage(Integer.valueOf(mTmpShowWorkInfo.getTotal()), mTmpShowWorkInfo.getPagesize());
                                mShowWorkAdapter.notifyDataSetChanged();
                            }
                        }
                    }catch (Exception e){
                        // Any parse error lands here; stepping page back undoes the increment made
                        // by onLoadMore, so the next pull asks for the same page again, while page
                        // 1 stays at 1.
                        DialogUtil.hideHubWaitDialog();
                        if (page > 1) {
                            page--;
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    DialogUtil.hideHubWaitDialog();
                    // A network failure rolls page back in the same way as a parse error.
                    if (page > 1) {
                        page--;
                    }
                }
            });
        } else {

            // Without a connection nothing is sent and only a toast is shown.
            LogUtil.showTost(R.string.http_no_net);
        }
    }



    /**
     * Handles both gestures of the pull-to-refresh layout: pulling down reloads from page 1, and
     * pulling up asks for the next page.
     */
    class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker thread only hands the work back to the UI thread, because page,
                    // mShowWorkInfo and the layout are changed there.
                    runOnUiThread(new Runnable() {// 不能直接修改ui

                        @Override
                        public void run() {
                            // Setting page to 1 makes the reply take the replace path and build a
                            // fresh adapter.
                            page = 1;
                            mShowWorkInfo = new ShowWorkInfo();
                            initData();
                            // initData returns as soon as the request is queued, so the refresh
                            // indicator closes before the reply arrives.
                            pullToRefreshLayout.refreshFinish();
                        }
                    });
                }
            }).start();

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // More pages are requested only while page is below total; with total 3, a pull on
            // page 3 shows the refresh_all toast instead, and both branches report SUCCEED.
            if (page < total) {
                page++;
                initData();
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } else {
                LogUtil.showTost(R.string.refresh_all);
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

        }
    }

    /**
     * Created without a Looper during construction on the main thread, so handleMessage runs on
     * the UI thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_SUCCESS:
                    mContentList.setEmptyView(mEmptyLy);
                    mFreshLy.setVisibility(View.VISIBLE);
                    // Each page-1 reply builds a new adapter over the current list and also passes
                    // it this handler.
                    mShowWorkAdapter = new ShowWorkAdapter(context,mShowWorkInfo.getList(),handler);
                    mContentList.setAdapter(mShowWorkAdapter);
                    break;
            }
        };
    };
}
