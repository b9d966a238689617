/*
 * One goods line inside an order detail: goods id, thumbnail, title, unit, price and total, all
 * read-only strings.
 */
package com.elverix.qushan.info.orderDetail;

/**
 * 订单详情里的商品
 */
public class OrderGoodsInfo {
    private String goodsid;
    private String thumb;
    private String title;
    private String unit;
    private String price;
    /**
     * total is a string like the rest, so parse it before doing any arithmetic.
     */
    private String total;

    public String getGoodsid() {
        return goodsid;
    }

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
