/*
 * The constructor inflates popup_choose_photo, makes the window fill the screen over a transparent
 * background, shows it at once and wires its buttons. Every choice dismisses the popup after
 * acting. The album choice reloads all MediaStore pictures on each tap and flattens every album
 * into one list, which goes to ImageGridActivity together with the row index as "position".
 */
package com.elverix.qushan.view.photoview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elverix.qushan.R;
import com.elverix.qushan.activity.commentActivity.ImageGridActivity;

import java.util.ArrayList;

/**
 * Add-photo choice for one comment row (position), shown at once at the bottom of the screen:
 * 拍照 posts what 1 with arg1 = position to the handler; 从相册中选择 opens ImageGridActivity
 * with every picture of the phone's albums.
 */
public class PopupWindows extends PopupWindow {
    /**
     * The what of the camera message; arg1 carries the comment row index and arg2 is 0.
     */
    public static final int TAKE_PHOTO = 1;

    public PopupWindows(final Context mContext, View parent, final int position, final Handler handler) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_photo, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable, together with focus and outside touch, lets PopupWindow dismiss
        // itself on outside taps and the back key.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        Button mCameraBt = (Button) view.findViewById(R.id.photo_camera_bt);
        Button mAlbumBt = (Button) view.findViewById(R.id.photo_album_bt);
        Button mCancelBt = (Button) view.findViewById(R.id.photo_cancel_bt);
        // The root fills the screen, so a tap anywhere off the buttons closes the popup; the
        // buttons' own listeners take their taps.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        mCameraBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.obtainMessage(TAKE_PHOTO, position, 0).sendToTarget();
                dismiss();
            }
        });
        mAlbumBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlbumHelper helper = AlbumHelper.getHelper();
                // init keeps only the first resolver it gets, and the application context keeps
                // the static helper from holding this activity.
                helper.init(mContext.getApplicationContext());
                ArrayList<ImageItem> images = new ArrayList<ImageItem>();
                // Passing true reads MediaStore again on every tap, so pictures added since the
                // last read appear.
                for (ImageBucket bucket : helper.getImagesBucketList(true)) {
                    images.addAll(bucket.imageList);
                }
                Intent intent = new Intent(mContext, ImageGridActivity.class);
                intent.putExtra("position", position);
                intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, images);
                mContext.startActivity(intent);
                dismiss();
            }
        });
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
