/*
 * Orientation lives in one field that both touch overrides read: in HORIZONTAL mode every event
 * goes straight to ViewPager, and in VERTICAL mode each event's coordinates are swapped and scaled
 * before ViewPager sees them. The page transformer set along with the orientation makes the
 * pager's sideways scroll look vertical. setImages and setOrientation are independent and can be
 * called in either order.
 */
package com.elverix.qushan.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * ViewPager over a list of image views that pages either sideways (HORIZONTAL) or up and down
 * (VERTICAL). Vertical paging lays the pages out one below the other and hands the pager the
 * touch events with their axes swapped.
 */
public class DirectionalViewPager extends ViewPager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * HORIZONTAL by default, which keeps stock ViewPager behaviour until setOrientation(VERTICAL)
     * is called.
     */
    private int mOrientation = HORIZONTAL;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows one page per image view. */
    public void setImages(final List<ImageView> images) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A null list gives zero pages, so instantiateItem is never called and never reads
                // it.
                return images != null ? images.size() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each ImageView is added as it is, and a view can have only one parent, so the
                // same ImageView must not appear twice in the list or still be attached elsewhere.
                ImageView page = images.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view here lets the same ImageView be added again when its page
                // comes back.
                container.removeView((View) object);
            }
        });
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        if (orientation == VERTICAL) {
            // The edge glow would show at the left and right edges, which do not match vertical
            // paging.
            setOverScrollMode(OVER_SCROLL_NEVER);
            // false keeps the default drawing order of the pages.
            setPageTransformer(false, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // Cancels the sideways offset and moves the page down by its position.
                    page.setTranslationX(page.getWidth() * -position);
                    // E.g. at position 1, the next page, the page is moved back by its width and
                    // down by its height, so it sits directly below the current one.
                    page.setTranslationY(page.getHeight() * position);
                }
            });
        } else {
            // Clearing the transformer restores sideways page positions, but the over-scroll mode
            // set for VERTICAL is left unchanged.
            setPageTransformer(false, null);
        }
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // Maps y across the height onto x across the width and back again, e.g. in a 400x800
            // view a touch at (100, 600) becomes (300, 200), so a vertical drag reads as a
            // horizontal one. The event is changed in place, and a zero-sized view leaves it as it
            // was.
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOrientation != VERTICAL) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates, because the mapping undoes
        // itself, so whatever handles the event next sees real positions.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOrientation != VERTICAL) {
            return super.onTouchEvent(ev);
        }
        // Here the event is left swapped after ViewPager has handled it.
        return super.onTouchEvent(swapXY(ev));
    }
}
