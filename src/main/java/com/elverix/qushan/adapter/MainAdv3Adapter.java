package com.elverix.qushan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.info.mainFragment.MagicSquareInfoTest;
import com.elverix.qushan.util.BannerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页第三广告位, 点击按广告链接跳转
 */
public class MainAdv3Adapter extends PagerAdapter {
    private Context context;
    private List<MagicSquareInfoTest> list = new ArrayList<MagicSquareInfoTest>();

    public MainAdv3Adapter(Context context) {
        this.context = context;
    }

    public void initItem(List<MagicSquareInfoTest> list) {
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
        final MagicSquareInfoTest mMagicSquareInfoTest = list.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        QushanApplication.imageLoader.displayImage(mMagicSquareInfoTest.getThumb(), imageView, QushanApplication.options);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMagicSquareInfoTest.getLink() != null)
                    BannerUtil.intentBanner(context, mMagicSquareInfoTest.getLink());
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
