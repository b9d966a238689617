/*
 * Edit dialog that fills a text field with the given content. On confirm it posts the trimmed text
 * as obj under the handlerCode the caller chose, then cancels. An optional cancel action posts
 * CANCEL_CODE with no payload. Blank input is rejected with a toast and the dialog stays open.
 */
package com.elverix.qushan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.view.MyEditText;

public class EditeDialog extends Dialog implements View.OnClickListener {

    /**
     * CANCEL_CODE is posted with no obj when cancel is tapped. The confirm path posts the
     * constructor's handlerCode rather than SURE_CODE.
     */
    public static final int CANCEL_CODE = 102;
    public static final int CANCEL_RETURN_CODE = 103;
    public static final int SURE_CODE = 101;

    private TextView mSureTv, mCancelTv;
    private Context context;
    private Handler handler;
    private boolean showCancel;
    private MyEditText mNameEt;
    private String content;
    private int handlerCode;

    public EditeDialog(Context context, String content, Handler handler, boolean showCancel, int handlerCode) {
        super(context, R.style.dialog);
        this.context = context;
        this.content = content;
        this.handler = handler;
        this.handlerCode = handlerCode;
        this.showCancel = showCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_update_name);
        mSureTv = (TextView) this.findViewById(R.id.sure_tv);
        mCancelTv = (TextView) this.findViewById(R.id.cancel_tv);
        mNameEt = (MyEditText) this.findViewById(R.id.name_et);
        mNameEt.setText(content);
        mSureTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        // GONE rather than INVISIBLE, so a hidden cancel action takes no layout space.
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
                // Trimming makes input of only spaces count as empty. For example, "  " becomes
                // "", which shows the toast and returns before any message is sent or the dialog
                // closes.
                String content = mNameEt.getText().toString().trim();
                if (content.isEmpty()) {
                    LogUtil.showToast("内容不能为空");
                    return;
                }
                handler.obtainMessage(handlerCode, content).sendToTarget();
                cancel();
                break;

            case R.id.cancel_tv:
                handler.obtainMessage(CANCEL_CODE).sendToTarget();
                cancel();
                break;
        }
    }
}
