/*
 * A HorizontalScrollView whose constructors pass straight to the superclass; setParam takes an
 * activity, the screen width, the tabs and a layout, but stores none of them and changes nothing
 * in the view.
 */
package com.elverix.qushan.view.ScrollTabs;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

/**
 * Horizontal scroll view holding the category tabs.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParam(Activity activity, int screenWidth, ScrollTabs scrollTabs, RelativeLayout rl_column) {
    }
}
