/*
 * Builds one review-entry row per purchased item, with the product image, a star rating, a text
 * box and a grid of attached photos. The adapter keeps no edits itself. Each text change and
 * rating change is posted to the Handler as COMMENT_CONTENT or COMMENT_BARS with the row position,
 * so the owning activity must store them back into the CommentGoodsInfo list for later rebinding.
 * Tapping a photo cell opens either a viewer or a popup for adding images, both tagged with the
 * row position.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.CommentActivity;
import com.elverix.qushan.activity.commentActivity.PhotoActivity;
import com.elverix.qushan.info.goodsComment.CommentGoodsInfo;
import com.elverix.qushan.view.MyEditText;
import com.elverix.qushan.view.photoview.PopupWindows;

import java.util.List;

/**商品评价适配器*
 *
 */

public class CommentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * 评论内容
     */
    private List<CommentGoodsInfo> commentInfoList;
    /**
     * Receives edits for each row; arg1 is always the row index.
     */
    private Handler handler;

    public CommentAdapter(Context context, List<CommentGoodsInfo> commentInfoList, Handler handler) {
        this.context = context;
        this.commentInfoList = commentInfoList;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return commentInfoList != null ? commentInfoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return commentInfoList != null ? commentInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final CommentGoodsInfo mCommentInfo = commentInfoList.get(position);
        // Each call inflates a new row and attaches new listeners, so the text and rating shown
        // come only from the stored CommentGoodsInfo.
        convertView = inflater.inflate(R.layout.item_comment, parent, false);
        final GridView noScrollgridview = (GridView) convertView.findViewById(R.id.noScrollgridview);
        ImageView mGoodsIv = (ImageView) convertView.findViewById(R.id.goods_iv);
        RatingBar mRatingBar = (RatingBar) convertView.findViewById(R.id.describe_barId);
        MyEditText mContenEt = (MyEditText) convertView.findViewById(R.id.conten_tv);
        final TextWatcher textWatcher = new TextWatcher() {
            // Holds the latest text from onTextChanged so that afterTextChanged can send it as the
            // message object.
            String contentValue = "";
            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contentValue = s.toString();

            }

            @Override
            public void afterTextChanged(Editable editable) {
                handler.obtainMessage(CommentActivity.COMMENT_CONTENT, position, 0, contentValue).sendToTarget();

            }
        };
        // The watcher is attached before setText, so restoring the saved comment also fires
        // afterTextChanged and posts that same text back to the handler.
        mContenEt.addTextChangedListener(textWatcher);
        mContenEt.setText(mCommentInfo.getComment());
        // The stored bar count is converted through its string form into a float rating.
        mRatingBar.setRating(Float.valueOf(String.valueOf(mCommentInfo.getBars())));
        QushanApplication.imageLoader.displayImage(mCommentInfo.getThumb(), mGoodsIv, QushanApplication.options);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        noScrollgridview.setAdapter(new CommentPhotoAdapter(context, mCommentInfo));
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int gridPosition,
                                    long id) {
                // With n photos, grid index n is treated as the add-photo cell and opens the
                // popup. Any lower index opens the viewer with that photo index as "ID" and the
                // row as "position". For example, with 2 photos, cells 0 and 1 open the viewer and
                // cell 2 adds a photo.
                if (mCommentInfo.getBmpUrlList() != null && mCommentInfo.getBmpUrlList().size() > 0) {
                    if (gridPosition == mCommentInfo.getBmpUrlList().size()) {

                        new PopupWindows(context, noScrollgridview, position, handler); //弹出添加图片弹窗
                    } else {

                        Intent intent = new Intent(context, PhotoActivity.class);
                        intent.putExtra("ID", gridPosition);
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                } else {
                    // With no photos, any tap in the grid opens the add-photo popup.
                    new PopupWindows(context, noScrollgridview, position//弹出添加图片弹窗
                            , handler);
                }

            }

        });


        // The listener is set after setRating, so the initial rating does not send a message.
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is rounded to a whole number in arg2; 3.5 becomes 4 and 2.4 becomes
                // 2.
                handler.obtainMessage(CommentActivity.COMMENT_BARS, position, Math.round(rating)).sendToTarget();

            }
        });

        return convertView;
    }
}
