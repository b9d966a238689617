// Stand-in for the android-viewbadger BadgeView (com.readystatesoftware.viewbadger), own small
// replacement: a TextView shown over the top-right corner of its target view. show() wraps the
// target in a FrameLayout at the target's place in its parent (same index and layout params)
// and adds the badge to that FrameLayout.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private View target;
    private FrameLayout container;
    private int horizontalMargin = 0;
    private int verticalMargin = 0;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        if (container != null) {
            setLayoutParams(badgeParams());
        }
    }

    public void show() {
        if (container == null && target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            container = new FrameLayout(getContext());
            parent.addView(container, index, lp);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, badgeParams());
        }
        setVisibility(View.VISIBLE);
    }

    private FrameLayout.LayoutParams badgeParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        lp.setMargins(0, verticalMargin, horizontalMargin, 0);
        return lp;
    }
}
