package com.elverix.qushan.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel picker that OnWheelChangedListener and OnWheelScrollListener report on; nothing in
 * the app shows one.
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
