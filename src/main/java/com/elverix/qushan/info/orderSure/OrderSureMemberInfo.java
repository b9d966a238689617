/*
 * Serializable member data for the confirm-order page: a settable mobile, plus avatar and the two
 * values credit1 and credit2 as read-only strings.
 */
package com.elverix.qushan.info.orderSure;

import java.io.Serializable;

public class OrderSureMemberInfo implements Serializable {

    private String mobile;
    private String avatar;
    private String credit1;
    private String credit2;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCredit1() {
        return credit1;
    }

    public String getCredit2() {
        return credit2;
    }
}
