/*
 * Reward popup announcing how many were earned (numLuzhu), with wording chosen by type. "guess"
 * also reveals the price line and a guessed-right tag, while "water" shows a task-complete tag.
 * The close icon and the back row only cancel. The look row posts message 3 to the Handler and
 * then cancels.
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

/**
 * 获得露珠奖励的提示
 */
public class WaterLuzhuDialog extends AlertDialog implements View.OnClickListener {

    private ImageView mCloseIv;
    private Context context;
    private Handler handler;
    private int numLuzhu;
    private String price;
    private TextView mAddLuzhuHintTv, mAddLuzhuTv, price_tv, state_tag_tv;
    private String type;
    private RelativeLayout mLookLuzhuRl;
    private RelativeLayout mBackRl;


    public WaterLuzhuDialog(Context context, Handler handler, int numLuzhu, String price, String type) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.numLuzhu = numLuzhu;
        this.price = price;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_water_luzhu);
        mCloseIv = (ImageView) this.findViewById(R.id.close_iv);
        mAddLuzhuTv = (TextView) this.findViewById(R.id.add_luzhu_tv);
        mAddLuzhuHintTv = (TextView) this.findViewById(R.id.add_luzhu_hint_tv);
        price_tv = (TextView) this.findViewById(R.id.price_tv);
        state_tag_tv = (TextView) this.findViewById(R.id.state_tag_tv);
        mLookLuzhuRl = (RelativeLayout) this.findViewById(R.id.look_luzhu_rl);
        mBackRl = (RelativeLayout) this.findViewById(R.id.back_rl);

        // numLuzhu is inserted as given; for example, 5 yields "+5露珠" and "获得5个露珠奖励哦!".
        mAddLuzhuTv.setText("+" + numLuzhu + "露珠");
        mAddLuzhuHintTv.setText("获得" + numLuzhu + "个露珠奖励哦!");
        // type must be non-null because equals is called on it. Any value other than the two
        // leaves the tag text as the layout defines it and the price line at its layout
        // visibility.
        if (type.equals("guess")) {
            price_tv.setVisibility(View.VISIBLE);
            // price is a string shown unformatted; for example, "19.9" yields "新品价格为19.9元".
            price_tv.setText("新品价格为" + price + "元");
            state_tag_tv.setText("猜中啦~");
        } else if (type.equals("water")) {
            state_tag_tv.setText("完成任务");
        }

        mCloseIv.setOnClickListener(this);
        mLookLuzhuRl.setOnClickListener(this);
        mBackRl.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                cancel();
                break;
            case R.id.look_luzhu_rl:
                // Message 3 carries no obj, so the receiver acts on the what value alone.
                handler.obtainMessage(3).sendToTarget();
                cancel();
                break;
            case R.id.back_rl:
                cancel();
                break;
        }
    }
}
