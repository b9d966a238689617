/*
 * Turns a list of AdvsInfo into banner pages: each page is a new stretched ImageView loaded from
 * the thumb URL, and a tap passes the item's link to BannerUtil.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.info.mainFragment.AdvsInfo;
import com.elverix.qushan.util.BannerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图 (首页顶部、首页第三广告位、营养师页), 点击按广告链接跳转
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Starts empty, so the pager shows no pages before initItem.
     */
    private List<? extends AdvsInfo> list = new ArrayList<AdvsInfo>();

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    public void initItem(List<? extends AdvsInfo> list) {
        // Unlike GoodsDetailBannerAdapter, there is no notifyDataSetChanged here; set the list
        // before attaching the adapter, or notify afterwards.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Final, so the click listener below can hold this page's item.
        final AdvsInfo mAdvsInfo = list.get(position);
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the image to the page size, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        QushanApplication.imageLoader.displayImage(mAdvsInfo.getThumb(), imageView, QushanApplication.options);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null link makes the tap do nothing.
                if (mAdvsInfo.getLink() != null)
                    BannerUtil.intentBanner(context, mAdvsInfo.getLink());
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
