/*
 * Pages through product picture URLs, loading each into a new cropped ImageView through the shared
 * image loader.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elverix.qushan.QushanApplication;

import java.util.List;

/**
 * 商品详情顶部轮播图
 */
public class GoodsDetailBannerAdapter extends PagerAdapter {

    private Context context;
    private List<String> picList;

    public GoodsDetailBannerAdapter(Context context) {
        this.context = context;
    }

    public void initItem(List<String> picList) {
        this.picList = picList;
        // Notifies the pager, so new pictures appear even after the adapter is attached.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero pages until initItem supplies a list.
        return picList != null ? picList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the page and trims the overflow, keeping proportions.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        QushanApplication.imageLoader.displayImage(picList.get(position), imageView,
                QushanApplication.options);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are rebuilt in instantiateItem, so removing them is all destroyItem does.
        container.removeView((View) object);
    }
}
