/*
 * Prompt dialog with a title, a message, a back action and a primary action. The title-taking
 * constructor makes it informational, and its primary action just closes it. With either Handler
 * constructor the title stays empty, and the primary action posts message 6 before cancelling.
 * isSure hides the back action and its divider, leaving a single button.
 */
package com.elverix.qushan.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elverix.qushan.R;

public class UpdateAppDialog extends AlertDialog implements View.OnClickListener {

    private Context context;
    private String content;
    private Handler handler;
    private boolean isSure;
    private TextView mBackTv;
    private TextView mLoginAgainTv;
    private TextView mContentTv;
    private TextView title_tv;
    private String updateUrl;
    private View mLineView;
    private String type;
    /**
     * Defaults to empty rather than null so that the isEmpty checks in onCreate and onClick work
     * for the constructors that never set it.
     */
    private String title = "";

    public UpdateAppDialog(Context context, String content, Handler handler, boolean isSure) {
        super(context);
        this.context = context;
        this.content = content;
        this.handler = handler;
        this.isSure = isSure;
    }

    public UpdateAppDialog(Context context, String content, String updateUrl, Handler handler, boolean isSure) {
        super(context);
        this.context = context;
        this.content = content;
        this.handler = handler;
        this.updateUrl = updateUrl;
        this.isSure = isSure;
    }

    public UpdateAppDialog(Context context, String title, String content, boolean isSure) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
        this.isSure = isSure;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_update);
        title_tv = (TextView) this.findViewById(R.id.title_tv);
        mBackTv = (TextView) this.findViewById(R.id.tv_back);
        mLoginAgainTv = (TextView) this.findViewById(R.id.login_agin_tv);
        mContentTv = (TextView) this.findViewById(R.id.content_tv);
        mLineView = this.findViewById(R.id.line_view);
        mContentTv.setText(content);

        mBackTv.setOnClickListener(this);
        mLoginAgainTv.setOnClickListener(this);

        // An empty title keeps the title text defined in the layout.
        if (!title.isEmpty()) {
            title_tv.setText(title);
        }
        // This branch only hides views. When isSure is false, the back action and divider keep
        // their layout visibility.
        if (isSure) {
            mBackTv.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                cancel();
                break;

            case R.id.login_agin_tv:
                // Posting depends on the title. The two Handler constructors leave it empty, while
                // the title constructor stores no Handler.
                if (title.isEmpty()) {
                    handler.obtainMessage(6).sendToTarget();
                }
                cancel();
                break;
        }
    }
}
