/*
 * Serializable summary of one order for the detail page: id, order number, price alongside
 * goodsprice and dispatchprice, pay and dispatch types, status, comment flag and creation time,
 * all strings.
 */
package com.elverix.qushan.info.orderDetail;

import java.io.Serializable;

public class OrderItemInfo implements Serializable {

    /**
     * id is the only settable field, so a caller can build an instance that carries nothing but an
     * id.
     */
    private String id;
    private String ordersn;
    private String price;
    private String goodsprice;
    private String dispatchprice;
    private String paytype;
    private String dispatchtype;
    /**
     * status, iscomment, paytype and dispatchtype are strings; compare them as strings or parse
     * them, not as ints.
     */
    private String status;
    private String iscomment;
    /**
     * createtime is kept exactly as received, with no parsing here.
     */
    private String createtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrdersn() {
        return ordersn;
    }

    public String getPrice() {
        return price;
    }

    public String getGoodsprice() {
        return goodsprice;
    }

    public String getDispatchprice() {
        return dispatchprice;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getDispatchtype() {
        return dispatchtype;
    }

    public String getStatus() {
        return status;
    }

    public String getIscomment() {
        return iscomment;
    }

    public String getCreatetime() {
        return createtime;
    }
}
