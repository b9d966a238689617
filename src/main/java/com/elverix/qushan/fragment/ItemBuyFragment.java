/*
 * Shows the goods of one parent category: a horizontal strip of its child categories above a paged
 * grid of goods. Both read the shared category list held in BuyFragment. onCreate picks the parent
 * from the fragment argument and copies its children, and onCreateView wires the views and fetches
 * page 1. getGoodsList sends the parent id, child id and page number; a page-1 reply replaces the
 * data and posts INIT_REQUEST to the handler, which rebuilds the grid adapter, while later pages
 * are appended in place. Picking a child, or any GOODS_REQUEST message, resets paging and fetches
 * again.
 */
package com.elverix.qushan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.ItemBuyGoodsAdapter;
import com.elverix.qushan.adapter.ItemBuyTypeAdapter;
import com.elverix.qushan.info.GoodsCategoryFirstInfo;
import com.elverix.qushan.info.GoodsCategoryInfo;
import com.elverix.qushan.info.GoodsListInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.HorizontalListView;
import com.elverix.qushan.view.pulltorefreshview.PullToRefreshLayout;
import com.elverix.qushan.view.pulltorefreshview.PullableUpGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ItemBuyFragment extends Fragment {

    private HorizontalListView mTypeListview;

    private PullableUpGridView mTypeGoodsListview;

    private ItemBuyTypeAdapter mItemBuyTypeAdapter;

    private ItemBuyGoodsAdapter mItemBuyGoodsAdapter;

    private PullToRefreshLayout mFreshLy;

    /**
     * Local copy of the chosen parent's children, in the same order as that parent's children list
     * in BuyFragment, so childrenPosition indexes both. It is empty when the parent has no
     * children, and requests then send an empty child id.
     */
    private List<GoodsCategoryFirstInfo> mGoodsCategoryInfoList = new ArrayList<>();

    /**
     * Handler message codes: INIT_REQUEST follows a page-1 reply, GOODS_REQUEST restarts from page
     * 1 with the current child.
     */
    public static final int INIT_REQUEST = 0;

    public static final int GOODS_REQUEST = 1;

    private int childrenPosition = 0; //子分类

    private int superPosition = 0; //父分类

    /**
     * One-based page sent to the server; it is set to 1 for each first load or category change and
     * increased by load-more.
     */
    private int page = 1;

    private TextView mEmptyTv;

    /**
     * All goods loaded so far for the current category; page 1 replaces it, later pages append to
     * its list, and the grid adapter reads that list.
     */
    private GoodsListInfo mGoodsListInfo;

    private Context context;

    /**
     * The no-argument Handler uses the Looper of the thread that builds the fragment; it is also
     * handed to ItemBuyTypeAdapter, so GOODS_REQUEST can arrive from there too.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_REQUEST:
                    mTypeGoodsListview.setEmptyView(mEmptyTv);
                    // A new adapter is built for every page-1 result, so the grid shows the list
                    // of the category just loaded.
                    mItemBuyGoodsAdapter = new ItemBuyGoodsAdapter(context, mGoodsListInfo.getList());
                    mTypeGoodsListview.setAdapter(mItemBuyGoodsAdapter);
                    break;
                case GOODS_REQUEST:
                    page = 1;
                    // When goods are already loaded, the holder is swapped for an empty
                    // GoodsListInfo; the page-1 reply later overwrites it.
                    if (mGoodsListInfo != null && mGoodsListInfo.getList() != null && mGoodsListInfo.getList().size() > 0){
                        mGoodsListInfo = new GoodsListInfo();
                    }
                    if (mGoodsCategoryInfoList == null || mGoodsCategoryInfoList.size() <= 0){
                        getGoodsList("");
                    }else{
                        // The id comes from BuyFragment's list at superPosition and
                        // childrenPosition, the same child the local copy holds.
                        getGoodsList(BuyFragment.mGoodsCategoryInfoList.get(superPosition).getChildren().get(childrenPosition).getId());
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The "children" argument holds the parent category index; for example 2 selects the third
        // top-level category.
        superPosition = getArguments().getInt("children");
        mGoodsCategoryInfoList.addAll(BuyFragment.mGoodsCategoryInfoList.get(superPosition).getChildren());
        // Makes sure one child is checked: if none was, the first is marked, matching
        // childrenPosition's starting value 0. Example: three unchecked children leave child 0
        // checked.
        boolean isHasCheck = false;
        for (int i = 0 ; i < mGoodsCategoryInfoList.size() ; i++){
            if (mGoodsCategoryInfoList.get(i).isCheck()){
                isHasCheck = true;
            }
        }
        if (!isHasCheck && mGoodsCategoryInfoList.size() > 0 ){
            mGoodsCategoryInfoList.get(0).setIsCheck(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_buy_fragment, null);
        mEmptyTv = (TextView) view.findViewById(R.id.empty_tv);
        mTypeListview = (HorizontalListView) view.findViewById(R.id.type_listview);
        mFreshLy = (PullToRefreshLayout) view.findViewById(R.id.fresh_ly);
        mTypeGoodsListview = (PullableUpGridView) view.findViewById(R.id.type_goods_listview);
        mFreshLy.setOnRefreshListener(new MyrefreshListner());

        mTypeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the child that is already checked does nothing; otherwise every flag is
                // cleared so only the tapped child stays checked, and GOODS_REQUEST reloads page 1
                // for it.
                if (!mGoodsCategoryInfoList.get(position).isCheck()){
                    for (int i = 0 ; i < mGoodsCategoryInfoList.size() ; i++){
                        mGoodsCategoryInfoList.get(i).setIsCheck(false);
                    }
                    childrenPosition = position;
                    mGoodsCategoryInfoList.get(position).setIsCheck(true);
                    handler.obtainMessage(GOODS_REQUEST).sendToTarget();
                }
            }
        });

        // With children, the strip is shown and page 1 is fetched for the child at
        // childrenPosition; without them the strip is hidden and only the parent id filters the
        // request.
        if (mGoodsCategoryInfoList != null && mGoodsCategoryInfoList.size() > 0){
            mItemBuyTypeAdapter = new ItemBuyTypeAdapter(context, mGoodsCategoryInfoList, handler);
            mTypeListview.setAdapter(mItemBuyTypeAdapter);
            mTypeListview.setVisibility(View.VISIBLE);
            page = 1;
            getGoodsList(BuyFragment.mGoodsCategoryInfoList.get(superPosition).getChildren().get(childrenPosition).getId());
        }else{
            mTypeListview.setVisibility(View.GONE);
            page = 1;
            getGoodsList("");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a GET with "pcate" as the parent id, "ccate" as the given child id (empty when there
     * are no children) and "page". Offline, only a toast is shown; an exception while building the
     * request is shown as toast text.
     */
    private void getGoodsList(String ccate) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("ccate", ccate);
                requestParams.put("pcate", BuyFragment.mGoodsCategoryInfoList.get(superPosition).getId());
                requestParams.put("page", String.valueOf(page));
                // The headers are set on the shared client in QushanApplication, so its later
                // requests carry them too; an empty user id or token is sent as an empty string.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                // The wait dialog opened here is closed on success, on a parse exception and on
                // failure.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.example/Shop", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A reply with a "status" key is treated as an error, and only its
                            // message is shown.
                            if (obj.has("status")){
                                LogUtil.showToast(obj.getString("message"));
                            }else{
                                // Page 1 replaces the stored goods and, through INIT_REQUEST, the
                                // adapter.
                                if (page == 1){
                                    mGoodsListInfo = GsonUtil.stringToClass(GoodsListInfo.class, content);
                                    GoodsCategoryInfo mGoodsCategoryInfo = new GoodsCategoryInfo();
                                    // When the reply has no current category, the selected child's
                                    // name fills it in, or the parent's when it has no children.
                                    if (mGoodsListInfo.getCurrent_category() == null){
                                        mGoodsCategoryInfo.setName(mGoodsCategoryInfoList.size() > 0 ? BuyFragment.mGoodsCategoryInfoList.get(superPosition).getChildren().get(childrenPosition).getName() : BuyFragment.mGoodsCategoryInfoList.get(superPosition).getName());
                                        mGoodsListInfo.setCurrent_category(mGoodsCategoryInfo);
                                    }
                                    handler.obtainMessage(INIT_REQUEST).sendToTarget();
                                }else{
                                    // Later pages append to the existing list and refresh the
                                    // current adapter; an empty page only shows a no-more-data
                                    // toast, and page keeps its increased value.
                                    GoodsListInfo mNewGoodsListInfo = GsonUtil.stringToClass(GoodsListInfo.class, content);
                                    if (mNewGoodsListInfo.getList() != null && mNewGoodsListInfo.getList().size() > 0){
                                        mGoodsListInfo.getList().addAll(mNewGoodsListInfo.getList());
                                        mItemBuyGoodsAdapter.notifyDataSetChanged();
                                    }else{
                                        LogUtil.showToast("没有更多数据");
                                    }
                                }
                            }
                        }catch (Exception e){
                            // Any error while parsing or applying the reply only closes the
                            // dialog.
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
     * Listener for the pull layout's refresh and load-more gestures.
     */
    class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {

        /**
         * Pull-down only ends the refresh indicator, through the UI thread; the goods are not
         * fetched again.
         */
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 千万别忘了告诉控件刷新完毕了哦！
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshLayout.refreshFinish();
                        }
                    });
                }
            }).start();

        }

        /**
         * Increases page before the request, e.g. from 1 to 2, then reports success to the layout
         * at once, because getGoodsList returns before the reply arrives.
         */
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
            page++;
            if (mGoodsCategoryInfoList != null && mGoodsCategoryInfoList.size() > 0){
                getGoodsList(BuyFragment.mGoodsCategoryInfoList.get(superPosition).getChildren().get(childrenPosition).getId());
            }else{
                getGoodsList("");
            }
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }

    }
}
