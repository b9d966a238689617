/*
 * Shows a paged list of the member's "credit2" account records, plus a spent amount and a count.
 * onCreate fetches page 1 through initExpenseRecord. That response replaces mExpenseRecordInfo and
 * is posted to handler, which builds the adapter and fills the header texts. A pull-up goes to
 * onLoadMore, which raises page and calls initExpenseRecord again; that response is appended to
 * the same list and the adapter is notified. All of these share the page field, and a failed later
 * page steps it back.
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
import com.elverix.qushan.adapter.ExpenseRecordAdapter;
import com.elverix.qushan.info.MyAccountMoney.ExpenseRecordInfo;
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

public class ExpenseRecordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private PullToRefreshLayout mFreshLy;
    private PullableUpListView mRecordListview;
    private TextView mEmptyTv;
    private TextView mMoneyValueTv;
    private TextView mTimesTv;

    private static final int REQUEST_SUCCESS = 0;
    /**
     * 1-based page of the last request; raised before a load-more request and lowered again if
     * that request fails, so it keeps naming the last page asked for.
     */
    private int page = 1;
    /**
     * Holds page 1's response; later pages only add items to its list, so total and pagesize stay
     * those of page 1.
     */
    private ExpenseRecordInfo mExpenseRecordInfo;
    private ExpenseRecordAdapter mExpenseRecordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_record);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mEmptyTv = (TextView) findViewById(R.id.empty_tv);
        mMoneyValueTv = (TextView) findViewById(R.id.money_value_tv);
        mTimesTv = (TextView) findViewById(R.id.times_tv);
        mFreshLy = (PullToRefreshLayout) findViewById(R.id.fresh_ly);
        mRecordListview = (PullableUpListView) findViewById(R.id.record_listview);
        mFreshLy.setOnRefreshListener(new MyrefreshListner());
        mBackIv.setOnClickListener(this);
        initExpenseRecord();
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
    /**
     * Built while the activity is constructed, so handleMessage runs on the main thread, where the
     * list and texts may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    // The empty view is attached only once data has arrived, so it is not shown
                    // during the first load.
                    mRecordListview.setEmptyView(mEmptyTv);
                    mExpenseRecordAdapter = new ExpenseRecordAdapter(context, mExpenseRecordInfo.getList());
                    mRecordListview.setAdapter(mExpenseRecordAdapter);
                    // A null or empty amount shows as the rmb prefix followed by 0.00.
                    if (mExpenseRecordInfo.getConsumption_amount() != null && !mExpenseRecordInfo.getConsumption_amount().isEmpty()) {
                        mMoneyValueTv.setText(getResources().getString(R.string.rmb) + mExpenseRecordInfo.getConsumption_amount());
                    } else {
                        mMoneyValueTv.setText(getResources().getString(R.string.rmb) + "0.00");
                    }
                    mTimesTv.setText(mExpenseRecordInfo.getTotal());
                    break;
            }
        }
    };
    private void initExpenseRecord() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                // Every request asks for type credit2 and the current page.
                params.put("type", "credit2");
                params.put("page", String.valueOf(page));
                // Both headers are set on the shared application client just before the call, with
                // values from the stored member info.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                // The wait dialog is hidden again in every callback path below, parse failures
                // included.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.example/Member/logs", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A response with a message key is treated as an error and is only
                            // toasted; the list and page are not changed.
                            if (obj.has("message")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                // Page 1 replaces the whole record and goes through the handler to
                                // build a new adapter. Later pages append to the existing list and
                                // only notify the adapter, so they depend on page 1 having loaded.
                                if (page == 1) {
                                    mExpenseRecordInfo = GsonUtil.stringToClass(ExpenseRecordInfo.class, content);
                                    handler.obtainMessage(REQUEST_SUCCESS).sendToTarget();
                                } else {
                                    ExpenseRecordInfo moreExpenseRecordInfo = GsonUtil.stringToClass(ExpenseRecordInfo.class, content);
                                    mExpenseRecordInfo.getList().addAll(moreExpenseRecordInfo.getList());
                                    mExpenseRecordAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure hides the wait dialog and steps the page back, so the
                            // next pull-up asks for it again. The list keeps its previous content.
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
                        // Rolling back keeps page on the last page loaded: a failed request for
                        // page 3 sets it back to 2, so the next pull-up asks for 3 again.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
            } else {
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception e) {
            // Exceptions thrown while the request is being built, such as from the member info,
            // are only shown as a toast.
            LogUtil.showTost(e.toString());
        }
    }
    class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {

        /**
         * A pull-down does not refetch. A thread only posts refreshFinish back to the UI thread,
         * so the indicator closes at once and the shown data stays.
         */
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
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
            // Fetches the next page only while page is below the count HelpUtil.getPage derives
            // from total and page size. Until page 1 has loaded there is no next page.
            if(mExpenseRecordInfo != null && page<HelpUtil.getPage(Integer.valueOf(mExpenseRecordInfo.getTotal()),mExpenseRecordInfo.getPagesize())){
                page++;
                initExpenseRecord();
                // loadmoreFinish runs right after the request is sent, so the footer closes before
                // the new rows arrive.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }else{
                LogUtil.showTost(R.string.refresh_all);
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }

    }
}
