/*
 * Draws each grid cell as a new square ImageView, showing the picked bitmaps first and then the
 * system add icon.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elverix.qushan.info.goodsComment.CommentGoodsInfo;

/**
 * 评价中一件商品的图片网格：已选图片，少于5张时最后一格为添加图片
 */
public class CommentPhotoAdapter extends BaseAdapter {

    private static final int MAX_NUM = 5;
    private Context context;
    private CommentGoodsInfo mCommentGoodsInfo;

    public CommentPhotoAdapter(Context context, CommentGoodsInfo mCommentGoodsInfo) {
        this.context = context;
        this.mCommentGoodsInfo = mCommentGoodsInfo;
    }

    @Override
    public int getCount() {
        int size = mCommentGoodsInfo.getBmpUrlList().size();
        // Counted from getBmpUrlList: 3 pictures give 4 cells with the add icon last, and 5 or
        // more give exactly 5 cells with no add icon.
        return size < MAX_NUM ? size + 1 : MAX_NUM;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        // 56 dp rounded to pixels, e.g. 84.5 truncates to 84 at density 1.5.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density + 0.5f);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Positions past the bitmap list show the add icon, so the cell drawn depends on
        // getBitmapList while the count depends on getBmpUrlList.
        if (position < mCommentGoodsInfo.getBitmapList().size()) {
            imageView.setImageBitmap(mCommentGoodsInfo.getBitmapList().get(position));
        } else {
            imageView.setImageResource(android.R.drawable.ic_input_add);
        }
        return imageView;
    }
}
