/*
 * Shows the bitmaps of one comment row full screen in a black ViewPager built in code, with one
 * ImageView page per bitmap.
 */
package com.elverix.qushan.activity.commentActivity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.activity.CommentActivity;

import java.util.List;

/**
 * 全屏查看评价图片：extras "position"为评价商品的行，"ID"为从第几张开始；点击图片返回
 */
public class PhotoActivity extends BaseActivity {

    private List<Bitmap> bitmapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra("ID", 0);
        int position = getIntent().getIntExtra("position", 0);
        // The bitmaps are read from CommentActivity's static list, not passed in the intent, so
        // that list must still hold the row at position.
        bitmapList = CommentActivity.commentInfoList.get(position).getBitmapList();

        ViewPager mPhotoVp = new ViewPager(this);
        mPhotoVp.setBackgroundColor(Color.BLACK);
        mPhotoVp.setAdapter(new PhotoPagerAdapter());
        // Set after the adapter, so the index is checked against bitmapList; ViewPager clamps an
        // out-of-range ID to the nearest page.
        mPhotoVp.setCurrentItem(id);
        setContentView(mPhotoVp);
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bitmapList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoActivity.this);
            imageView.setImageBitmap(bitmapList.get(position));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are built fresh in instantiateItem, so a destroyed page is simply removed.
            container.removeView((View) object);
        }
    }
}
