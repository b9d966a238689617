/*
 * Describes a goods item in a category listing: id, thumbnail, title and price as a string, plus a
 * sold-out flag. There are no setters.
 */
package com.elverix.qushan.info;

/**
 * 分类下的商品
 */
public class GoodsItemInfo {
    private String id;
    private String thumb;
    private String title;
    private String marketprice;
    /**
     * A boolean that defaults to false, so an item counts as in stock when the value is missing.
     */
    private boolean hasGone;

    public String getId() {
        return id;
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

    public boolean isHasGone() {
        return hasGone;
    }
}
