package com.elverix.qushan.view.tabHover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that scrolls away: a drag up first moves the
 * header out of sight, so the children below it (tab bar and pages) hover at the top and the last
 * child grows to fill the whole height; a drag down brings the header back once the content under
 * the finger is at its top.
 */
public class MoguLayout extends LinearLayout {
    private int mTouchSlop;
    private float mDownY, mLastY;
    private boolean mDragging;

    public MoguLayout(Context context) {
        this(context, null);
    }

    public MoguLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int getHeaderHeight() {
        return getChildCount() > 1 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count < 2) {
            return;
        }
        int rest = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 1; i < count - 1; i++) {
            rest -= getChildAt(i).getMeasuredHeight();
        }
        View last = getChildAt(count - 1);
        last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, rest), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    if (dy < 0 && getScrollY() < getHeaderHeight()) {
                        mDragging = true;
                    } else if (dy > 0 && getScrollY() > 0
                            && !canScrollUp(this, ev.getX(), ev.getY() + getScrollY())) {
                        mDragging = true;
                    }
                    mLastY = ev.getY();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (mLastY - ev.getY());
                mLastY = ev.getY();
                scrollTo(0, Math.max(0, Math.min(getHeaderHeight(), getScrollY() + dy)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Whether a view under (x, y), given in v's content coordinates, can still scroll up. */
    private boolean canScrollUp(View v, float x, float y) {
        if (v != this && v.canScrollVertically(-1)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    return canScrollUp(child, x - child.getLeft() + child.getScrollX(),
                            y - child.getTop() + child.getScrollY());
                }
            }
        }
        return false;
    }
}
