/*
 * Informational popup for a guessing round. It tells whether the guess was too low or too high and
 * how many tries remain. Both the close icon and the acknowledge row only cancel it and send no
 * result back.
 */
package com.elverix.qushan.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.R;

public class GuessLuzhuDialog extends AlertDialog implements View.OnClickListener {

    private ImageView mCloseIv;
    private RelativeLayout know_rl;
    private TextView mStateTv, mCountDownTv;

    private Context context;
    private int state;
    private int countdown;


    public GuessLuzhuDialog(Context context, int state, int countdown) {
        super(context);
        this.context = context;
        this.state = state;
        this.countdown = countdown;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_guess_luzhu);
        mCloseIv = (ImageView) this.findViewById(R.id.close_iv);
        mStateTv = (TextView) this.findViewById(R.id.state_tv);
        mCountDownTv = (TextView) this.findViewById(R.id.count_down_tv);
        know_rl = (RelativeLayout) this.findViewById(R.id.know_rl);

        // A state of -1 means the guess was low and 1 means it was high. Any other value leaves
        // the state text as the layout defines it.
        if (state == -1) {
            mStateTv.setText("偷偷告诉你!你猜低啦~");
        } else if (state == 1) {
            mStateTv.setText("偷偷告诉你!你猜高啦~");
        }
        // countdown is inserted as given; for example, 3 yields "还有3次猜中的机会,加油吧!".
        mCountDownTv.setText("还有" + countdown + "次猜中的机会,加油吧!");

        mCloseIv.setOnClickListener(this);
        know_rl.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                cancel();
                break;
            case R.id.know_rl:
                cancel();
                break;
        }
    }
}
