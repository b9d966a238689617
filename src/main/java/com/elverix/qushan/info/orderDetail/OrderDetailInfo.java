/*
 * Collects an OrderItemInfo, a list of OrderGoodsInfo, an address object, an OrderSetInfo and two
 * flags. Each field has one getter and one setter, and the class holds no logic.
 */
package com.elverix.qushan.info.orderDetail;

import java.util.List;

/**
 * 订单详情页的返回
 */

public class OrderDetailInfo {

    private OrderItemInfo order;
    /**
     * The setter stores the list reference as given and the getter returns it without a copy.
     */
    private List<OrderGoodsInfo> goods;
    private OrderDetailAddressInfo address;
    /**
     * A boolean, while isverify is an int, so the two are read through different accessors
     * (isCarrier and getIsverify) and tested differently.
     */
    private boolean carrier;
    private int isverify;
    private OrderSetInfo set;

    public OrderItemInfo getOrder() {
        return order;
    }

    public void setOrder(OrderItemInfo order) {
        this.order = order;
    }

    public List<OrderGoodsInfo> getGoods() {
        return goods;
    }

    public void setGoods(List<OrderGoodsInfo> goods) {
        this.goods = goods;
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

    public int getIsverify() {
        return isverify;
    }

    public void setIsverify(int isverify) {
        this.isverify = isverify;
    }

    public OrderSetInfo getSet() {
        return set;
    }

    public void setSet(OrderSetInfo set) {
        this.set = set;
    }
}
