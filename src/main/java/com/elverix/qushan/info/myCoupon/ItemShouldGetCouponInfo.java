/*
 * Holds a coupon the user can still claim: its id, backtype, backmoney, the enough value and the
 * time fields timelimit, timestart and timeend, with a getter and a setter for each field.
 */
package com.elverix.qushan.info.myCoupon;

/**
 * 可领取的优惠券
 */
public class ItemShouldGetCouponInfo {

    /**
     * Every field is a String, so any amount or time has to be parsed by the reader before
     * arithmetic or comparison.
     */
    private String id;
    private String backtype;
    private String backmoney;
    private String enough;
    private String timelimit;
    private String timestart;
    private String timeend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBacktype() {
        return backtype;
    }

    public void setBacktype(String backtype) {
        this.backtype = backtype;
    }

    /**
     * The accessors for backmoney carry an underscore in their names, unlike the others, so
     * callers must use get_backmoney and set_backmoney.
     */
    public String get_backmoney() {
        return backmoney;
    }

    public void set_backmoney(String backmoney) {
        this.backmoney = backmoney;
    }

    public String getEnough() {
        return enough;
    }

    public void setEnough(String enough) {
        this.enough = enough;
    }

    public String getTimelimit() {
        return timelimit;
    }

    public void setTimelimit(String timelimit) {
        this.timelimit = timelimit;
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

}
