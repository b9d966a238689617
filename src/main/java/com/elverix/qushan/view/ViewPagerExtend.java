package com.elverix.qushan.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Top banner pager of the home page; handles drags as MyViewPager does.
 */
public class ViewPagerExtend extends MyViewPager {

    public ViewPagerExtend(Context context) {
        super(context);
    }

    public ViewPagerExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
