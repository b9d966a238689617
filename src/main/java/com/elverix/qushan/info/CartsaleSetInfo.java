/*
 * Carries two values, enoughfree as an int and enoughorder as a String, set and read with no
 * validation or conversion.
 */
package com.elverix.qushan.info;

public class CartsaleSetInfo {
    private int enoughfree;
    /**
     * The field of the same name in SalesetInfo is a double, so values do not pass between the two
     * classes without conversion.
     */
    private String enoughorder;

    public int getEnoughfree() {
        return enoughfree;
    }

    public void setEnoughfree(int enoughfree) {
        this.enoughfree = enoughfree;
    }

    public String getEnoughorder() {
        return enoughorder;
    }

    public void setEnoughorder(String enoughorder) {
        this.enoughorder = enoughorder;
    }
}
