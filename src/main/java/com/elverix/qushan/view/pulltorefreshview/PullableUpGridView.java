/*
 * GridView that never allows a pull down. It allows a pull up only when it has no items, or when
 * its last item is fully visible above the bottom padding.
 */
package com.elverix.qushan.view.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 只能上拉加载更多的GridView
 */
public class PullableUpGridView extends GridView implements Pullable {

    public PullableUpGridView(Context context) {
        super(context);
    }

    public PullableUpGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableUpGridView(Context context, AttributeSet attrs, int defStyle) {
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
            // Visible children are indexed from the first visible position, so this difference
            // picks the view of the last item. In a grid that view is the last cell, and its
            // bottom decides the check.
            View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            return last != null && last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
        }
        return false;
    }
}
