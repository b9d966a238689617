/*
 * Shows the signed-in member's recharge history as a paged list, with the total record count and
 * recharged amount above it. The first page is requested while the views are being set up, parsed
 * into mTopUpRecordInfo and handed to the main-thread handler, which builds the adapter and fills
 * the summary fields. Pulling up to load more increments page and requests again; later pages are
 * appended to the existing list instead of replacing it. Pull-down refresh only ends the refresh
 * animation and fetches nothing.
 */
package com.elverix.qushan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.TopUpRecordAdapter;
import com.elverix.qushan.info.MyAccountMoney.TopUpRecordInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.pulltorefreshview.PullToRefreshLayout;
import com.elverix.qushan.view.pulltorefreshview.PullableUpListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class TopUpRecordActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_SUCCESS=0;
    private ImageView mBackIv;
    private TopUpRecordAdapter mTopUpRecordAdapter;
    private TopUpRecordInfo mTopUpRecordInfo;
    private PullToRefreshLayout mFreshLy;
    private PullableUpListView mRecordListview;
    /**
     * One-based page number sent with each request; 1 means build the list from scratch, anything
     * higher means append to what is already loaded.
     */
    private int page=1;
    private TextView mEmptyTv,mMoneyValueTv,mTimesTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_record);
        initIv();
    }

    /**
     * Binds the views and then starts the first request, so loading begins inside onCreate once
     * the views exist.
     */
    private void initIv(){
        mBackIv=(ImageView)findViewById(R.id.back_iv);
        mEmptyTv=(TextView)findViewById(R.id.empty_tv);
        mMoneyValueTv=(TextView)findViewById(R.id.money_value_tv);
        mTimesTv=(TextView)findViewById(R.id.times_tv);
        mFreshLy=(PullToRefreshLayout)findViewById(R.id.fresh_ly);
        mRecordListview=(PullableUpListView)findViewById(R.id.record_listview);
        mFreshLy.setOnRefreshListener(new MyrefreshListner());

        mBackIv.setOnClickListener(this);
        initTopUpRecord();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_iv:
                finish();
                break;
        }
    }

    /**
     * Fetches one page of records for the current page value; without a network it shows a toast
     * and sends nothing.
     */
    private void initTopUpRecord(){
        try {
            if(HttpUtil.haveInternet(context)) {
                RequestParams requestParams=new RequestParams();
                requestParams.put("page",String.valueOf(page));
                // The headers are set on the shared application client, so they also go with its
                // later requests; an empty user id or token is sent as an empty string.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty()?"":MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization",MemberUtil.getMemberInfo(context).getToken().isEmpty()?"":MemberUtil.getMemberInfo(context).getToken());
                // Every response path hides this wait dialog again: success, a parse exception and
                // failure.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.example/Member/recharge_logs", requestParams, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A reply carrying a "message" field is treated as an error: its text
                            // is shown and no records are read.
                            if (obj.has("message")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                // Page 1 builds the data object and passes the UI work to the
                                // handler; later pages reuse the object and adapter created for
                                // page 1.
                                if(page==1) {
                                    mTopUpRecordInfo = GsonUtil.stringToClass(TopUpRecordInfo.class, content);
                                    handler.obtainMessage(REQUEST_SUCCESS).sendToTarget();
                                }else{
                                    TopUpRecordInfo moreTopUpRecordInfo=GsonUtil.stringToClass(TopUpRecordInfo.class, content);
                                    // The new page's rows are added to the list that was handed to
                                    // the adapter, and notifyDataSetChanged makes the adapter
                                    // redraw it.
                                    mTopUpRecordInfo.getList().addAll(moreTopUpRecordInfo.getList());
                                    mTopUpRecordAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            DialogUtil.hideHubWaitDialog();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        DialogUtil.hideHubWaitDialog();
                    }


                });
            }else{
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception e) {
            LogUtil.showTost(e.toString());
        }
    }

    /**
     * Reacts to both pull gestures on mFreshLy.
     */
    class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The worker thread does nothing except post refreshFinish back to the UI thread, so
            // page and the loaded data stay as they are.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            pullToRefreshLayout.refreshFinish();
                        }
                    });

                }
            }).start();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // The page limit comes from HelpUtil.getPage using the total (parsed from a string)
            // and the page size; for example, if it returns 3, two load-more pulls request pages 2
            // and 3, and a third pull only shows the all-loaded toast.
            if (page < HelpUtil.getPage(Integer.valueOf(mTopUpRecordInfo.getTotal()) ,mTopUpRecordInfo.getPagesize() )) {
                page = page + 1;
                initTopUpRecord();
                // Load-more is reported as succeeded as soon as the request starts; the rows
                // arrive later through onSuccess.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } else {
                LogUtil.showTost(R.string.refresh_all);
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }
    }


    /**
     * Created along with the activity on the main thread, so handleMessage runs on the UI thread
     * where the list and text views can be changed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    // Sets the empty view before the adapter so that an empty first page shows
                    // mEmptyTv; the total and recharge_count strings are shown exactly as
                    // received.
                    mRecordListview.setEmptyView(mEmptyTv);
                    mTopUpRecordAdapter=new TopUpRecordAdapter(context,mTopUpRecordInfo.getList());
                    mRecordListview.setAdapter(mTopUpRecordAdapter);
                    mTimesTv.setText(mTopUpRecordInfo.getTotal());
                    mMoneyValueTv.setText(mTopUpRecordInfo.getRecharge_count());
                    break;
            }
        }
    };


}
