/*
 * Lets a user reset a password by phone. The send-code button posts the mobile number to an SMS
 * endpoint, and a status 200 reply starts a 120-second countdown that locks that button. The
 * confirm button checks four fields and posts them to a reset endpoint. onClick copies the trimmed
 * field text into shared string fields before either request, and both request methods read those
 * fields rather than the views. A successful reset opens a SureDialog that is given the handler
 * and DIALOG_SURE, and the handler finishes the activity when a message with that code arrives.
 */
package com.elverix.qushan.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.MyEditText;
import com.elverix.qushan.view.dialog.SureDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 重置密码
 *
 */

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code shared by the success dialog and the handler; a message with this value ends
     * the activity.
     */
    private static final int DIALOG_SURE = 101;
    private ImageView mBackIv;
    private MyEditText mMobileEt, mPhoneCodeEt, mPasswordEt, mSurePasswordEt;
    private Button mSureResetBt, mSendCodeBt;
    /**
     * Trimmed input captured in onClick and read by getCode and resetPassword, so a click must set
     * them before either request runs; the empty-string start keeps them non-null.
     */
    private String mobile = "", code = "", password = "", password_confirm = "";
    private SureDialog mSureDialog;
    /**
     * Built during field initialisation on the main thread, so finish() runs there; messages with
     * any code other than DIALOG_SURE are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DIALOG_SURE:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mMobileEt = (MyEditText) findViewById(R.id.mobile_et);
        mPhoneCodeEt = (MyEditText) findViewById(R.id.phone_code_et);
        mPasswordEt = (MyEditText) findViewById(R.id.password_et);
        mSurePasswordEt = (MyEditText) findViewById(R.id.sure_password_et);
        mSureResetBt = (Button) findViewById(R.id.sure_reset_bt);
        mSendCodeBt = (Button) findViewById(R.id.bt_send_code);
        mBackIv.setOnClickListener(this);
        mSureResetBt.setOnClickListener(this);
        mSendCodeBt.setOnClickListener(this);
    }

    /**
     * 点击
     * R.id.back_iv
     * R.id.bt_send_code
     * R.id.sure_reset_bt
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            /** 点击返回 */
            case R.id.back_iv:
                finish();
                break;

            /** 点击发送验证码 */
            case R.id.bt_send_code:
                // Only the mobile number is refreshed here; the code and password fields keep
                // whatever the last confirm click stored.
                mobile = mMobileEt.getText().toString().trim();
                if (mobile.isEmpty()) {
                    LogUtil.showToast("手机号不能为空");
                } else {
                    getCode();
                }
                break;

            /** 点击确认修改密码按钮 */
            case R.id.sure_reset_bt:
                mobile = mMobileEt.getText().toString().trim();
                code = mPhoneCodeEt.getText().toString().trim();
                password = mPasswordEt.getText().toString().trim();
                password_confirm = mSurePasswordEt.getText().toString().trim();

                // Checks run in order and stop at the first failure, so at most one toast appears.
                // For example, an empty code plus mismatched passwords reports only the code. The
                // comparison uses trimmed values, so "abc " and "abc" count as equal.
                if (mobile.isEmpty()) {
                    LogUtil.showToast("请填写手机号");
                } else if (code.isEmpty()) {
                    LogUtil.showToast("请填写手机验证码");
                } else if (password.isEmpty()) {
                    LogUtil.showToast("请填写新密码");
                } else if (password_confirm.isEmpty()) {
                    LogUtil.showToast("请填写确认新密码");
                } else if (!password.equals(password_confirm)) {
                    LogUtil.showToast("两次填写密码不一致");
                } else {
                    resetPassword();
                }
                break;
        }
    }

    //获取验证码
    private void getCode() {
        // Posts the mobile number behind a wait dialog, and every callback path hides that dialog
        // again. Only a reply whose status is 200 starts the countdown; any other status toasts
        // the server's message.
        if (HttpUtil.haveInternet(context)) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("mobile", mobile);
            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.post(context, "https://api.example/Auth/send_sms", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        DialogUtil.hideHubWaitDialog();
                        JSONObject obj = new JSONObject(content);
                        // A reply missing status or message throws here; the catch hides the
                        // dialog and shows nothing.
                        int status = obj.getInt("status");
                        String message = obj.getString("message");
                        if (status == 200) {
                            // Starting the timer is what disables the send button, so a failed or
                            // rejected send leaves it clickable for another try.
                            timer.start();
                        } else {
                            LogUtil.showToast(message);
                        }
                    } catch (Exception e) {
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
    }

    /**
     * 请求重置密码接口
     */
    private void resetPassword() {
        // Sends the four captured values together with the member's user id and token as headers.
        if (HttpUtil.haveInternet(context)) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("mobile", mobile);
            requestParams.put("code", code);
            requestParams.put("password", password);
            requestParams.put("password_confirm", password_confirm);
            //请求头添加id和token
            QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
            QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.post(context, "https://api.example/Auth/reset_password", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        DialogUtil.hideHubWaitDialog();
                        JSONObject obj = new JSONObject(content);
                        //status值为200请求成功
                        if (obj.getInt("status") == 200) {
                            //弹出对话框提醒用户请求成功并退出该界面
                            mSureDialog = new SureDialog(context, "重置密码成功,请重新登录!", handler, false, DIALOG_SURE);
                            // Touching outside cannot dismiss the dialog, so the user leaves
                            // through the dialog itself, which holds the handler needed to finish
                            // the activity.
                            mSureDialog.setCanceledOnTouchOutside(false);
                            mSureDialog.show();
                        } else {
                            // message is read only when status is not 200; if it is missing, the
                            // catch below hides the wait dialog and shows no message.
                            String message = obj.getString("message");
                            LogUtil.showToast(message);
                        }
                    } catch (Exception e) {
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
    }

    /**
     * Runs 120000 ms with a 1000 ms tick, and the label shows whole seconds by integer division.
     * For example, 119500 ms left gives 119. Each tick reapplies the disabled look and colours.
     */
    private CountDownTimer timer = new CountDownTimer(1000 * 120, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mSendCodeBt.setClickable(false);
            mSendCodeBt.setEnabled(false);
            mSendCodeBt.setText((millisUntilFinished / 1000) + "秒");
            mSendCodeBt.setBackgroundResource(R.drawable.bg_gray_line);
            mSendCodeBt.setTextColor(context.getResources().getColor(R.color.main_tab_color_false));
        }

        @Override
        public void onFinish() {
            // Restores both clickable and enabled, which onTick turned off, and relabels the
            // button so another code can be requested.
            mSendCodeBt.setClickable(true);
            mSendCodeBt.setEnabled(true);
            mSendCodeBt.setText("重新发送");
            mSendCodeBt.setBackgroundResource(R.drawable.bg_green_line);
            mSendCodeBt.setTextColor(context.getResources().getColor(R.color.login_gray));
        }
    };
}
