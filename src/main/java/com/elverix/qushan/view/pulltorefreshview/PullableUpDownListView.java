/*
 * ListView that allows a pull down when it has no items or its first item is fully shown at the
 * top, and a pull up when it has no items or its last item is fully shown at the bottom.
 */
package com.elverix.qushan.view.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的ListView
 */
public class PullableUpDownListView extends ListView implements Pullable {

    public PullableUpDownListView(Context context) {
        super(context);
    }

    public PullableUpDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableUpDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        // 没有数据或第一项已完全显示时可以下拉
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        // getChildAt indexes only the visible rows, so child 0 is adapter position 0 only when the
        // first visible position is 0. Its top must also not sit above the top padding.
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        // 没有数据或最后一项已完全显示时可以上拉
        if (getCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() == getCount() - 1) {
            // Converts the adapter position of the last item into an index among the visible child
            // views.
            View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            return last != null && last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
        }
        return false;
    }
}
