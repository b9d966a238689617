/*
 * ListView that keeps its parent's pull-up check but never allows a pull down, so inside a
 * PullToRefreshLayout it can only load more.
 */
package com.elverix.qushan.view.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只能上拉加载更多的ListView
 */
public class PullableUpListView extends PullableUpDownListView {

    public PullableUpListView(Context context) {
        super(context);
    }

    public PullableUpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableUpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        // 只支持上拉加载
        return false;
    }
}
