/*
 * Lists the member's coupons under three tabs (unused, used and expired) and loads them page by
 * page. status holds the tab as "0", "1" or "2". onClick sets it together with the past and used
 * flags, resets the page, empties the shown list and calls getCouponList, which sends a GET with
 * those flags and the page number. A page-1 answer replaces mCouponInfo and goes through the
 * handler to build a CouponAdapter for the tab, and later pages are appended. A FINISH_ACTIVITY
 * broadcast closes the screen; the receiver is registered in onCreate and removed in onDestroy.
 */
package com.elverix.qushan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.CouponAdapter;
import com.elverix.qushan.info.myCoupon.CouponInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.pulltorefreshview.PullToRefreshLayout;
import com.elverix.qushan.view.pulltorefreshview.PullableUpListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 注释:我的优惠券
 *
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    /**
     * Query flags for my_coupons. onClick sets them per tab, and getCouponList sends only the ones
     * the current tab uses.
     */
    private String past = "0", used = "0";
    private CouponAdapter mCouponAdapter;
    private LinearLayout mEmptyLy;
    private View mUsedNotLine;// 未使用line
    private View mUsedLine;// 已使用line
    private View mDisabledLine;// 失效ine
    private RadioButton mUsedNotRb;// 未使用
    private RadioButton mUsedRb;// 已使用
    private RadioButton mDisabledRb;// 失效
    private PullToRefreshLayout mFreshLy;
    private PullableUpListView mCouponListview;
    /**
     * Broadcast action that makes receiver close this screen.
     */
    public static final String FINISH_ACTIVITY = "finish_activity";
    private int page = 1;
    /**
     * The selected tab: "0" unused, "1" used, "2" expired. It picks the query flags, goes to
     * CouponAdapter and CouponDetailActivity, and keeps onClick from reloading the tab already
     * shown.
     */
    private String status = "0";
    private CouponInfo mCouponInfo;
    /**
     * The only message code handler acts on; it is sent after a first page is parsed.
     */
    private static final int INIT_REQUEST_SUCCESS = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        // 返回
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        // 空界面
        mEmptyLy = (LinearLayout) findViewById(R.id.empty_ly);
        // 未使用
        mUsedNotRb = (RadioButton) findViewById(R.id.used_not_rb);
        // 已使用
        mUsedRb = (RadioButton) findViewById(R.id.used_rb);
        // 己失效
        mDisabledRb = (RadioButton) findViewById(R.id.disabled_rb);
        // 未使用line
        mUsedNotLine = findViewById(R.id.used_not_line);
        // 已使用line
        mUsedLine = findViewById(R.id.used_line);
        // 己失效line
        mDisabledLine = findViewById(R.id.disabled_line);
        // 全部刷新
        mFreshLy = (PullToRefreshLayout) findViewById(R.id.fresh_ly);
        // 优惠券列表
        mCouponListview = (PullableUpListView) findViewById(R.id.coupon_listview);
        // 加载
        mFreshLy.setOnRefreshListener(new MyrefreshListner());
        // 返回
        mBackIv.setOnClickListener(this);
        // 未用:
        mUsedNotRb.setOnClickListener(this);
        // 已用:
        mUsedRb.setOnClickListener(this);
        // 过无效:
        mDisabledRb.setOnClickListener(this);
        // 动态广播注册接收
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_ACTIVITY); // 只有持有相同的action的接受者才能接收此广播
        registerReceiver(receiver, filter);

        mCouponListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(MyCouponActivity.this,
                        CouponDetailActivity.class);
                // position indexes mCouponInfo's list. The detail screen also gets the current
                // tab, under coupon_status.
                intent.putExtra("coupon_id", mCouponInfo.getList().get(position).getId());// 优惠券ID
                intent.putExtra("coupon_Backtype", mCouponInfo.getList().get(position).getBacktype());
                intent.putExtra("coupon_status", status);
                startActivity(intent);
            }
        });
        // The first load runs here, not in onResume, so returning to the screen keeps the loaded
        // list and page.
        getCouponList();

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
            case R.id.used_not_rb:
                // Tapping the tab already selected does nothing. The unused tab resets both flags
                // to "0", because the other tabs may have set one of them to "1".
                if (!status.equals("0")) {
                    showViewline(0);
                    past = "0";
                    used = "0";
                    status = "0";
                    // Switching tabs starts again from page 1 and empties the current list, and
                    // the list view with it, before the page-1 response replaces mCouponInfo.
                    page = 1;
                    if (mCouponInfo != null && mCouponInfo.getList() != null
                            && mCouponInfo.getList().size() > 0) {
                        mCouponInfo.getList().clear();
                        mCouponAdapter.notifyDataSetChanged();
                    }
                    getCouponList();
                }
                break;
            case R.id.used_rb:
                // Only used is set. past may still be "1" from the expired tab, but getCouponList
                // does not send past for this tab.
                if (!status.equals("1")) {
                    showViewline(1);
                    used = "1";
                    status = "1";
                    page = 1;
                    if (mCouponInfo != null && mCouponInfo.getList() != null
                            && mCouponInfo.getList().size() > 0) {
                        mCouponInfo.getList().clear();
                        mCouponAdapter.notifyDataSetChanged();
                    }
                    getCouponList();
                }
                break;
            case R.id.disabled_rb:
                // past becomes "1". used is left as it is and is not sent for this tab.
                if (!status.equals("2")) {
                    showViewline(2);
                    past = "1";
                    status = "2";
                    page = 1;
                    if (mCouponInfo != null && mCouponInfo.getList() != null
                            && mCouponInfo.getList().size() > 0) {
                        mCouponInfo.getList().clear();
                        mCouponAdapter.notifyDataSetChanged();
                    }
                    getCouponList();
                }
                break;

        }
    }

    // 定义广播接收者
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            if (action.equals(FINISH_ACTIVITY)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate; without it the receiver would leak with
        // the destroyed activity.
        unregisterReceiver(receiver);
    }

    /**
     * 切换选项时的下划线显示处理
     */
    private void showViewline(int position) {
        // position must be 0, 1 or 2, in the order unused, used, expired; any other value throws
        // ArrayIndexOutOfBoundsException.
        View[] viewArray = {mUsedNotLine, mUsedLine, mDisabledLine};
        for (int i = 0; i < 3; i++) {
            viewArray[i].setVisibility(View.GONE);
        }
        viewArray[position].setVisibility(View.VISIBLE);
    }

    /**
     * 请求网络优惠列表
     */
    private void getCouponList() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();

                // 未使用
                if (status.equals("0")) {
                    // Example: tab 0 sends used=0 and past=0, tab 1 sends used=1, and tab 2 sends
                    // past=1, each along with page.
                    requestParams.put("used", used);
                    requestParams.put("past", past);
                } else if (status.equals("1")) {
                    requestParams.put("used", used);
                } else if (status.equals("2")) {
                    requestParams.put("past", past);
                }
                requestParams.put("page", String.valueOf(page));
                QushanApplication.client
                        .addHeader(
                                "User-ID",
                                MemberUtil.getMemberInfo(context).getUserId()
                                        .isEmpty() ? "" : MemberUtil
                                        .getMemberInfo(context).getUserId());
                QushanApplication.client
                        .addHeader(
                                "Authorization",
                                MemberUtil.getMemberInfo(context).getToken()
                                        .isEmpty() ? "" : MemberUtil
                                        .getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.example/Member/my_coupons", requestParams,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    DialogUtil.hideHubWaitDialog();
                                    // 获取成功
                                    JSONObject obj = new JSONObject(content);
                                    // A body with a status key carries no list. On page 1 the
                                    // empty view is attached; on later pages a no-more-data toast
                                    // is shown.
                                    if (obj.has("status")) {
                                        if (page == 1) {
                                            mCouponListview
                                                    .setEmptyView(mEmptyLy);
                                        } else {
                                            LogUtil.showToast("没有更多数据");
                                        }
                                    } else {
                                        if (page == 1) {
                                            // This replaces any list from an earlier tab or pull,
                                            // and the handler then builds an adapter on the new
                                            // one.
                                            mCouponInfo = GsonUtil
                                                    .stringToClass(
                                                            CouponInfo.class,
                                                            content);
                                            handler.obtainMessage(
                                                    INIT_REQUEST_SUCCESS)
                                                    .sendToTarget();
                                        } else {
                                            CouponInfo moreCouponInfo = new CouponInfo();
                                            moreCouponInfo = GsonUtil.stringToClass(CouponInfo.class, content);
                                            // Appending needs a page-1 list to exist. Without one,
                                            // the null dereference lands in the catch and the page
                                            // steps back.
                                            mCouponInfo.getList().addAll(moreCouponInfo.getList());
                                            mCouponAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Parse failures hide the wait dialog and step the page back,
                                    // and the list stays as it was.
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
                                // Network or HTTP failures also step back, e.g. a failed page 4
                                // returns page to 3, so the next pull asks for 4 again.
                                if (page > 1) {
                                    page--;
                                }
                            }
                        });
            } else {
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * It is initialised as a field when the activity is constructed on the main thread, so it runs
     * on the main looper. getCouponList can post to it although it is declared further down.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 优惠列表
                case INIT_REQUEST_SUCCESS:
                    // The empty view is attached here and in the status-body branch of
                    // getCouponList; before either runs, the list has none.
                    mCouponListview.setEmptyView(mEmptyLy);
                    // Each first-page load builds a new adapter carrying the current tab's status,
                    // so switching tabs rebuilds it.
                    mCouponAdapter = new CouponAdapter(context, mCouponInfo.getList(),status);
                    mCouponListview.setAdapter(mCouponAdapter);
                    break;
            }
        }
    };

    /**
     * 刷新监听类
     */
    class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // Only refreshFinish is posted back to the UI thread; a pull-down does not reload the
            // coupons.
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
            // The page rises with each pull and steps back when its request fails. The end is only
            // found when the server answers with a status body.
            page++;
            getCouponList();
            // The load-more indicator is closed as soon as the request is sent, before its answer
            // arrives.
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }
}
