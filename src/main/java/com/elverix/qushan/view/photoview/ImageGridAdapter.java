/*
 * Binds each ImageItem to a grid cell, loading its thumbnail path (or else its full path) from a
 * file URI and showing the tick when isSelected. Each cell's click handler updates the item's
 * isSelected flag, the adapter's selectTotal and the static ImageGridActivity.HashMapList
 * together, so the three stay in step. The limit check also counts the photos already attached to
 * the comment row at extendPosition in CommentActivity.commentInfoList.
 */
package com.elverix.qushan.view.photoview;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.CommentActivity;
import com.elverix.qushan.activity.commentActivity.ImageGridActivity;

import java.util.List;

/**
 * Album grid for picking comment photos. A tap toggles a picture; picked paths go into
 * ImageGridActivity.HashMapList and the count is reported through TextCallback. A comment row
 * holds at most 5 photos in all: past that the handler gets what 0.
 */
public class ImageGridAdapter extends BaseAdapter {
    private static final int MAX_PHOTOS = 5;

    private Activity act;
    private List<ImageItem> dataList;
    private Handler mHandler;
    /**
     * Index of the comment row in CommentActivity.commentInfoList whose existing photos count
     * toward the limit.
     */
    private int extendPosition;
    /**
     * Pictures picked through this adapter; changed only by the click handler.
     */
    private int selectTotal = 0;
    private TextCallback textcallback = null;

    public interface TextCallback {
        void onListen(int count);
    }

    public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler, int extendPosition) {
        this.act = act;
        this.dataList = list;
        this.mHandler = mHandler;
        this.extendPosition = extendPosition;
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused; every view state below, the click listener included, is set
        // again, so a reused cell takes on the new item.
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.item_image_grid, parent, false);
        }
        ImageView imageIv = (ImageView) convertView.findViewById(R.id.image_iv);
        final ImageView selectedIv = (ImageView) convertView.findViewById(R.id.selected_iv);
        final ImageItem item = dataList.get(position);
        QushanApplication.imageLoader.displayImage("file://" + (item.thumbnailPath != null
                ? item.thumbnailPath : item.imagePath), imageIv, QushanApplication.options);
        selectedIv.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        imageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int existing = CommentActivity.commentInfoList.get(extendPosition).getBmpUrlList().size();
                // A row with 3 photos and 2 picked gives 5, so a further pick is refused and the
                // handler gets what 0; unpicking is always allowed.
                if (!item.isSelected && existing + selectTotal >= MAX_PHOTOS) {
                    mHandler.obtainMessage(0).sendToTarget();
                    return;
                }
                item.isSelected = !item.isSelected;
                if (item.isSelected) {
                    selectTotal++;
                    // Keyed by path, so a picture is stored only once.
                    ImageGridActivity.HashMapList.put(item.imagePath, item.imagePath);
                } else {
                    selectTotal--;
                    ImageGridActivity.HashMapList.remove(item.imagePath);
                }
                // Updates only this cell's tick; the adapter is not told its data changed.
                selectedIv.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                if (textcallback != null) {
                    textcallback.onListen(selectTotal);
                }
            }
        });
        return convertView;
    }
}
