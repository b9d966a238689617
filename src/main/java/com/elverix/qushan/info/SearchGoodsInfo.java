/*
 * Describes a goods item in search results: id, title, thumbnail, price, a new-item marker and a
 * sold-out flag. There are no setters.
 */
package com.elverix.qushan.info;

/**
 * 搜索结果中的一件商品
 */
public class SearchGoodsInfo {
    private String id;
    private String title;
    private String thumb;
    private String marketprice;
    /**
     * A string, so it has to be compared as text, not as a number.
     */
    private String isnew;
    /**
     * A boolean that defaults to false, so a result counts as in stock when the value is missing.
     */
    private boolean hasGone;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public String getIsnew() {
        return isnew;
    }

    public boolean isHasGone() {
        return hasGone;
    }
}
