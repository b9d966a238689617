/*
 * One page of orders: total as a settable string, pagesize as an int and the list of
 * ItemOrderListInfo rows.
 */
package com.elverix.qushan.info.orderList;

import java.util.List;

public class OrderListInfo {

    private String total;
    private int pagesize;
    /**
     * list is not initialised here and stays null until filled.
     */
    private List<ItemOrderListInfo> list;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getPagesize() {
        return pagesize;
    }

    public List<ItemOrderListInfo> getList() {
        return list;
    }
}
