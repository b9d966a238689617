/*
 * Reuses ImagePagerAdapter unchanged; only the class name differs.
 */
package com.elverix.qushan.adapter;

import android.content.Context;

/**
 * 营养师页轮播图, 点击按广告链接跳转
 */
public class DieticianBannerAdapter extends ImagePagerAdapter {

    public DieticianBannerAdapter(Context context) {
        super(context);
    }
}
