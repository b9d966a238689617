/*
 * Describes one goods line in a package order confirmation: id, title, thumbnail, option title,
 * price and quantity, with a getter and setter for each. All are Strings, so any arithmetic on
 * price or quantity has to parse them first, and the class is Serializable so a whole line can
 * pass through Java serialization.
 */
package com.elverix.qushan.info.checkGoodFragment;

import java.io.Serializable;

/**
 * 包裹确认订单里的商品
 */
public class CheckGoodsInfo implements Serializable {

    private String goodsid;
    private String title;
    private String thumb;
    private String optiontitle;
    /**
     * marketprice and total are text; Double.parseDouble or Integer.parseInt on them throws on
     * null or empty values.
     */
    private String marketprice;
    private String total;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getOptiontitle() {
        return optiontitle;
    }

    public void setOptiontitle(String optiontitle) {
        this.optiontitle = optiontitle;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public void setMarketprice(String marketprice) {
        this.marketprice = marketprice;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
