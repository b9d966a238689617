/*
 * Horizontal scroller for a tab strip that can scroll a chosen tab's right edge to the middle of
 * its visible width.
 */
package com.elverix.qushan.view.tabHover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class AutoHorizontalScrollView extends HorizontalScrollView {
    public AutoHorizontalScrollView(Context context) {
        super(context);
    }

    public AutoHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sums the measured widths of the first child's children up to and including position, which
     * gives that tab's right edge, and expects the scroller's single child to be a ViewGroup. With
     * tab widths 100, 120 and 80, a view width of 300 and position 2, x is 300, which is not below
     * 150, so it scrolls to 150. Any x under half the width scrolls back to the start, and
     * positions outside the children are ignored.
     */
    public void resetScrollWidth(int position){
        ViewGroup viewGroup  = (ViewGroup)getChildAt(0);
        if (position < 0 || position >=  viewGroup.getChildCount() ) return ;
        int x = 0;
        for (int i = 0; i < position; i++) {
            View view = viewGroup.getChildAt(i);
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            x += view.getMeasuredWidth();
        }
        View view = viewGroup.getChildAt(position);
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        x += view.getMeasuredWidth();
        if (x < getWidth() / 2){
            smoothScrollTo(0,0);
        }else {
            smoothScrollTo(x - getWidth()/2, 0);
        }

    }
}
