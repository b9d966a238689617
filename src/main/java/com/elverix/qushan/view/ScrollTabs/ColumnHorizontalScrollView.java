package com.elverix.qushan.view.ScrollTabs;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

/**
 * Horizontal scroll view holding the category tabs. setParam hands it the screen width, the tabs
 * it scrolls and the column bar around it.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
    private Activity activity;
    private int mScreenWidth = 0;
    private ScrollTabs scrollTabs;
    private RelativeLayout rl_column;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A screen width of 0 is taken from the activity's display.
     */
    public void setParam(Activity activity, int screenWidth, ScrollTabs scrollTabs, RelativeLayout rl_column) {
        this.activity = activity;
        this.mScreenWidth = screenWidth > 0 ? screenWidth
                : activity.getResources().getDisplayMetrics().widthPixels;
        this.scrollTabs = scrollTabs;
        this.rl_column = rl_column;
    }
}
