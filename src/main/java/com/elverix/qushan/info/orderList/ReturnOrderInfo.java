/*
 * Carries one read-only string, refundprice, and nothing else.
 */
package com.elverix.qushan.info.orderList;

public class ReturnOrderInfo {

    private String refundprice;

    public String getRefundprice() {
        return refundprice;
    }
}
