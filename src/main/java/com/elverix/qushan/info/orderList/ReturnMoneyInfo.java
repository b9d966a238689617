/*
 * Pairs one ReturnOrderInfo with a list of ReturnRefundInfo entries through plain getters and
 * setters. Both stay null until set, and the list is kept by reference.
 */
package com.elverix.qushan.info.orderList;

import java.util.List;

public class ReturnMoneyInfo {

    private ReturnOrderInfo order;

    private List<ReturnRefundInfo> refund;

    public List<ReturnRefundInfo> getRefund() {
        return refund;
    }

    public void setRefund(List<ReturnRefundInfo> refund) {
        this.refund = refund;
    }

    public ReturnOrderInfo getOrder() {
        return order;
    }

    public void setOrder(ReturnOrderInfo order) {
        this.order = order;
    }
}
