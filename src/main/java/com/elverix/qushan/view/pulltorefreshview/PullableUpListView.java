package com.elverix.qushan.view.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 只能上拉加载更多的ListView
 */
public class PullableUpListView extends ListView implements Pullable {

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

    @Override
    public boolean canPullUp() {
        // 没有数据或最后一项已完全显示时可以上拉
        if (getCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() == getCount() - 1) {
            View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            return last != null && last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
        }
        return false;
    }
}
