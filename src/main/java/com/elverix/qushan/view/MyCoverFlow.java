/*
 * Turning on static transformations makes the Gallery ask getChildStaticTransformation for each
 * child as it draws. That method returns a matrix scaling the child about its own centre, by how
 * far the child sits from the gallery's centre.
 */
package com.elverix.qushan.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery that shrinks the items beside the centre one.
 */
public class MyCoverFlow extends Gallery {
    public MyCoverFlow(Context context) {
        super(context);
        init();
    }

    public MyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setStaticTransformationsEnabled(true);
    }

    public void setCircleMode(boolean circleMode) {
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        int width = child.getWidth();
        // A child not laid out yet has width 0; returning false leaves it untransformed and avoids
        // dividing by zero.
        if (width == 0) {
            return false;
        }
        float centre = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft();
        float childCentre = child.getLeft() + width / 2f;
        // Distance from the centre in child widths, capped at 1. A 200 px child 100 px off centre
        // gives 0.5 and a scale of 0.875; one width or more away gives the smallest scale, 0.75.
        float offset = Math.min(1f, Math.abs(childCentre - centre) / width);
        float scale = 1f - 0.25f * offset;
        Matrix matrix = t.getMatrix();
        matrix.setScale(scale, scale, width / 2f, child.getHeight() / 2f);
        return true;
    }
}
