/*
 * Shows a share popup with a close icon and two share rows. Tapping a row posts message 101 to the
 * caller's Handler, with the string "wx" or "pengyou" as its obj, and then cancels the dialog. The
 * close icon only cancels it. The views exist only after onCreate, so the listeners are bound
 * there.
 */
package com.elverix.qushan.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elverix.qushan.R;

public class DieticianShareDialog extends AlertDialog implements View.OnClickListener {

    private ImageView mCloseIv;
    private Context context;
    private Handler handler;
    private RelativeLayout mShareWxRl, mSharePengyouRl;


    public DieticianShareDialog(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_dietician_share);
        mCloseIv = (ImageView) this.findViewById(R.id.close_iv);
        mShareWxRl = (RelativeLayout) this.findViewById(R.id.share_wx_rl);
        mSharePengyouRl = (RelativeLayout) this.findViewById(R.id.share_pengyou_rl);

        mCloseIv.setOnClickListener(this);
        mShareWxRl.setOnClickListener(this);
        mSharePengyouRl.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                cancel();
                break;
            case R.id.share_wx_rl:
                // Both rows post the same what value, 101, so the receiving Handler can tell them
                // apart only by the obj string.
                handler.obtainMessage(101, "wx").sendToTarget();
                cancel();
                break;
            case R.id.share_pengyou_rl:
                handler.obtainMessage(101, "pengyou").sendToTarget();
                cancel();
                break;
        }
    }
}
