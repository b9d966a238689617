/*
 * One goods entry within an order-list row, holding thumbnail, title, unit, price and total as
 * read-only strings; unlike OrderGoodsInfo it has no goods id.
 */
package com.elverix.qushan.info.orderList;

/**
 * 订单列表里的商品
 */
public class OrderListGoodsInfo {
    private String thumb;
    private String title;
    private String unit;
    private String price;
    private String total;

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }
}
