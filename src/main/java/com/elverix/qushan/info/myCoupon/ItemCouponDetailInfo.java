/*
 * Every field has both a getter and a setter, so one instance can be filled in field by field from
 * either detail source. Only isnew is an int; the rest are Strings, so numeric values such as
 * enough or backmoney must be parsed before arithmetic, for example "50" to 50.
 */
package com.elverix.qushan.info.myCoupon;

/**
 * 优惠券详情(我的优惠券详情和兑换优惠券详情共用)
 */
public class ItemCouponDetailInfo {

    private String gettype;
    private int isnew;
    private String backmoney;
    private String limitstr;
    /**
     * The four time fields are all held as text, so any date or day arithmetic needs parsing
     * first.
     */
    private String timelimit;
    private String timedays;
    private String timestart;
    private String timeend;
    private String desc;
    private String enough;
    private String credit;

    public String getGettype() {
        return gettype;
    }

    public void setGettype(String gettype) {
        this.gettype = gettype;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    /**
     * Callers read and write backmoney through get_backmoney and set_backmoney; this class has no
     * getBackmoney.
     */
    public String get_backmoney() {
        return backmoney;
    }

    public void set_backmoney(String backmoney) {
        this.backmoney = backmoney;
    }

    public String getLimitstr() {
        return limitstr;
    }

    public void setLimitstr(String limitstr) {
        this.limitstr = limitstr;
    }

    public String getTimelimit() {
        return timelimit;
    }

    public void setTimelimit(String timelimit) {
        this.timelimit = timelimit;
    }

    public String getTimedays() {
        return timedays;
    }

    public void setTimedays(String timedays) {
        this.timedays = timedays;
    }

    public String getTimestart() {
        return timestart;
    }

    public void setTimestart(String timestart) {
        this.timestart = timestart;
    }

    public String getTimeend() {
        return timeend;
    }

    public void setTimeend(String timeend) {
        this.timeend = timeend;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getEnough() {
        return enough;
    }

    public void setEnough(String enough) {
        this.enough = enough;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

}
