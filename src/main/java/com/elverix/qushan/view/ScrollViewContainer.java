package com.elverix.qushan.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elverix.qushan.activity.GoodsDetailActivity;

/**
 * Two pages stacked vertically, each a full-height child (the goods page over the picture
 * details). Pulling up past the bottom of the first page moves to the second one; pulling down at
 * the top of the second page moves back. Each finished change sends a broadcast:
 * GoodsDetailActivity.AUTO_UP on reaching the second page, AUTO_DOWN on reaching the first.
 * The page index and pull flags are static, as the goods detail screen reads and resets them.
 */
public class ScrollViewContainer extends RelativeLayout {
    private static final int AUTO_SPEED = 40;// 每步移动的像素
    private static final int AUTO_STEP_MS = 10;

    /** 0: first page shown, 1: second page shown. */
    public static int mCurrentViewIndex = 0;
    /** The first page is scrolled to its bottom, so a pull up may change page. */
    public static boolean canPullUp = false;
    /** The second page is scrolled to its top, so a pull down may change page. */
    public static boolean canPullDown = false;

    private View topView;
    private View bottomView;
    private int mViewHeight;
    private int mViewWidth;
    /** Offset of the pages: 0 shows the first page, -mViewHeight the second. */
    private float mMoveLen = 0;
    private float mLastY;
    private boolean mDragging = false;
    private int mAutoTarget = 0;
    private VelocityTracker vt;
    private final Handler mHandler = new Handler();

    private final Runnable autoMove = new Runnable() {
        @Override
        public void run() {
            float target = mAutoTarget == 0 ? 0 : -mViewHeight;
            if (Math.abs(mMoveLen - target) <= AUTO_SPEED) {
                mMoveLen = target;
                changeIndex(mAutoTarget);
            } else {
                mMoveLen += mMoveLen < target ? AUTO_SPEED : -AUTO_SPEED;
                mHandler.postDelayed(this, AUTO_STEP_MS);
            }
            requestLayout();
        }
    };

    public ScrollViewContainer(Context context) {
        super(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void changeIndex(int index) {
        if (mCurrentViewIndex != index) {
            mCurrentViewIndex = index;
            getContext().sendBroadcast(new Intent(index == 1
                    ? GoodsDetailActivity.AUTO_UP : GoodsDetailActivity.AUTO_DOWN));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (vt == null) {
                    vt = VelocityTracker.obtain();
                } else {
                    vt.clear();
                }
                mHandler.removeCallbacks(autoMove);
                mLastY = ev.getY();
                vt.addMovement(ev);
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (vt != null) {
                    vt.addMovement(ev);
                }
                float dy = ev.getY() - mLastY;
                if ((canPullUp && mCurrentViewIndex == 0) || (canPullDown && mCurrentViewIndex == 1)) {
                    mMoveLen += dy;
                    if (mMoveLen > 0) {
                        mMoveLen = 0;
                        changeIndex(0);
                    } else if (mMoveLen < -mViewHeight) {
                        mMoveLen = -mViewHeight;
                        changeIndex(1);
                    }
                    if (mMoveLen != 0 && mMoveLen != -mViewHeight) {
                        mDragging = true;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    requestLayout();
                }
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMoveLen != 0 && mMoveLen != -mViewHeight) {
                    float velocity = 0;
                    if (vt != null) {
                        vt.addMovement(ev);
                        vt.computeCurrentVelocity(700);
                        velocity = vt.getYVelocity();
                    }
                    if (Math.abs(velocity) < 500) {
                        mAutoTarget = mMoveLen <= -mViewHeight / 2f ? 1 : 0;
                    } else {
                        mAutoTarget = velocity < 0 ? 1 : 0;
                    }
                    mHandler.post(autoMove);
                }
                if (mDragging) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                mDragging = false;
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mViewHeight != 0 && mMoveLen == -mViewHeight) {
            mMoveLen = -getMeasuredHeight();// 停在第二页时随高度变化
        }
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (topView == null && getChildCount() >= 2) {
            topView = getChildAt(0);
            bottomView = getChildAt(1);
            topView.setOnTouchListener(topListener);
            bottomView.setOnTouchListener(bottomListener);
        }
        if (topView == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int top = (int) mMoveLen;
        topView.layout(0, top, mViewWidth, top + topView.getMeasuredHeight());
        top += topView.getMeasuredHeight();
        bottomView.layout(0, top, mViewWidth, top + bottomView.getMeasuredHeight());
    }

    /** First page: a pull up may start only when it is scrolled to its end. */
    private final OnTouchListener topListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof ScrollView && ((ScrollView) v).getChildCount() > 0) {
                ScrollView sv = (ScrollView) v;
                canPullUp = mCurrentViewIndex == 0
                        && sv.getScrollY() >= sv.getChildAt(0).getMeasuredHeight() - sv.getMeasuredHeight();
            } else {
                canPullUp = mCurrentViewIndex == 0;
            }
            return false;
        }
    };

    /** Second page: a pull down may start only when it is scrolled to its top. */
    private final OnTouchListener bottomListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            canPullDown = mCurrentViewIndex == 1 && v.getScrollY() == 0;
            return false;
        }
    };
}
