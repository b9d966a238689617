/*
 * Serializable goods line for the confirm-order page: goods id, option id, total, thumbnail, title
 * and market price, all strings.
 */
package com.elverix.qushan.info.orderSure;

import java.io.Serializable;

/**
 * 确认下单页的商品
 */
public class GoodsInfo implements Serializable {

    private String goodsid;
    /**
     * optionid and marketprice have only getters while goodsid, total, thumb and title can be set,
     * so an instance built in code leaves those two null.
     */
    private String optionid;
    private String total;
    private String thumb;
    private String title;
    private String marketprice;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getOptionid() {
        return optionid;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMarketprice() {
        return marketprice;
    }
}
