/*
 * Holds id and goodsid as two separate String fields, so the two values can differ and callers
 * must choose the one they need; prices are text and need parsing before arithmetic.
 */
package com.elverix.qushan.info.myCollect;

/**
 * 收藏/足迹中的一件商品
 */
public class CollectGoodsInfo {
    private String id;
    private String goodsid;
    private String thumb;
    private String title;
    private String marketprice;
    private String productprice;

    public String getId() {
        return id;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public String getProductprice() {
        return productprice;
    }
}
