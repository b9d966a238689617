package com.elverix.qushan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.info.mainDietician.DieticianBannerInfo;
import com.elverix.qushan.util.BannerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 营养师页轮播图, 点击按广告链接跳转
 */
public class DieticianBannerAdapter extends PagerAdapter {
    private Context context;
    private List<DieticianBannerInfo> list = new ArrayList<DieticianBannerInfo>();

    public DieticianBannerAdapter(Context context) {
        this.context = context;
    }

    public void initItem(List<DieticianBannerInfo> list) {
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
        final DieticianBannerInfo mDieticianBannerInfo = list.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        QushanApplication.imageLoader.displayImage(mDieticianBannerInfo.getThumb(), imageView, QushanApplication.options);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDieticianBannerInfo.getLink() != null)
                    BannerUtil.intentBanner(context, mDieticianBannerInfo.getLink());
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
