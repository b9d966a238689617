/*
 * Serializable receiving address for an order detail: recipient name, mobile, province, city, area
 * and street address, so it can be put in an Intent or Bundle as a Serializable extra.
 */
package com.elverix.qushan.info.orderDetail;

import java.io.Serializable;

public class OrderDetailAddressInfo implements Serializable {

    private String realname;
    private String mobile;
    private String province;
    private String city;
    private String area;
    private String address;

    public String getRealname() {
        return realname;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * mobile is the only field with a setter; the others are read-only.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }
}
