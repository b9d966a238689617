/*
 * Holds enoughfree as an int and enoughorder as a double, both defaulting to zero; CartsaleSetInfo
 * uses the same names but keeps enoughorder as a String.
 */
package com.elverix.qushan.info.goodsDetail;

public class SalesetInfo {

    private int enoughfree;
    private double enoughorder;

    public int getEnoughfree() {
        return enoughfree;
    }

    public void setEnoughfree(int enoughfree) {
        this.enoughfree = enoughfree;
    }

    public double getEnoughorder() {
        return enoughorder;
    }

    public void setEnoughorder(double enoughorder) {
        this.enoughorder = enoughorder;
    }
}
