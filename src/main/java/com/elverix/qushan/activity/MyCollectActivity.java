/*
 * Shows the signed-in member's saved goods as a paged list and lets the member clear them.
 * onResume resets the page and calls initCollect, which sends a GET with the page number and the
 * member's id and token as headers. A first-page answer replaces mCollectInfo and posts
 * REQUEST_SUCCESS to the handler, which switches between the list and the empty layout and builds
 * a new CollectAdapter; later pages are appended to the same list. Pulling up loads more while
 * page is below total, and deleteCollect sends a DELETE and empties the local list when the server
 * answers with status 200.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.CollectAdapter;
import com.elverix.qushan.info.myCollect.CollectInfo;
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

/**
 * 注释:我的收藏
 */
public class MyCollectActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView mBackIv;
    private TextView mNumHintTv;
    private Button mClearBt;
    private RelativeLayout mHintRl;
    private LinearLayout mEmptyLy;
    private PullToRefreshLayout mFreshLy;
    private PullableUpListView mGoodsListLv;
    private CollectAdapter mCollectAdapter;
    /**
     * The page to request next. It starts at 1 on each resume and is raised in onLoadMore.
     */
    private int page = 1;
    /**
     * Holds what HelpUtil.getPage returns for the item total and page size of the latest response,
     * and onLoadMore asks for another page only while page is below it. It stays 0 until a
     * response has been parsed, so before that a pull-up only shows the all-loaded toast.
     */
    private int total = 0;
    /**
     * Holds the merged list of every page loaded since the last page-1 answer. The item click, the
     * handler and deleteCollect all read it, and it stays null until the first successful load.
     */
    private CollectInfo mCollectInfo;
    /**
     * Message codes for handler: REQUEST_SUCCESS after a first page is parsed, and DELETE_REQUEST
     * with arg1 holding the list index of the item to drop.
     */
    public static final int REQUEST_SUCCESS = 0;
    public static final int DELETE_REQUEST = 1;
    /**
     * It is created as a field on the main thread, so its messages run on the main looper. It is
     * also passed to each CollectAdapter it builds.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    // A null or empty list hides the list and the count bar and shows the empty
                    // layout; otherwise the reverse. The title then shows the number of items
                    // loaded so far, e.g. ten items on page 1 give 我的收藏(10).
                    if (mCollectInfo.getList() != null
                            && mCollectInfo.getList().size() > 0) {
                        mFreshLy.setVisibility(View.VISIBLE);
                        mHintRl.setVisibility(View.VISIBLE);
                        mEmptyLy.setVisibility(View.GONE);
                        mNumHintTv.setText("我的收藏(" + mCollectInfo.getList().size()
                                + ")");
                    } else {
                        mFreshLy.setVisibility(View.GONE);
                        mHintRl.setVisibility(View.GONE);
                        mEmptyLy.setVisibility(View.VISIBLE);

                    }
                    // A new adapter is built on every first-page load, so the one from an earlier
                    // resume is replaced along with its list.
                    mCollectAdapter = new CollectAdapter(context,
                            mCollectInfo.getList(), handler);
                    mGoodsListLv.setAdapter(mCollectAdapter);
                    break;
                case DELETE_REQUEST:
                    // arg1 is taken as the index, in mCollectInfo's list, of the item to remove.
                    int currentIndex = msg.arg1;
                    mCollectInfo.getList().remove(currentIndex);
                    mCollectAdapter.notifyDataSetChanged();
                    // Unlike the first-page branch, this branch does not set the empty layout
                    // visible. It relies on the empty view registered in onCreate, which
                    // AdapterView shows once the adapter reports no items.
                    if (mCollectInfo.getList() != null
                            && mCollectInfo.getList().size() > 0) {
                        mFreshLy.setVisibility(View.VISIBLE);
                        mHintRl.setVisibility(View.VISIBLE);
                        mNumHintTv.setText("我的收藏(" + mCollectInfo.getList().size()
                                + ")");
                    } else {
                        mFreshLy.setVisibility(View.GONE);
                        mHintRl.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        ;
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        // 返回
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        // 我的收藏条数
        mNumHintTv = (TextView) findViewById(R.id.num_hint_tv);
        // 清空
        mClearBt = (Button) findViewById(R.id.clear_bt);
        // 下端提示布局
        mHintRl = (RelativeLayout) findViewById(R.id.hint_rl);
        // 空布局
        mEmptyLy = (LinearLayout) findViewById(R.id.empty_ly);
        // 全部刷新
        mFreshLy = (PullToRefreshLayout) findViewById(R.id.fresh_ly);
        // 收藏商品列表
        mGoodsListLv = (PullableUpListView) findViewById(R.id.goods_list_lv);
        // AdapterView shows mEmptyLy in place of the list whenever the adapter is missing or
        // empty.
        mGoodsListLv.setEmptyView(mEmptyLy);
        mFreshLy.setOnRefreshListener(new MyrefreshListner());
        // 返回事件
        mBackIv.setOnClickListener(this);
        // 点击清空事件
        mClearBt.setOnClickListener(this);
        // position indexes mCollectInfo's list directly, and the goods id of that entry goes to
        // GoodsDetailActivity under goods_detail_id.
        mGoodsListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(MyCollectActivity.this,
                        GoodsDetailActivity.class);
                intent.putExtra("goods_detail_id",
                        mCollectInfo.getList().get(position).getGoodsid());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            // The clear button passes an empty id string, so the DELETE path ends in ids/ with
            // nothing after it. A 200 answer then empties the whole local list.
            case R.id.clear_bt:
                String ids = "";
                deleteCollect(ids);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads from its first page every time the screen returns to the foreground.
        page = 1;
        initCollect();
    }

    /**
     * 请求网络初始化收藏
     */
    private void initCollect() {
        // Any exception thrown while building the request, for example from the member lookup, is
        // shown as a toast of its text.
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                // The page is the only query parameter; the headers below identify the member.
                requestParams.put("page", String.valueOf(page));
                // The headers are set on the shared application client rather than on this
                // request, so they stay on it for its later requests too.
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
                // Every way out of the request hides this dialog: the first step of onSuccess, its
                // catch, and onFailure.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context,
                        "https://api.example/Shop/favorite", requestParams,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    DialogUtil.hideHubWaitDialog();
                                    JSONObject obj = new JSONObject(content);
                                    // A body with a status key counts as an error answer: its
                                    // message is toasted, and neither the list nor total changes.
                                    if (obj.has("status")) {
                                        LogUtil.showToast(obj
                                                .getString("message"));
                                    } else {
                                        // Page 1 replaces mCollectInfo and leaves the views to the
                                        // handler. Later pages are appended to the existing list
                                        // and only notify the adapter.
                                        if (page == 1) {
                                            mCollectInfo = GsonUtil
                                                    .stringToClass(
                                                            CollectInfo.class,
                                                            content);
                                            // This is recomputed from the response's total and
                                            // page size, so onLoadMore knows where to stop.
                                            total = HelpUtil.getPage(
                                                    Integer.valueOf(mCollectInfo
                                                            .getTotal()),
                                                    mCollectInfo.getPagesize());
                                            handler.obtainMessage(
                                                    REQUEST_SUCCESS)
                                                    .sendToTarget();
                                        } else {
                                            CollectInfo moreCollectInfo = new CollectInfo();
                                            moreCollectInfo = GsonUtil
                                                    .stringToClass(
                                                            CollectInfo.class,
                                                            content);
                                            // addAll on the first page's list needs a page-1
                                            // answer to have set mCollectInfo. Without one, the
                                            // null dereference lands in the catch below and the
                                            // page steps back.
                                            mCollectInfo.getList().addAll(
                                                    moreCollectInfo.getList());
                                            total = HelpUtil.getPage(
                                                    Integer.valueOf(mCollectInfo
                                                            .getTotal()),
                                                    mCollectInfo.getPagesize());
                                            mCollectAdapter
                                                    .notifyDataSetChanged();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any parse or null failure is dropped silently apart from
                                    // hiding the wait dialog and stepping the page back.
                                    DialogUtil.hideHubWaitDialog();
                                    // Stepping back lets the next pull ask for the same page
                                    // again, e.g. a failed page 3 leaves page at 2, and the next
                                    // load more asks for 3 again. Page 1 never goes below 1.
                                    if (page > 1) {
                                        page--;
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
                                DialogUtil.hideHubWaitDialog();
                                // This is the same step-back as in the catch, here for network or
                                // HTTP failures.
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
     * 清空收藏
     */
    private void deleteCollect(String goodsId) {
        try {
            if (HttpUtil.haveInternet(context)) {
                // The ids go in the path, giving .../Shop/favorite/ids/ followed by goodsId.
                String url = "https://api.example/Shop/favorite" + "/" + "ids"
                        + "/" + goodsId;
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
                QushanApplication.client.delete(context, url,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    DialogUtil.hideHubWaitDialog();
                                    JSONObject obj = new JSONObject(content);
                                    // Only a body with status 200 counts as success. A body
                                    // without a status key changes nothing but the dialog.
                                    if (obj.has("status")) {
                                        if (obj.getInt("status") == 200) {
                                            // mCollectInfo and mCollectAdapter must already exist
                                            // here. The list is emptied in place and the refresh
                                            // layout and count bar are hidden, leaving the
                                            // registered empty view to show.
                                            mCollectInfo.getList().clear();
                                            mCollectAdapter
                                                    .notifyDataSetChanged();
                                            mFreshLy.setVisibility(View.GONE);
                                            mHintRl.setVisibility(View.GONE);
                                        } else {
                                            LogUtil.showToast(obj
                                                    .getString("message"));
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
            } else {
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * 刷新监听类
     */
    class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The background thread only posts refreshFinish back to the UI thread. A pull-down
            // closes its indicator without reloading; reloads happen in onResume.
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
            // Example: with total 3, the first two pulls ask for pages 2 and 3, and a third pull
            // shows the all-loaded toast.
            if (page < total) {
                page++;
                initCollect();
                // The load-more indicator is closed as soon as the request is sent, not when its
                // answer arrives.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } else {
                LogUtil.showTost(R.string.refresh_all);
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }
    }
}
