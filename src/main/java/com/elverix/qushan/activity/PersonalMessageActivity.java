/*
 * Fetches the member profile with one GET that carries the member's id and token as headers, then
 * hands the parsed PersonalInfo to the handler. The handler fills in the mobile number, level name
 * and avatar on the main thread and reveals the content layout. The address row opens
 * AddressListActivity. An error or failed response leaves the content as the layout defines it,
 * with only a toast or nothing shown.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.personal.PersonalInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.CircalImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

/**
 * 个人信息：头像、手机号、会员等级
 */
public class PersonalMessageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private LinearLayout mAllLy;
    private CircalImageView mHeadIv;
    private TextView mMobileTv;
    private TextView mLevelTv;
    /**
     * Set by the response callback just before INIT_REQUEST_SUCCESS is sent; the handler reads it.
     */
    private PersonalInfo mPersonalInfo;
    private static final int INIT_REQUEST_SUCCESS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mAllLy = (LinearLayout) findViewById(R.id.all_ly);
        mHeadIv = (CircalImageView) findViewById(R.id.head_iv);
        mMobileTv = (TextView) findViewById(R.id.mobile_tv);
        mLevelTv = (TextView) findViewById(R.id.level_tv);
        mBackIv.setOnClickListener(this);
        findViewById(R.id.my_address_rl).setOnClickListener(this);
        // initData runs after the views are found, since the handler fills them.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.my_address_rl:
                startActivity(new Intent(context, AddressListActivity.class));
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_REQUEST_SUCCESS:
                    // The content layout is shown only once data has arrived.
                    mAllLy.setVisibility(View.VISIBLE);
                    mMobileTv.setText(mPersonalInfo.getMember().getMobile());
                    mLevelTv.setText(mPersonalInfo.getLevel().getLevelname());
                    // An empty avatar URL skips loading, leaving the image the layout gives
                    // head_iv.
                    if (!mPersonalInfo.getMember().getAvatar().isEmpty()) {
                        QushanApplication.imageLoader.displayImage(mPersonalInfo.getMember().getAvatar(),
                                mHeadIv, QushanApplication.options);
                    }
                    break;
            }
        }
    };

    private void initData() {
        try {
            if (HttpUtil.haveInternet(context)) {
                // A null id or token throws here, before any request is sent, and the outer catch
                // toasts the exception text.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil
                        .getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil
                        .getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                // No request params are passed; the member is identified only by the two headers.
                QushanApplication.client.get(context, "https://api.shop.example/Member/", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // Here a status key marks an error body, whose message is toasted; a
                            // body without status is parsed as PersonalInfo.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                mPersonalInfo = GsonUtil.stringToClass(PersonalInfo.class, content);
                                handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
                            }
                        } catch (Exception e) {
                            // A body that is not valid JSON, or that has status but no message,
                            // ends here with the dialog hidden and nothing else shown.
                            DialogUtil.hideHubWaitDialog();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // A network failure only hides the dialog.
                        DialogUtil.hideHubWaitDialog();
                    }
                });
            } else {
                // No connection: only a toast, and no request.
                LogUtil.showTost(R.string.http_no_net);
            }
        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }
}
