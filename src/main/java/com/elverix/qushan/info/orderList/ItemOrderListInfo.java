/*
 * One row in the order list: id, order number, status code with its display text statusstr, goods
 * count, price and the goods in the order.
 */
package com.elverix.qushan.info.orderList;

import java.util.List;

public class ItemOrderListInfo {

    private String id;
    private String ordersn;
    private String status;
    private String statusstr;
    private String goodscount;
    private String price;
    /**
     * goods is never initialised in this class, so it stays null until filled; check it before
     * iterating.
     */
    private List<OrderListGoodsInfo> goods;

    public String getId() {
        return id;
    }

    /**
     * setId is the only setter; every other field is read-only.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getOrdersn() {
        return ordersn;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusstr() {
        return statusstr;
    }

    public String getGoodscount() {
        return goodscount;
    }

    public String getPrice() {
        return price;
    }

    public List<OrderListGoodsInfo> getGoods() {
        return goods;
    }
}
