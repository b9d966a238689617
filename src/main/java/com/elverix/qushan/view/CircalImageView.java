/*
 * Clips the normal ImageView drawing to a path rebuilt on every draw from the current size and
 * type, and setType swaps the shape and requests a redraw. The path and the rectangle are fields
 * reused across draws, so onDraw allocates nothing.
 */
package com.elverix.qushan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a shape: type 0 (the default) draws a circle, as for head pictures;
 * type 1 draws a rectangle with rounded corners, as for goods pictures.
 */
public class CircalImageView extends ImageView {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    /**
     * Any value other than TYPE_ROUND draws a circle.
     */
    private int type = TYPE_CIRCLE;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public CircalImageView(Context context) {
        super(context);
    }

    public CircalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is zero, so drawing unclipped avoids clipping to an empty path.
        if (w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        if (type == TYPE_ROUND) {
            // The corner radius is 8dp, e.g. 24 pixels at density 3.
            float radius = 8 * getResources().getDisplayMetrics().density;
            rect.set(0, 0, w, h);
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        } else {
            // The radius is half the shorter side, so a 200x100 view shows a circle 100 pixels
            // across centred at (100, 50), with the sides left blank.
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        }
        // save and restoreToCount confine the clip to this draw, so later drawing on the same
        // canvas is not cut.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
