package com.elverix.qushan.info.orderSure;

/**
 * One payment method; current is the balance for credit.
 */
public class ItemPayInfo {

    private boolean success;
    private String current;

    public boolean isSuccess() {
        return success;
    }

    public String getCurrent() {
        return current;
    }
}
