/*
 * Receives the payment result from the WeChat SDK. onCreate passes the launching intent to
 * handleIntent, which calls back onResp on this activity. onResp broadcasts the error code under
 * the PayMethodActivity.RECEIVER action and finishes.
 */
package com.elverix.qushan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elverix.qushan.activity.PayMethodActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页面：微信SDK带着支付结果启动它，结果以广播UseWeChatPayActivity交给支付页和充值页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(PayMethodActivity.RECEIVER);
        // Receivers get only the errCode int under the key errCode, not the rest of the response.
        intent.putExtra("errCode", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}
