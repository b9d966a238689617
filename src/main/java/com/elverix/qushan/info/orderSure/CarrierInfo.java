/*
 * Serializable self-pickup point: id, store name, mobile and address; id and mobile have setters,
 * while storename and address are read-only.
 */
package com.elverix.qushan.info.orderSure;

import java.io.Serializable;

/**
 * 自提点
 */
public class CarrierInfo implements Serializable {

    private String id;
    private String storename;
    private String mobile;
    private String address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStorename() {
        return storename;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }
}
