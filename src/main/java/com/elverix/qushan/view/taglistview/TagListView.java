/*
 * ViewGroup that shows one TagView per Tag, in rows that wrap when the next tag would overflow the
 * width. setTags rebuilds all children. Each child's click goes through onTagClicked to the
 * listener, together with the tag and its list index. onMeasure and onLayout run the same wrapping
 * walk, with one gap both between tags and between rows, so the two must be changed together.
 */
package com.elverix.qushan.view.taglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.elverix.qushan.R;

import java.util.List;

/**
 * Shows tags as small boxes, left to right, wrapping to a new line when a row is full. A tap on
 * a tag is reported to the OnTagClickListener with the tag and its index.
 */
public class TagListView extends ViewGroup {
    private OnTagClickListener mOnTagClickListener;
    /**
     * Gap in pixels, used both between tags on a row and between rows.
     */
    private int mSpacing;

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, Tag tag, int position);
    }

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setTags(List<? extends Tag> tags) {
        // Old tag views are removed first, so a null or empty list leaves the view empty.
        removeAllViews();
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                addTag(tags.get(i), i);
            }
        }
    }

    private void addTag(final Tag tag, final int position) {
        // position is captured when the view is created, so it is the tag's index in the list
        // passed to setTags; it is also the child index used by getTagView.
        final TagView tagView = new TagView(getContext());
        int padH = (int) (12 * getResources().getDisplayMetrics().density);
        int padV = (int) (5 * getResources().getDisplayMetrics().density);
        tagView.setPadding(padH, padV, padH, padV);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tagView.setText(tag.getTitle());
        styleTag(tagView, tag);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClicked(tagView, tag, position);
            }
        });
        addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Sets the look of a tag from its checked state. */
    protected void styleTag(TagView tagView, Tag tag) {
        // This runs only when the view is created. A later change to the tag's checked flag shows
        // only after styleTag is called again.
        tagView.setTextColor(getResources().getColor(tag.isChecked() ? R.color.type_tab_check : R.color.color_text));
        tagView.setBackgroundResource(R.drawable.bg_goods_spec_f);
    }

    protected void onTagClicked(TagView tagView, Tag tag, int position) {
        // Without a listener, a click on a tag does nothing.
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(tagView, tag, position);
        }
    }

    protected TagView getTagView(int position) {
        // The child index equals the tag index because setTags adds the tags in list order and
        // adds no other children.
        return (TagView) getChildAt(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no row limit, so all tags go on one line.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(unbounded ? 0 : maxWidth, unbounded
                            ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // x > 0 lets a tag wider than the row keep a line of its own instead of wrapping
            // forever. E.g. with maxWidth 300 and 8 px gaps, tags of 120, 150 and 100 px end the
            // first row at x 286, so the 100 px tag wraps.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            x += w + mSpacing;
            // x includes a trailing gap after each tag, and that gap is taken off again to get the
            // width actually used.
            usedWidth = Math.max(usedWidth, x - mSpacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        int width = unbounded ? usedWidth + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        // The height is the last row's top plus that row's height plus padding, resolved against
        // the parent's limits.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // This must match the wrap rule in onMeasure, or tags would land on rows whose heights
            // were never counted.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + child.getMeasuredHeight());
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
