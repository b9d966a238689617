/*
 * One coupon in a list: server fields have getters only, except id, and isCheck is a writable
 * flag. The class is Serializable and isCheck is not transient, so the flag is kept when the
 * object is serialized.
 */
package com.elverix.qushan.info.myCoupon;

import java.io.Serializable;

public class ItemCouponListInfo implements Serializable {

    private String id;
    private String backtype;
    private String gettype;
    private String backmoney;
    private String limitstr;
    private String timelimit;
    private String timedays;
    private String timestart;
    private String timeend;
    /**
     * isnew is an int, 0 unless set, while the other server fields are Strings.
     */
    private int isnew;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBacktype() {
        return backtype;
    }

    public String getGettype() {
        return gettype;
    }

    public String getBackmoney() {
        return backmoney;
    }

    /**
     * Returns the same field as getBackmoney, so either name reads the same value.
     */
    public String get_backmoney() {
        return backmoney;
    }

    public String getLimitstr() {
        return limitstr;
    }

    public String getTimelimit() {
        return timelimit;
    }

    public String getTimedays() {
        return timedays;
    }

    public String getTimestart() {
        return timestart;
    }

    public String getTimeend() {
        return timeend;
    }

    public int getIsnew() {
        return isnew;
    }

    /**
     * Local pick state of the order coupon list, not part of the server data.
     */
    private boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
