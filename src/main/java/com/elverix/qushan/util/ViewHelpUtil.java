/*
 * Sets a view's width and height in pixels, reusing the existing LayoutParams so their subclass
 * and margins are kept.
 */
package com.elverix.qushan.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 控件尺寸工具类
 */
public class ViewHelpUtil {

    /**
     * 设置控件的宽高（像素）
     */
    public static void setViewLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view that has no params yet gets plain ViewGroup.LayoutParams, which carry no
            // margins.
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
