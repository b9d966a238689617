package com.elverix.qushan.info.orderSure;

/**
 * 微信支付参数 (Order/pay). prepayid and package are not read by Gson: the caller sets them from
 * the JSON itself, since prepayid comes as an object and package is a Java keyword.
 */
public class WechatPayInfo {

    private String appid;
    private String partnerid;
    private String noncestr;
    private String timestamp;
    private String sign;
    private transient String prepayid;
    private transient String packageValue;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackage() {
        return packageValue;
    }

    public void setPackage(String packageValue) {
        this.packageValue = packageValue;
    }
}
