/*
 * Settings screen: it opens the password, terms and about pages, shows and clears the cache size,
 * and logs the member out. exitLogin and settingMessage follow the same request pattern. Each
 * checks connectivity, sets the user ID and token headers on the shared client, posts with empty
 * parameters and shows a wait dialog that every callback hides. On a JSON status of 200, logout
 * replaces the saved member info with an empty one marked as exited, broadcasts "go_main" and
 * closes. Any other status shows the server's message. settingMessage reports only non-200
 * messages.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.info.MemberInfo;
import com.elverix.qushan.util.DataCleanManager;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Every clickable row and button uses this activity as its listener; onClick tells them apart by
 * view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    // UI对象
    private ImageView         mBackIv;
    private CheckBox          mMessageRb;
    private RelativeLayout    mUpdatePasswordRl, mAboutUsRl, mClearCacheRl, service_rl;
    private Button            mExitBt;
    private TextView          mSizeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // 初始化的控件
        mBackIv = (ImageView) this.findViewById(R.id.back_iv);
        mMessageRb = (CheckBox) this.findViewById(R.id.message_cb);
        mUpdatePasswordRl = (RelativeLayout) this.findViewById(R.id.update_password_rl);
        mAboutUsRl = (RelativeLayout) this.findViewById(R.id.about_us_rl);
        mClearCacheRl = (RelativeLayout) this.findViewById(R.id.clear_cache_rl);
        service_rl = (RelativeLayout) findViewById(R.id.service_rl);
        mExitBt = (Button) this.findViewById(R.id.exit_bt);
        mSizeTv = (TextView) this.findViewById(R.id.size_tv);

        mMessageRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // 设置相应的监听事件
        this.mBackIv.setOnClickListener(this);
        this.mUpdatePasswordRl.setOnClickListener(this);
        this.mExitBt.setOnClickListener(this);
        this.mClearCacheRl.setOnClickListener(this);
        this.mAboutUsRl.setOnClickListener(this);
        this.service_rl.setOnClickListener(this);

        // If the size cannot be read, the text view keeps its layout text.
        try {
            // 获取清空缓存大小
            mSizeTv.setText(DataCleanManager.getTotalCacheSize(context));
        } catch (Exception e) {
            // 获取失败时不显示缓存大小
        }
    }

    @Override
    public void onClick(View v) {
        // Each case builds its own intent; back and exit leave it null.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.update_password_rl:
                // 开启修改密码的Activity
                intent = new Intent(this, UpdatePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.service_rl:
                // 跳转到服务条款界面
                intent = new Intent(this, HtmlWebViewActivity.class);
                // The terms page gets its URL under the "html_string" extra and its title under
                // "html_title".
                intent.putExtra("html_string", UrlConstant.TERMS_OF_SERVICE_URL);
                intent.putExtra("html_title", "服务条款");
                startActivity(intent);
                break;
            case R.id.about_us_rl:
                // 进入关于我们的界面
                intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.clear_cache_rl:
                // 清除缓存
                DataCleanManager.cleanApplicationData(context);
                // The label is set to "0M" directly after cleaning, without measuring the cache
                // again.
                mSizeTv.setText("0M");
                LogUtil.showToast("清除缓存成功!");
                break;
            case R.id.exit_bt:
                // 访问服务器退出当前登录的用户
                exitLogin();
                break;
        }
    }

    /**
     * The server learns who is leaving only from the User-ID and Authorization headers, since the
     * request parameters are empty.
     */
    private void exitLogin() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                // 判断Token和userID
                QushanApplication.client.addHeader("User-ID", MemberUtil
                            .getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil
                            .getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil
                            .getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil
                            .getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Auth/logout", requestParams,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String content) {
                                    super.onSuccess(content);
                                    try {
                                        DialogUtil.hideHubWaitDialog();
                                        // 加载JSONObject
                                        JSONObject obj = new JSONObject(content);
                                        // Response没有问题
                                        if (obj.getInt("status") == 200) {
                                            // 用空的会员信息覆盖缓存
                                            MemberInfo member = new MemberInfo();

                                            // 设置退出
                                            member.setIsExit(true);
                                            // An empty MemberInfo with the exit flag set
                                            // overwrites the stored ID and token, so later
                                            // requests send empty header values.
                                            MemberUtil.saveMemberInfo(context, member);

                                            // 发送广播，返回主界面
                                            Intent intent = new Intent();
                                            intent.setAction("go_main");
                                            // Any receiver registered for the "go_main" action
                                            // gets this broadcast.
                                            sendBroadcast(intent);

                                            LogUtil.showToast("退出成功!");
                                            // The activity closes only on a 200 status. On other
                                            // statuses it stays open, so the user can try again.
                                            finish();
                                        } else {
                                            // Response有问题
                                            LogUtil.showToast(obj.getString("message"));
                                        }
                                    } catch (Exception e) {
                                        // A response that is not valid JSON is dropped quietly,
                                        // and the user stays logged in locally.
                                        DialogUtil.hideHubWaitDialog();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    super.onFailure(error);
                                    // On a network failure, nothing is shown apart from the dialog
                                    // closing.
                                    DialogUtil.hideHubWaitDialog();
                                }
                            });
            } else {
                // With no connection, no request is made and the stored login is kept.
                LogUtil.showTost(R.string.http_no_net);
            }

        } catch (Exception error) {
            // Exceptions while reading member info or building the request end up here as a toast
            // with the exception text.
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * 修改接收消息的设置
     */
    private void settingMessage() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                // 判断Token和userID
                QushanApplication.client.addHeader("User-ID", MemberUtil
                            .getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil
                            .getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil
                            .getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil
                            .getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Member/setting", requestParams,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String content) {
                                    super.onSuccess(content);
                                    try {
                                        DialogUtil.hideHubWaitDialog();
                                        // 加载JSONObject
                                        JSONObject obj = new JSONObject(content);
                                        // Response有问题
                                        if (obj.getInt("status") != 200) {
                                            LogUtil.showToast(obj.getString("message"));
                                        }
                                    } catch (Exception e) {
                                        // A response that cannot be parsed only closes the dialog
                                        // and shows nothing to the user.
                                        DialogUtil.hideHubWaitDialog();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    super.onFailure(error);
                                    DialogUtil.hideHubWaitDialog();
                                }
                            });
            } else {
                LogUtil.showTost(R.string.http_no_net);
            }

        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }
}
