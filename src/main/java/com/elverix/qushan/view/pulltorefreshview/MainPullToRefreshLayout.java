/*
 * Pull-to-refresh layout whose listener receives a MainPullToRefreshLayout instead of the base
 * type. setOnRefreshListener wraps the caller's listener in a base-class listener that forwards
 * each callback.
 */
package com.elverix.qushan.view.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页用的下拉刷新布局，用法同PullToRefreshLayout（只放一个Pullable内容控件）
 */
public class MainPullToRefreshLayout extends PullToRefreshLayout {

    public MainPullToRefreshLayout(Context context) {
        super(context);
    }

    public MainPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainPullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The base-class argument is ignored and MainPullToRefreshLayout.this is passed
                // instead. The caller can then call refreshFinish or loadmoreFinish on it without
                // a cast.
                listener.onRefresh(MainPullToRefreshLayout.this);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                listener.onLoadMore(MainPullToRefreshLayout.this);
            }
        });
    }

    /**
     * 刷新/加载更多的监听
     */
    public interface OnRefreshListener {
        void onRefresh(MainPullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(MainPullToRefreshLayout pullToRefreshLayout);
    }
}
