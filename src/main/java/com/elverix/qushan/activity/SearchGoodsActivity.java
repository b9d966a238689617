/*
 * Searches goods by keyword and keeps a saved history of past keywords, shown as tappable tags. A
 * search starts from the Enter key or from a tag tap. searchGoods sends the keyword and parses a
 * result array into mSearchGoodsInfoList, then posts INIT_REQUEST_SUCCESS to the handler. The
 * handler swaps the history panel for the results grid, adds the keyword to history if it is new,
 * and builds a fresh adapter. Emptying the text box brings the history panel back.
 * mSearchRecordInfo is loaded once in onCreate and is then shared by the handler, the delete
 * button and the text watcher.
 */
package com.elverix.qushan.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.SearchGoodsAdapter;
import com.elverix.qushan.info.SearchGoodsInfo;
import com.elverix.qushan.info.SearchRecordInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.SearchRecordUtil;
import com.elverix.qushan.view.MyEditText;
import com.elverix.qushan.view.taglistview.Tag;
import com.elverix.qushan.view.taglistview.TagListView;
import com.elverix.qushan.view.taglistview.TagView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener {
    // UI 对象
    private RelativeLayout    mEmptyRl, mCancerRl;
    /**
     * This frame and mSearchRecordLy are shown one at a time: the frame holds the results and the
     * layout holds the history.
     */
    private FrameLayout       mContentFl;
    private GridView          mGoodsListview;
    private MyEditText        mSearchEt;
    private LinearLayout      mSearchRecordLy;
    private TagListView       mTagListView;
    private ImageView         mDelRecordIv;

    // 全局变量
    private SearchGoodsAdapter mSearchGoodsAdapter;
    /**
     * The search callback replaces this whole list with each new result array, so the adapter must
     * be rebuilt afterwards.
     */
    private List<SearchGoodsInfo>
                               mSearchGoodsInfoList = new ArrayList<SearchGoodsInfo>();
    /**
     * Holds the last keyword sent to the server; the Enter handler compares against it to skip
     * repeat searches.
     */
    private String searchContent = "";
    private SearchRecordInfo   mSearchRecordInfo;

    private static final int
    INIT_REQUEST_SUCCESS = 0;

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * HTTP callback are handled on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_REQUEST_SUCCESS:
                    // 决定显示
                    mSearchRecordLy.setVisibility(View.GONE);
                    mContentFl.setVisibility(View.VISIBLE);

                    // 保存记录（不重复添加相同的搜索内容）
                    if (mSearchRecordInfo.getRecord().size() == 0) {
                        Tag                tag = new Tag();
                        tag.setTitle(searchContent);
                        tag.setChecked(true);
                        tag.setTagId(0);
                        mSearchRecordInfo.getRecord().add(tag);
                        SearchRecordUtil.saveSearchRecord(context, mSearchRecordInfo);
                    } else {
                        // Appends only when no title matches. With history ["a","b"] and keyword
                        // "c", i=0 and i=1 both miss, and at i=1 (size-1) "c" is added and saved.
                        // The size then grows to 3, so i=2 reads the new "c" and breaks. Keyword
                        // "a" breaks at i=0. Every tag gets id 0.
                        for (int i = 0; i < mSearchRecordInfo.getRecord().size(); i++) {
                            if (mSearchRecordInfo.getRecord().get(i).getTitle().equals(searchContent)) {
                                break;
                            } else {
                                if (i == mSearchRecordInfo.getRecord().size() - 1) {
                                    Tag                tag = new Tag();

                                    tag.setTitle(searchContent);
                                    tag.setChecked(true);
                                    tag.setTagId(0);
                                    mSearchRecordInfo.getRecord().add(tag);
                                    SearchRecordUtil.saveSearchRecord(context, mSearchRecordInfo);
                                }
                            }
                        }
                    }

                    // 设置相应的资源
                    mSearchGoodsAdapter = new SearchGoodsAdapter(context, mSearchGoodsInfoList);
                    mGoodsListview.setAdapter(mSearchGoodsAdapter);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);

        // 初始化的控件
        mEmptyRl = (RelativeLayout) findViewById(R.id.empty_rl);
        mCancerRl = (RelativeLayout) findViewById(R.id.cancer_rl);
        mGoodsListview = (GridView) findViewById(R.id.goods_listview);
        mSearchEt = (MyEditText) findViewById(R.id.search_et);
        mSearchRecordLy = (LinearLayout) findViewById(R.id.search_record_ly);
        mDelRecordIv = (ImageView) this.findViewById(R.id.del_record_iv);
        mContentFl = (FrameLayout) this.findViewById(R.id.content_fl);
        mTagListView = (TagListView) this.findViewById(R.id.tagview);

        // 设置相应的监听事件
        mCancerRl.setOnClickListener(this);
        mDelRecordIv.setOnClickListener(this);
        // The grid shows mEmptyRl whenever its adapter has no items, including after the list is
        // cleared.
        mGoodsListview.setEmptyView(mEmptyRl);
        mSearchEt.addTextChangedListener(textWatcher);

        // The stored record, or its tag list, may be absent; both cases get an empty list so the
        // later getRecord().size() and add calls work.
        mSearchRecordInfo = SearchRecordUtil.getSearchRecord(context);

        if (mSearchRecordInfo == null) {
            List<Tag> record = new ArrayList<Tag>();
            mSearchRecordInfo = new SearchRecordInfo();
            mSearchRecordInfo.setRecord(record);
        } else {
            if (mSearchRecordInfo.getRecord() == null) {
                List<Tag> record = new ArrayList<Tag>();
                mSearchRecordInfo.setRecord(record);
            } else {
                mTagListView.setTags(mSearchRecordInfo.getRecord());
            }
        }

        // 设置商品搜索记录
        mTagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView view, Tag tag, int position) {
                // Setting non-empty text leaves the watcher's empty branch untouched. The search
                // then runs without the Enter duplicate check, so tapping the current keyword
                // searches again.
                mSearchEt.setText(tag.getTitle());
                searchContent = tag.getTitle();
                searchGoods();
            }
        });

        // 设置键盘回车事件监听
        this.mSearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter fires for both key down and key up. The second event finds searchContent
                // already equal to the text and is skipped. Returning false lets the edit text
                // handle the key as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String                     nowContent = mSearchEt.getText().toString().trim();
                    if (!nowContent.isEmpty() && !searchContent.equals(nowContent)) {
                        searchContent = nowContent;
                        //隐藏软键盘
                        InputMethodManager         imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        searchGoods();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancer_rl:
                finish();
                break;
            case R.id.del_record_iv:
                // 清除搜索记录
                if (mSearchRecordInfo.getRecord() != null && mSearchRecordInfo.getRecord().size() > 0) {
                    // 用空记录覆盖已保存的搜索记录
                    SearchRecordInfo           searchGoodsInfo = new SearchRecordInfo();
                    SearchRecordUtil.saveSearchRecord(context, searchGoodsInfo);

                    // 从集合中移除所有
                    mSearchRecordInfo.getRecord().clear();

                    // 重新加载标签
                    mTagListView.setTags(mSearchRecordInfo.getRecord());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 搜索事件
    private void searchGoods() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("keywords", searchContent);

                // 判断Token和userID
                QushanApplication.client.addHeader("User-ID", MemberUtil
                            .getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil
                            .getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil
                            .getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil
                            .getMemberInfo(context).getToken());
                // Each callback path below hides this dialog again: success, parse failure and
                // network failure.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Util/search", requestParams,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    DialogUtil.hideHubWaitDialog();
                                    // 返回中含有status时表示没有结果
                                    if (content.contains("status")) {
                                        // 决定显示
                                        mSearchRecordLy.setVisibility(View.GONE);
                                        mContentFl.setVisibility(View.VISIBLE);

                                        // Clearing and notifying leaves the grid empty, so its
                                        // empty view shows.
                                        mSearchGoodsInfoList.clear();
                                        mSearchGoodsAdapter.notifyDataSetChanged();
                                    } else {
                                        // 获取JSONArray
                                        JSONArray objArray = new JSONArray(content);
                                        // 解析json，生成商品列表
                                        mSearchGoodsInfoList = GsonUtil.
                                                    ArrayToList(SearchGoodsInfo.class, objArray);
                                        // UI changes and history saving happen in the handler, not
                                        // in this callback.
                                        handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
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

    TextWatcher textWatcher = new TextWatcher() {
        // Shadows the activity's searchContent; it holds only the box's current text, set on every
        // change.
        String                     searchContent = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchContent = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        };

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the box returns to the history view and drops the last results. The
            // activity's searchContent is cleared too, so the same keyword can be searched again.
            if (searchContent.isEmpty()) {
                SearchGoodsActivity.this.searchContent = "";
                mSearchGoodsInfoList.clear();

                // 决定显示
                mSearchRecordLy.setVisibility(View.VISIBLE);
                // Only the history panel shows, with tags reloaded from the shared record so
                // additions made during this session appear.
                mContentFl.setVisibility(View.GONE);

                // 重新加载标签
                mTagListView.setTags(mSearchRecordInfo.getRecord());
            }
        };
    };

}
