/*
 * Frame layout that lets its single Pullable child be dragged down to refresh or up to load more.
 * onFinishInflate takes child 0 as the content and appends a 50dp header and a 50dp footer tip
 * view. dispatchTouchEvent turns finger movement into pullDownY or pullUpY and drives the INIT,
 * REFRESHING and LOADING states. onLayout stacks the header, content and footer, shifted by the
 * current pull. Releasing past a tip view's height switches the state and calls the listener, and
 * the caller must then call refreshFinish or loadmoreFinish to reset the state and the offset.
 */
package com.elverix.qushan.view.pulltorefreshview;

/*
 * Layout contract:
 * PullToRefreshLayout (and MainPullToRefreshLayout) holds exactly ONE child in XML: the
 * content view (PullableUpListView, PullableUpGridView, PullableUpDownListView,
 * PullableScrollView, ...). Only a content view that implements Pullable can be pulled.
 * The layout adds its own header ("下拉刷新") and footer ("上拉加载更多") TextViews in code,
 * so layouts must not hold head or load-more views:
 *
 *   <com.elverix.qushan.view.pulltorefreshview.PullToRefreshLayout
 *       android:id="@+id/fresh_ly" android:layout_width="match_parent"
 *       android:layout_height="match_parent">
 *       <com.elverix.qushan.view.pulltorefreshview.PullableUpListView
 *           android:id="@+id/..." android:layout_width="match_parent"
 *           android:layout_height="match_parent" />
 *   </com.elverix.qushan.view.pulltorefreshview.PullToRefreshLayout>
 *
 * Pulling down past the header height and releasing calls onRefresh, pulling up past the
 * footer height calls onLoadMore; refreshFinish / loadmoreFinish end those states.
 */

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局
 */
public class PullToRefreshLayout extends FrameLayout {
    // 刷新/加载结果
    public static final int SUCCEED = 0;

    /**
     * While REFRESHING no upward pull can start, and while LOADING no downward pull can start, so
     * only one operation runs at a time.
     */
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private int state = INIT;
    private OnRefreshListener mListener;
    private TextView headView;
    private TextView loadmoreView;
    private View pullableView;
    /**
     * Holds the Y of the previous event, so each MOVE applies only the movement since the last
     * event.
     */
    private float lastY;
    // 下拉距离（>=0）和上拉距离（<=0）
    private float pullDownY = 0;
    private float pullUpY = 0;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This must run before the addView calls below, so that index 0 is still the XML child;
        // the header and footer are added after it.
        pullableView = getChildAt(0);
        // Converts 50dp to pixels, e.g. 150 px at density 3.0. The tip views' laid-out height is
        // also the release threshold.
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        headView = newTipView("下拉刷新");
        loadmoreView = newTipView("上拉加载更多");
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        addView(loadmoreView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    private TextView newTipView(String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setText(text);
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 结束刷新
     */
    public void refreshFinish() {
        refreshFinish(SUCCEED);
    }

    /**
     * Any result other than SUCCEED shows the failure text. Setting pullDownY to 0 and requesting
     * layout snaps the header out of view at once.
     */
    public void refreshFinish(int refreshResult) {
        if (headView != null) {
            headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        }
        state = INIT;
        pullDownY = 0;
        requestLayout();
    }

    /**
     * 结束加载更多
     */
    public void loadmoreFinish(int refreshResult) {
        if (loadmoreView != null) {
            loadmoreView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        }
        state = INIT;
        pullUpY = 0;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a Pullable child, or before inflation has added the header, touches pass through
        // unchanged.
        if (!(pullableView instanceof Pullable) || headView == null) {
            return super.dispatchTouchEvent(ev);
        }
        Pullable pullable = (Pullable) pullableView;
        boolean pulling = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 拉动距离为手指移动距离的一半
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // A downward pull goes on while pullDownY is positive, even when dy turns
                // negative. It only starts when there is no upward pull, the finger moves down, no
                // load is running and the content is at its top.
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && state != LOADING
                        && pullable.canPullDown())) {
                    // The value is clamped at 0, so pushing back past the start ends the pull
                    // instead of turning it upward; e.g. pullDownY 10 with dy -15 gives 0.
                    pullDownY = Math.max(0, pullDownY + dy);
                    pulling = true;
                    if (state == INIT) {
                        // The tip text changes only in INIT, so while refreshing the header keeps
                        // its refreshing text.
                        headView.setText(pullDownY >= headView.getHeight() ? "释放立即刷新" : "下拉刷新");
                    }
                } else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && pullable.canPullUp())) {
                    pullUpY = Math.min(0, pullUpY + dy);
                    pulling = true;
                    if (state == INIT) {
                        loadmoreView.setText(-pullUpY >= loadmoreView.getHeight() ? "释放立即加载" : "上拉加载更多");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release is consumed whenever an offset remains, so the content never sees an
                // UP for a drag it was cancelled out of.
                pulling = pullDownY > 0 || pullUpY < 0;
                if (pullDownY > 0) {
                    // Worked example with a 150 px header: a 300 px finger drag gives pullDownY
                    // 150, and releasing then starts the refresh.
                    if (state == INIT && pullDownY >= headView.getHeight()) {
                        state = REFRESHING;
                        headView.setText("正在刷新...");
                        // Parks the header fully visible while refreshing; refreshFinish sets
                        // pullDownY back to 0.
                        pullDownY = headView.getHeight();
                        requestLayout();
                        if (mListener != null) {
                            mListener.onRefresh(this);
                        }
                    } else {
                        // 正在刷新时停在头部高度，否则收回
                        pullDownY = state == REFRESHING ? headView.getHeight() : 0;
                    }
                } else if (pullUpY < 0) {
                    if (state == INIT && -pullUpY >= loadmoreView.getHeight()) {
                        state = LOADING;
                        loadmoreView.setText("正在加载...");
                        // The value is negative because upward offsets are stored as values at or
                        // below 0.
                        pullUpY = -loadmoreView.getHeight();
                        requestLayout();
                        if (mListener != null) {
                            mListener.onLoadMore(this);
                        }
                    } else {
                        pullUpY = state == LOADING ? -loadmoreView.getHeight() : 0;
                    }
                }
                break;
        }
        if (!pulling) {
            return super.dispatchTouchEvent(ev);
        }
        // 拉动时内容控件不再处理这次触摸
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        requestLayout();
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pullableView == null || headView == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int width = r - l;
        // The touch code keeps at most one of the two values nonzero, so their sum is the signed
        // shift. A positive shift moves everything down and reveals the header.
        int offset = (int) (pullDownY + pullUpY);
        int contentHeight = pullableView.getMeasuredHeight();
        // The header sits directly above the content, so at offset 0 it lies off the top edge; the
        // footer likewise sits just below the content.
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        pullableView.layout(0, offset, width, offset + contentHeight);
        loadmoreView.layout(0, offset + contentHeight, width,
                offset + contentHeight + loadmoreView.getMeasuredHeight());
    }

    /**
     * 刷新/加载更多的监听
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
