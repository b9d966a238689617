/*
 * WeChat pay parameters for a recharge: appid, partnerid, noncestr, timestamp and sign are
 * read-only fields, while package and prepayid reach the object only through their setters.
 */
package com.elverix.qushan.info.recharge;

/**
 * 充值微信支付参数。"package" 与 "prepayid"(一个对象)由调用方单独读出后再设置。
 */
public class RechargeWechatPayInfo {
    private String appid;
    private String partnerid;
    private String noncestr;
    private String timestamp;
    private String sign;
    /**
     * transient makes Gson skip these two fields by default, so both stay null until setPackage
     * and setPrepayid are called.
     */
    private transient String packageValue;
    private transient String prepayId;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getPackage() {
        return packageValue;
    }

    public void setPackage(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getPrepayid() {
        return prepayId;
    }

    public void setPrepayid(String prepayId) {
        this.prepayId = prepayId;
    }
}
