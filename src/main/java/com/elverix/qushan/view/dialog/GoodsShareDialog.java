/*
 * Inflates dialog_goods_share in onCreate and wires the close, WeChat and Moments rows to onClick.
 * Each share choice sends one message to the handler given to the constructor and then cancels the
 * dialog. The caller does the sharing; the dialog only reports which channel was picked.
 */
package com.elverix.qushan.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.info.goodsDetail.ShareInfo;

/**
 * Share picker for goods and the invite: shows the share title (if any) and posts what=6 to the
 * caller's handler, obj "weixin" for a WeChat chat or "pengyou" for Moments.
 */
public class GoodsShareDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Both share messages use this what, so they differ only by obj.
     */
    public static final int SHARE_WEIXIN = 6;

    private Handler handler;
    private ShareInfo mShareInfo;

    public GoodsShareDialog(Context context, ShareInfo shareInfo, Handler handler) {
        super(context);
        this.mShareInfo = shareInfo;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goods_share);
        TextView mTitleTv = (TextView) findViewById(R.id.share_title_tv);
        ImageView mCloseIv = (ImageView) findViewById(R.id.close_iv);
        RelativeLayout mShareWxRl = (RelativeLayout) findViewById(R.id.share_wx_rl);
        RelativeLayout mSharePengyouRl = (RelativeLayout) findViewById(R.id.share_pengyou_rl);
        // A null or empty title leaves the layout's own text in place.
        if (mShareInfo != null && mShareInfo.getTitle() != null && !mShareInfo.getTitle().isEmpty()) {
            mTitleTv.setText(mShareInfo.getTitle());
        }
        mCloseIv.setOnClickListener(this);
        mShareWxRl.setOnClickListener(this);
        mSharePengyouRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                // Close only cancels and sends no message.
                cancel();
                break;
            case R.id.share_wx_rl:
                // The handler from the constructor is used here without a check, so it must not be
                // null for a share tap.
                handler.obtainMessage(SHARE_WEIXIN, "weixin").sendToTarget();
                cancel();
                break;
            case R.id.share_pengyou_rl:
                handler.obtainMessage(SHARE_WEIXIN, "pengyou").sendToTarget();
                cancel();
                break;
        }
    }
}
