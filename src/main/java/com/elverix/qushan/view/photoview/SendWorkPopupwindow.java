/*
 * Builds a full-screen, transparent popup from popup_choose_photo and shows it at the bottom of
 * parent inside the constructor, so creating the popup also shows it. The camera and album buttons
 * each send their message to the given handler and then dismiss the popup. The cancel button
 * dismisses it without sending anything, and so does a tap anywhere else on the root view.
 */
package com.elverix.qushan.view.photoview;

import android.content.Context;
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

/**
 * Photo source choice for a new work, shown at once at the bottom of the screen: 拍照 posts
 * what 0 and 从相册中选择 posts what 1 to the handler.
 */
public class SendWorkPopupwindow extends PopupWindow {
    /**
     * These values are sent as Message.what, so the receiving handler can tell the two choices
     * apart only by these numbers.
     */
    public static final int TAKE_PHOTO = 0;
    public static final int IMAGE_LIST = 1;

    public SendWorkPopupwindow(Context mContext, View parent, final Handler handler) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_photo, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable, even a transparent one, is what lets PopupWindow handle outside
        // touches and the back key on older platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        Button mCameraBt = (Button) view.findViewById(R.id.photo_camera_bt);
        Button mAlbumBt = (Button) view.findViewById(R.id.photo_album_bt);
        Button mCancelBt = (Button) view.findViewById(R.id.photo_cancel_bt);
        // The content fills the screen, so a click on the root view acts as a tap outside the
        // button panel. The buttons consume their own clicks, so those clicks never reach this
        // listener.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        mCameraBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // obtainMessage binds the message to handler, so sendToTarget queues it on that
                // handler's thread before the popup closes.
                handler.obtainMessage(TAKE_PHOTO).sendToTarget();
                dismiss();
            }
        });
        mAlbumBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.obtainMessage(IMAGE_LIST).sendToTarget();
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
