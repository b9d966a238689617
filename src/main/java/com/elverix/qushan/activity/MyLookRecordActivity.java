/*
 * Shows the signed-in user's browsing history of goods as a paged list, loaded from a history
 * endpoint, and lets the user open an item, delete one entry or clear them all. onResume resets to
 * page 1 and calls initRecord; the first page replaces mCollectInfo and the handler builds a fresh
 * adapter, while later pages requested by onLoadMore are appended to the same list. Deletion
 * starts either from the clear button or from a REQUEST_DELETE message arriving at the handler,
 * which is also handed to RecordAdapter. deleteRecord then posts REQUEST_DELETE_SUCCESS with the
 * position so the handler edits the list and the shown count. The fields page and total are shared
 * between the loader and the load-more listener.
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
import com.elverix.qushan.adapter.RecordAdapter;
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

public class MyLookRecordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mNumHintTv;
    private Button mClearBt;
    private RelativeLayout mHintRl;
    private LinearLayout mEmptyLy;
    private PullToRefreshLayout mFreshLy;
    private PullableUpListView mGoodsListLv;

    private RecordAdapter mRecordAdapter;
    /**
     * Holds the accumulated entries and the server's total count; it stays null until the first
     * page parses, so item clicks and the delete cases rely on a load having finished.
     */
    private CollectInfo mCollectInfo;

    /**
     * One-based number of the page last requested; failed loads of later pages roll it back.
     */
    private int page = 1;
    /**
     * Page count derived from the total entries and page size; it is 0 before the first load, so
     * onLoadMore only shows the all-loaded hint until then.
     */
    private int total = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_record);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mNumHintTv = (TextView) findViewById(R.id.num_hint_tv);
        mClearBt = (Button) findViewById(R.id.clear_bt);

        mHintRl = (RelativeLayout) findViewById(R.id.hint_rl);
        mEmptyLy = (LinearLayout) findViewById(R.id.empty_ly);
        mFreshLy = (PullToRefreshLayout) findViewById(R.id.fresh_ly);
        mGoodsListLv = (PullableUpListView) findViewById(R.id.goods_list_lv);
        mFreshLy.setOnRefreshListener(new MyrefreshListner());

        mBackIv.setOnClickListener(this);
        mClearBt.setOnClickListener(this);
        mGoodsListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyLookRecordActivity.this, GoodsDetailActivity.class);
                // The clicked position indexes mCollectInfo's list directly, because the adapter
                // is built over that same list.
                intent.putExtra("goods_detail_id",mCollectInfo.getList().get(position).getGoodsid());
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
            case R.id.clear_bt:
                // An empty id list with position -1 clears the whole history
                String ids = "";
                deleteRecord(ids, -1);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forcing page 1 makes initRecord replace the list rather than append, so coming back to
        // this screen reloads from scratch.
        page = 1;
        initRecord();
    }

    private void initRecord() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("page", String.valueOf(page));
                // Credentials go on the shared application client before every request; an empty
                // user id or token is sent as an empty header value.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.example/Shop/history", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // Error replies carry a "status" key and list replies do not, so its
                            // presence means only the message is shown.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                if (page == 1) {
                                    mCollectInfo = GsonUtil.stringToClass(CollectInfo.class, content);
                                    // The resulting page count is what onLoadMore compares page
                                    // against to decide whether more can be fetched.
                                    total = HelpUtil.getPage(Integer.valueOf(mCollectInfo.getTotal()), mCollectInfo.getPagesize());
                                    // View setup runs in the handler's REQUEST_SUCCESS case, which
                                    // also creates the adapter for this list.
                                    handler.obtainMessage(REQUEST_SUCCESS).sendToTarget();
                                } else {
                                    CollectInfo newCollectInfo = new CollectInfo();
                                    newCollectInfo = GsonUtil.stringToClass(CollectInfo.class, content);
                                    // Appending into the list the adapter already wraps means a
                                    // notify is enough; total is recomputed from the count kept
                                    // from the first page, since mCollectInfo's total is not
                                    // replaced here.
                                    mCollectInfo.getList().addAll(newCollectInfo.getList());
                                    total = HelpUtil.getPage(Integer.valueOf(mCollectInfo.getTotal()), mCollectInfo.getPagesize());
                                    mRecordAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            DialogUtil.hideHubWaitDialog();
                            // Stepping back lets the next load-more ask for the same page again
                            // instead of skipping it.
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
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }

    }


    private void deleteRecord(String ids, final int position) {
        try {
            if (HttpUtil.haveInternet(context)) {
                // The ids go straight into the URL path.
                String url = "https://api.example/Shop/history/ids/" + ids;
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.delete(context, url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // Only status 200 counts as success; a reply without a status key
                            // changes nothing and shows no message.
                            if (obj.has("status")) {
                                if (obj.getInt("status") == 200) {
                                    // The position travels as arg1 so the handler knows which
                                    // entry to drop, or -1 for all.
                                    handler.obtainMessage(REQUEST_DELETE_SUCCESS, position, 0).sendToTarget();
                                } else {
                                    LogUtil.showToast(obj.getString("message"));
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


    class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // Pulling down does not reload data; a background thread just posts the end of the
            // refresh animation back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyLookRecordActivity.this.runOnUiThread(new Runnable() {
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
            // With page 2 and total 3, page becomes 3 and that page is requested; with page 3 and
            // total 3 the all-loaded hint shows. Either way the footer is finished at once, before
            // the request returns.
            if (page < total) {
                page++;
                initRecord();
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } else {
                LogUtil.showTost(R.string.refresh_all);
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }
    }


    /**
     * Message codes: a first page loaded, a row asked to be deleted, and a delete confirmed by the
     * server.
     */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_DELETE = 1;
    public static final int REQUEST_DELETE_SUCCESS = 2;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    // The list shows mEmptyLy when its adapter has no rows; the visibility
                    // switches below also hide the whole list area.
                    mGoodsListLv.setEmptyView(mEmptyLy);
                    if (mCollectInfo.getList() == null || mCollectInfo.getList().size() <= 0) {
                        mFreshLy.setVisibility(View.GONE);
                        mHintRl.setVisibility(View.GONE);
                        mEmptyLy.setVisibility(View.VISIBLE);
                    } else {
                        mFreshLy.setVisibility(View.VISIBLE);
                        mHintRl.setVisibility(View.VISIBLE);
                        mEmptyLy.setVisibility(View.GONE);
                        mNumHintTv.setText("我的足迹(" + mCollectInfo.getTotal() + ")");
                    }
                    // A new adapter is built on each first-page load over mCollectInfo's list and
                    // is given this handler so it can post messages back here.
                    mRecordAdapter = new RecordAdapter(context, mCollectInfo.getList(),handler);
                    mGoodsListLv.setAdapter(mRecordAdapter);
                    break;
                case REQUEST_DELETE:
                    int position = msg.arg1;
                    // arg1 is the row index; the entry's id is looked up here and the same index
                    // is carried through deleteRecord to REQUEST_DELETE_SUCCESS.
                    String id = mCollectInfo.getList().get(position).getId();
                    deleteRecord(id, position);
                    break;
                case REQUEST_DELETE_SUCCESS:
                    int arg = msg.arg1;
                    // -1 comes from the clear button and empties the whole list; any other value
                    // removes that single row.
                    if (arg == -1) {
                        mCollectInfo.getList().clear();
                    } else {
                        mCollectInfo.getList().remove(arg);
                    }
                    // The adapter wraps this same list, so notifying it is enough to redraw after
                    // the removal.
                    mRecordAdapter.notifyDataSetChanged();
                    if (mCollectInfo.getList() == null || mCollectInfo.getList().size() <= 0) {
                        mFreshLy.setVisibility(View.GONE);
                        mHintRl.setVisibility(View.GONE);
                        mEmptyLy.setVisibility(View.VISIBLE);
                    } else {
                        mFreshLy.setVisibility(View.VISIBLE);
                        mHintRl.setVisibility(View.VISIBLE);
                        mEmptyLy.setVisibility(View.GONE);
                        // The total is stored as a string, so it is parsed, decremented and turned
                        // back into text; for example "5" becomes "4" and the header reads
                        // 我的足迹(4). This runs only while entries remain, and the page count in
                        // total is left unchanged.
                        mCollectInfo.setTotal((Integer.valueOf(mCollectInfo.getTotal()) - 1) + "");
                        mNumHintTv.setText("我的足迹(" + mCollectInfo.getTotal() + ")");
                    }
                    break;
            }
        }
    };
}
