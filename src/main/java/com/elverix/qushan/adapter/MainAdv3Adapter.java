/*
 * Passes its context to ImagePagerAdapter and adds no behaviour of its own.
 */
package com.elverix.qushan.adapter;

import android.content.Context;

/**
 * 首页第三广告位, 点击按广告链接跳转
 */
public class MainAdv3Adapter extends ImagePagerAdapter {

    public MainAdv3Adapter(Context context) {
        super(context);
    }
}
