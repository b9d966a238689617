/*
 * Keeps one child view per adapter item, all built at once, and places them by a single horizontal
 * offset. Drags reach scrollRow through the gesture detector; scrollRow clamps the offset and asks
 * for layout. onLayout rebuilds the children when the data changed, measures them and derives the
 * largest offset from their total width. It then lays them out shifted left by the offset. Adapter
 * change notices only set mDataChanged and request layout, so all child work happens in onLayout.
 */
package com.elverix.qushan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * AdapterView that lays its items out in one row, left to right. A sideways drag scrolls the
 * row and a tap on an item reports it to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Pixels the row is shifted left; scrollRow and onLayout keep it between 0 and mMaxOffsetX.
     */
    private int mOffsetX = 0;
    /**
     * Furthest the row can scroll: total child width minus the view width, never below 0, set
     * again on each onLayout.
     */
    private int mMaxOffsetX = 0;
    /**
     * Set by the observer and by setAdapter so that the next onLayout drops and recreates every
     * child view.
     */
    private boolean mDataChanged = false;
    private GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new x, so a drag to the left is positive
                // and moves the offset further into the row.
                scrollRow((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                // The child index is used as the adapter position, which holds because onLayout
                // adds exactly one child per item, in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void scrollRow(int dx) {
        // Clamps to the range 0 to mMaxOffsetX: with max 300 and offset 280, a dx of 50 gives 300
        // and a dx of -400 gives 0.
        int offset = Math.max(0, Math.min(mMaxOffsetX, mOffsetX + dx));
        // Layout is requested only when the clamped offset moved, so dragging against either end
        // does no work.
        if (offset != mOffsetX) {
            mOffsetX = offset;
            requestLayout();
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is detached first, so its later changes no longer trigger layout here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter starts at the left end and is rebuilt in full on the next layout.
        mOffsetX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            removeAllViewsInLayout();
            return;
        }
        // Children are recreated when the data changed or their count differs from the adapter's,
        // as on the first layout. getView always gets a null convertView, so each item gets a new
        // view.
        if (mDataChanged || getChildCount() != mAdapter.getCount()) {
            mDataChanged = false;
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // An item without its own params takes its natural width and the full row
                    // height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int height = bottom - top;
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed width is measured exactly; a wrap or match width is unconstrained, so the
            // child picks its own width.
            int widthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A fixed height is exact, MATCH_PARENT is exactly the row height, and WRAP_CONTENT
            // may be at most the row height.
            int heightSpec = params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(widthSpec, heightSpec);
            total += child.getMeasuredWidth();
        }
        // Children totalling 900 px in a 400 px row give a max offset of 500; content narrower
        // than the row gives 0.
        mMaxOffsetX = Math.max(0, total - (right - left));
        // Pulls the offset back into range when the content got narrower.
        mOffsetX = Math.min(mOffsetX, mMaxOffsetX);
        // Children sit side by side from -mOffsetX, each at the top and at its own measured
        // height.
        int x = -mOffsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the gesture detector sees every event as well, so
        // scrolling and taps work even when a child consumed the touch.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
