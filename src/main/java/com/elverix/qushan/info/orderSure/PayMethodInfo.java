/*
 * Holds an OrderItemInfo, five ItemPayInfo entries (one per field) and a current credit String,
 * all through plain getters and setters. Each payment field is independent, and any field that was
 * never set returns null from its getter.
 */
package com.elverix.qushan.info.orderSure;

import com.elverix.qushan.info.orderDetail.OrderItemInfo;

/**
 * 选择支付方式页的返回
 */

public class PayMethodInfo {

    private OrderItemInfo order;
    /**
     * The five payment fields share one type, so code that handles one can take any of them. The
     * class gives them no order or priority.
     */
    private ItemPayInfo credit;
    private ItemPayInfo wechat;
    private ItemPayInfo alipay;
    private ItemPayInfo unionpay;
    private ItemPayInfo cash;
    /**
     * Kept as a String, so a caller must parse it before comparing it with an order amount.
     */
    private String currentcredit;

    public OrderItemInfo getOrder() {
        return order;
    }

    public void setOrder(OrderItemInfo order) {
        this.order = order;
    }

    public ItemPayInfo getCredit() {
        return credit;
    }

    public void setCredit(ItemPayInfo credit) {
        this.credit = credit;
    }

    public ItemPayInfo getWechat() {
        return wechat;
    }

    public void setWechat(ItemPayInfo wechat) {
        this.wechat = wechat;
    }

    public ItemPayInfo getAlipay() {
        return alipay;
    }

    public void setAlipay(ItemPayInfo alipay) {
        this.alipay = alipay;
    }

    public ItemPayInfo getUnionpay() {
        return unionpay;
    }

    public void setUnionpay(ItemPayInfo unionpay) {
        this.unionpay = unionpay;
    }

    public ItemPayInfo getCash() {
        return cash;
    }

    public void setCash(ItemPayInfo cash) {
        this.cash = cash;
    }

    public String getCurrentcredit() {
        return currentcredit;
    }

    public void setCurrentcredit(String currentcredit) {
        this.currentcredit = currentcredit;
    }
}
