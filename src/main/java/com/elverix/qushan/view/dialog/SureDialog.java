/*
 * Confirmation dialog showing a message with a confirm action and an optional cancel action. The
 * constructor used decides the messaging. With the Handler constructor, isNeedMessage is set and
 * confirm posts handlerCode. The other constructor leaves the Handler null, so confirm only
 * cancels. Cancel posts CANCEL_CODE whenever a Handler exists.
 */
package com.elverix.qushan.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elverix.qushan.R;

public class SureDialog extends AlertDialog implements View.OnClickListener {

    public static final int CANCEL_CODE = 102;
    public static final int CANCEL_RETURN_CODE = 103;
    public static final int SURE_CODE = 101;
    private TextView mSureTv;
    private TextView mCancelTv;
    private TextView mContentTv;
    private Context context;
    private Handler handler;
    private boolean showCancel;
    private String content;
    private int handlerCode;
    /**
     * True only when the Handler-taking constructor ran; it keeps the confirm path from touching a
     * null Handler.
     */
    private boolean isNeedMessage = false;

    public SureDialog(Context context, String content, Handler handler, boolean showCancel, int handlerCode) {
        super(context);
        this.context = context;
        this.content = content;
        this.handler = handler;
        this.handlerCode = handlerCode;
        this.showCancel = showCancel;
        isNeedMessage = true;
    }

    /**
     * handlerCode is stored here, but when the dialog is built this way confirm posts nothing,
     * because isNeedMessage is false.
     */
    public SureDialog(Context context, String content, boolean showCancel, int handlerCode) {
        super(context);
        this.context = context;
        this.content = content;
        this.handlerCode = handlerCode;
        this.showCancel = showCancel;
        isNeedMessage = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dialog_hint);
        mSureTv = (TextView) this.findViewById(R.id.sure_tv);
        mCancelTv = (TextView) this.findViewById(R.id.cancel_tv);

        mContentTv = (TextView) this.findViewById(R.id.content_tv);
        mContentTv.setText(content);
        mSureTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mContentTv.setText(content);
        // GONE removes the cancel action from the layout, so confirm stands alone.
        if (showCancel) {
            mCancelTv.setVisibility(View.VISIBLE);
        } else {
            mCancelTv.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_tv:
                if (isNeedMessage) {
                    // Posted with no obj, so the receiver sees only the what value the caller
                    // chose.
                    handler.obtainMessage(handlerCode).sendToTarget();
                }
                cancel();
                break;

            case R.id.cancel_tv:
                // the constructor without a handler leaves it null
                if (handler != null) {
                    handler.obtainMessage(CANCEL_CODE).sendToTarget();
                }
                cancel();
                break;
        }
    }
}
