/*
 * Feeds a gallery a seemingly endless strip of images by reporting Integer.MAX_VALUE items and
 * mapping each position onto the real list with a modulo. A helper method halves the scale for
 * each step away from the centre.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.info.mainFragment.MagicSquareInfoTest;

import java.util.List;

public class CoverFlowImageAdapter extends BaseAdapter {
    private Context mContext;
    private List<MagicSquareInfoTest> imgList;


    public CoverFlowImageAdapter(Context context, List<MagicSquareInfoTest> imgList) {
        mContext = context;
        this.imgList = imgList;
    }

    @Override
    public int getCount() {
        // The reported count is effectively unbounded, so scrolling does not reach an end.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Wraps the position into range; with 3 images, position 7 gives index 1. The list must be
        // non-empty, or the modulo divides by zero.
        MagicSquareInfoTest mMagicSquareInfo = imgList.get(position % imgList.size());
        ImageView imageView = new ImageView(mContext);
        // Width is half the screen plus 50 px and height is half the width; a screenWidth of 1080
        // gives 590 by 295.
        imageView.setLayoutParams(new Gallery.LayoutParams(QushanApplication.screenWidth / 2+50, (QushanApplication.screenWidth / 2+50)/2));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        QushanApplication.imageLoader.displayImage(mMagicSquareInfo.getThumb(), imageView, QushanApplication.options);
        return imageView;
    }


    /**
     * Scale halves with each step of offset in either direction: 0 gives 1, ±1 gives 0.5 and ±2
     * gives 0.25.
     */
    public float getScale(boolean focused, int offset) {
        /* Formula: 1 / (2 ^ offset) */
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }

}
