/*
 * Serializable holder for a result string, an order, an address, a carrier flag and a virtual
 * string, read and written through plain getters and setters.
 */
package com.elverix.qushan.info.orderSure;

import com.elverix.qushan.info.orderDetail.OrderDetailAddressInfo;
import com.elverix.qushan.info.orderDetail.OrderItemInfo;

import java.io.Serializable;

/**
 * 支付结果的返回
 */

public class PayResultInfp implements Serializable {

    private String result;
    /**
     * Java serialization also writes these referenced objects, so OrderItemInfo and
     * OrderDetailAddressInfo values must be serializable for the whole object to be written. The
     * String and boolean fields already are.
     */
    private OrderItemInfo order;
    private OrderDetailAddressInfo address;
    private boolean carrier;
    private String virtual;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public OrderItemInfo getOrder() {
        return order;
    }

    public void setOrder(OrderItemInfo order) {
        this.order = order;
    }

    public OrderDetailAddressInfo getAddress() {
        return address;
    }

    public void setAddress(OrderDetailAddressInfo address) {
        this.address = address;
    }

    public boolean isCarrier() {
        return carrier;
    }

    public void setCarrier(boolean carrier) {
        this.carrier = carrier;
    }

    public String getVirtual() {
        return virtual;
    }

    public void setVirtual(String virtual) {
        this.virtual = virtual;
    }
}
