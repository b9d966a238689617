/*
 * Lists the coupons the member can claim, page by page, and opens GetCouponDetailActivity for the
 * tapped one. getCouponList fetches the page held in the shared page field. Page 1's response
 * becomes mGetCouponInfo and is posted to handler to build the adapter; later pages are appended
 * to that list. A pull-up raises page and fetches with no end check, and a failed or unparsable
 * response steps page back. A pull-down only closes the refresh indicator.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.GetCouponAdapter;
import com.elverix.qushan.info.myCoupon.GetCouponInfo;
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

public class GetCouponActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private PullToRefreshLayout mFreshLy;
    private PullableUpListView mCouponListview;
    private RelativeLayout mEmptyRl;

    /**
     * 1-based page of the last request, shared by getCouponList and onLoadMore.
     */
    private int page = 1;
    private static final int INIT_REQUEST_SUCCESS = 0;
    /**
     * Page 1's response. Its list grows in place as later pages are appended, and item clicks
     * index into it by position.
     */
    private GetCouponInfo mGetCouponInfo;
    private GetCouponAdapter mGetCouponAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_get);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mEmptyRl = (RelativeLayout) findViewById(R.id.empty_rl);
        mFreshLy = (PullToRefreshLayout) findViewById(R.id.fresh_ly);
        mCouponListview = (PullableUpListView) findViewById(R.id.coupon_listview);
        mFreshLy.setOnRefreshListener(new MyrefreshListner());
        mBackIv.setOnClickListener(this);
        mCouponListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView< ?> parent, View view,
                                    int position, long id) {
                // The coupon id and Backtype travel under the keys GetCouponDetailActivity reads.
                // The position indexes mGetCouponInfo's list, so that list must still hold the
                // rows that are shown.
                Intent intent = new Intent(GetCouponActivity.this, GetCouponDetailActivity.class);
                intent.putExtra("coupon_id", mGetCouponInfo.getList().get(position).getId());
                intent.putExtra("coupon_Backtype", mGetCouponInfo.getList().get(position).getBacktype());
                startActivity(intent);
            }
        });
        getCouponList();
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
     * Built with the activity, so its messages are handled on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_REQUEST_SUCCESS:
                    // The empty layout is attached only after the first page has arrived.
                    mCouponListview.setEmptyView(mEmptyRl);
                    mGetCouponAdapter = new GetCouponAdapter(context, mGetCouponInfo.getList());
                    mCouponListview.setAdapter(mGetCouponAdapter);
                    break;
            }
        }
    };
    private void getCouponList() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                // The only request parameter is the page number.
                params.put("page", String.valueOf(page));
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.example/Member/coupon", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // This endpoint signals an error with a status key, and the reply's
                            // message is toasted. If message is missing, getString throws and the
                            // catch below handles it as a failure.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                // Page 1 replaces the record through the handler; later pages
                                // append and notify the existing adapter.
                                if (page == 1) {
                                    mGetCouponInfo = GsonUtil.stringToClass(GetCouponInfo.class, content);
                                    handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
                                } else {
                                    GetCouponInfo moreCouponInfo = GsonUtil.stringToClass(GetCouponInfo.class, content);
                                    // If a later page arrives before page 1 has loaded,
                                    // mGetCouponInfo is still null. The exception lands in the
                                    // catch below, which steps page back.
                                    mGetCouponInfo.getList().addAll(moreCouponInfo.getList());
                                    mGetCouponAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            DialogUtil.hideHubWaitDialog();
                            // A pull-up from page 1 asks for page 2; if it fails, page goes back
                            // to 1 and the next pull-up asks for 2 again.
                            if (page > 1) {
                                page--;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        DialogUtil.hideHubWaitDialog();
                        if (page > 1) {
                            page--;
                        }
                    }
                });
            } else {
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception e) {
            LogUtil.showTost(e.toString());
        }
    }
    class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {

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
            // page is raised before the request, with no check against a total. Each pull-up asks
            // for the next page whatever the list already holds.
            page++;
            getCouponList();
            // The footer closes as soon as the request is sent, not when its response arrives.
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }

    }
}
