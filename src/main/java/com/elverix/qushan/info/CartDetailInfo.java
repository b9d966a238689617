/*
 * Holds a cart detail result: a CartsaleSetInfo, an int total, a list of ItemCartGoodsInfo, a
 * totalprice kept as a String and a PromptingInfo, each reached only through a plain getter and
 * setter with no checks.
 */
package com.elverix.qushan.info;

import java.util.List;

public class CartDetailInfo {

    private CartsaleSetInfo saleset;
    /**
     * Stays 0 until setTotal is called; nothing here ties it to the size of list.
     */
    private int total;
    private List<ItemCartGoodsInfo> list;
    /**
     * Kept as text, so any arithmetic on it needs parsing by the caller first.
     */
    private String totalprice;
    private PromptingInfo reminder;

    public CartsaleSetInfo getSaleset() {
        return saleset;
    }

    public void setSaleset(CartsaleSetInfo saleset) {
        this.saleset = saleset;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ItemCartGoodsInfo> getList() {
        return list;
    }

    public void setList(List<ItemCartGoodsInfo> list) {
        this.list = list;
    }

    public String getTotalprice() {
        return totalprice;
    } public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }


    public PromptingInfo getReminder() {
        return reminder;
    }

    public void setReminder(PromptingInfo reminder) {
        this.reminder = reminder;
    }
}
