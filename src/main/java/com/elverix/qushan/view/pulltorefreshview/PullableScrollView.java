/*
 * ScrollView that tells PullToRefreshLayout whether it is scrolled to its top, for a pull down, or
 * to its bottom, for a pull up.
 */
package com.elverix.qushan.view.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载更多的ScrollView
 */
public class PullableScrollView extends ScrollView implements Pullable {

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        return getScrollY() <= 0;
    }

    @Override
    public boolean canPullUp() {
        if (getChildCount() == 0) {
            return true;
        }
        // This is the bottom test; e.g. with a 1200 px child in an 800 px view, scrollY must be
        // 400 or more. A child shorter than the view gives a negative limit, so a pull up is
        // always allowed.
        return getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
    }
}
