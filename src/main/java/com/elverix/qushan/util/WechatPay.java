/*
 * Hands a server-prepared WeChat payment to the WeChat app. Either pay overload copies the order's
 * signed fields into instance fields and starts a new thread that runs sendPayReq, which registers
 * the app with the WeChat API and sends a PayReq built from those fields. The fields are the only
 * link between the two steps, so they are written before the thread starts. msgApi reads
 * QushanApplication.mContext when the object is constructed, so that context must already be set.
 */
package com.elverix.qushan.util;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.info.orderSure.WechatPayInfo;
import com.elverix.qushan.info.recharge.RechargeWechatPayInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class WechatPay {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;
    private String packageValue;
    Map<String, String> resultunifiedorder;
    /**
     * One PayReq is reused by every call on this instance; sendPayReq overwrites all seven of its
     * fields each time.
     */
    PayReq req = new PayReq();
    IWXAPI msgApi = WXAPIFactory.createWXAPI(QushanApplication.mContext, null);
    StringBuffer sb = new StringBuffer();

    public void pay(WechatPayInfo mWechatPayInfo) {
        appid = mWechatPayInfo.getAppid();
        partnerid = mWechatPayInfo.getPartnerid();
        prepayid = mWechatPayInfo.getPrepayid();
        noncestr = mWechatPayInfo.getNoncestr();
        timestamp = mWechatPayInfo.getTimestamp();
        sign = mWechatPayInfo.getSign();
        packageValue = mWechatPayInfo.getPackage();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                sendPayReq();
            }
        };
        // The request is sent off the calling thread; pay returns at once and reports no outcome
        // itself.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    // 充值
    public void pay(RechargeWechatPayInfo mRechargeWechatPayInfo) {
        appid = mRechargeWechatPayInfo.getAppid();
        partnerid = mRechargeWechatPayInfo.getPartnerid();
        prepayid = mRechargeWechatPayInfo.getPrepayid();
        noncestr = mRechargeWechatPayInfo.getNoncestr();
        timestamp = mRechargeWechatPayInfo.getTimestamp();
        sign = mRechargeWechatPayInfo.getSign();
        packageValue = mRechargeWechatPayInfo.getPackage();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                sendPayReq();
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 调起微信支付
     */
    private void sendPayReq() {
        // Registration runs before sendReq on every call, so the request always goes out under the
        // registered app id.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = packageValue;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        msgApi.sendReq(req);
    }


}
