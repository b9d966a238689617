/*
 * Lets the signed-in member change their password. Pressing save reads and trims the three fields,
 * and checks in order that none is empty and that the new password matches the confirmation; the
 * first check that fails shows a toast. If every check passes, the values are posted with the
 * member's headers. A status of 200 opens a confirmation dialog that is given this activity's
 * handler and the UPDATE_PASSWORD_SUCCESS code, and the handler closes the activity when that code
 * arrives.
 */
package com.elverix.qushan.activity;

import android.os.Bundle;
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

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener{
    private Button mSaveBt;
    private ImageView mBackIv;
    private MyEditText mOldPasswordEt,mNewPasswordEt,mSurePasswordEt;
    private SureDialog sureDialog;

    /**
     * Filled from the input fields on each save press before updatePassword reads them, so the
     * request always sends the values that were just checked.
     */
    private String mOldPassword="",mNewPassword="",mNewPasswordConfirm="";
    private static final int UPDATE_PASSWORD_SUCCESS=101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initIv();
        setListener();
    }

    private void initIv(){
        mBackIv=(ImageView)findViewById(R.id.back_iv);
        mOldPasswordEt=(MyEditText)findViewById(R.id.old_password_et);
        mNewPasswordEt=(MyEditText)findViewById(R.id.new_password_et);
        mSurePasswordEt=(MyEditText)findViewById(R.id.sure_password_et);
        mSaveBt=(Button)findViewById(R.id.save_bt);
    }

    private void setListener(){
        mBackIv.setOnClickListener(this);
        mSaveBt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
            // For example, old "a", new "b", confirm "c" passes the three empty checks and stops
            // at the mismatch toast; only a matching pair reaches updatePassword.
            case R.id.save_bt:
                mOldPassword=mOldPasswordEt.getText().toString().trim();
                mNewPassword=mNewPasswordEt.getText().toString().trim();
                mNewPasswordConfirm=mSurePasswordEt.getText().toString().trim();
                if(mOldPassword.isEmpty()){
                    LogUtil.showToast("请输入原密码");
                }else if(mNewPassword.isEmpty()){
                    LogUtil.showToast("请输入新密码");
                }else if(mNewPasswordConfirm.isEmpty()){
                    LogUtil.showToast("请输入确认密码");
                }else if(!mNewPassword.equals(mNewPasswordConfirm)){
                    LogUtil.showToast("确认密码不正确");
                }else {
                    updatePassword();
                }
                break;
        }
    }


    /**
     * Sends the three checked values as form parameters; without a network it only shows a toast.
     */
    private void updatePassword(){
        if(HttpUtil.haveInternet(context)){
            RequestParams mRequestParams=new RequestParams();
            mRequestParams.put("old_password",mOldPassword);
            mRequestParams.put("new_password",mNewPassword);
            mRequestParams.put("new_password_confirm",mNewPasswordConfirm);
            // These headers go onto the shared application client, and an empty user id or token
            // is sent as an empty string.
            QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty()?"":MemberUtil.getMemberInfo(context).getUserId());
            QushanApplication.client.addHeader("Authorization",MemberUtil.getMemberInfo(context).getToken().isEmpty()?"":MemberUtil.getMemberInfo(context).getToken());
            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.post(context, "https://api.example/Auth/change_password", mRequestParams,new AsyncHttpResponseHandler(){

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        DialogUtil.hideHubWaitDialog();
                        JSONObject obj = new JSONObject(content);
                        // Only status 200 counts as success; any other status shows the server's
                        // "message" text and leaves the form open for another try.
                        if(obj.getInt("status")==200){
                            sureDialog=new SureDialog(context,"修改密码成功!",handler,false,UPDATE_PASSWORD_SUCCESS);
                            // Touching outside the dialog cannot close it, so the user has to act
                            // on the dialog itself.
                            sureDialog.setCanceledOnTouchOutside(false);
                            sureDialog.show();
                        }else{
                            LogUtil.showToast(obj.getString("message"));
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



        }else{
            LogUtil.showTost(R.string.http_no_net);
        }


    }



    /**
     * Bound to the main thread when the activity is created; it reacts only to
     * UPDATE_PASSWORD_SUCCESS and ignores every other code.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATE_PASSWORD_SUCCESS:
                    finish();
                    break;
            }
        }
    };
}
