/*
 * Serializable holder of int values and two strings with direct getters and setters. Because every
 * field is an int or a String, serializing it needs nothing beyond the language's own types.
 */
package com.elverix.qushan.info.orderSure;

import java.io.Serializable;

public class SalesetInfo implements Serializable{

    /**
     * The int fields read as 0 until set; this class does not compare them with one another or
     * with any order amount.
     */
    private int enoughfree;
    private int enoughorder;
    /**
     * enoughareas and recharges are kept as the strings given. This class does not split or parse
     * them, and they are null until set.
     */
    private String enoughareas;
    private int enoughmoney;
    private int enoughdeduct;
    private String recharges;

    public int getEnoughfree() {
        return enoughfree;
    }

    public void setEnoughfree(int enoughfree) {
        this.enoughfree = enoughfree;
    }

    public int getEnoughorder() {
        return enoughorder;
    }

    public void setEnoughorder(int enoughorder) {
        this.enoughorder = enoughorder;
    }

    public String getEnoughareas() {
        return enoughareas;
    }

    public void setEnoughareas(String enoughareas) {
        this.enoughareas = enoughareas;
    }

    public int getEnoughmoney() {
        return enoughmoney;
    }

    public void setEnoughmoney(int enoughmoney) {
        this.enoughmoney = enoughmoney;
    }

    public int getEnoughdeduct() {
        return enoughdeduct;
    }

    public void setEnoughdeduct(int enoughdeduct) {
        this.enoughdeduct = enoughdeduct;
    }

    public String getRecharges() {
        return recharges;
    }

    public void setRecharges(String recharges) {
        this.recharges = recharges;
    }
}
