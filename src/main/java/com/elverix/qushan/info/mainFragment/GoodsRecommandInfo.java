/*
 * One recommended goods, with getters only, so its fields are filled from outside this class;
 * being Serializable, it can be passed whole. Prices and isnew are Strings, and hasGone is a
 * boolean that stays false unless the source sets it, since it has no setter.
 */
package com.elverix.qushan.info.mainFragment;

import java.io.Serializable;

/**
 * 推荐商品
 */
public class GoodsRecommandInfo implements Serializable {
    private String id;
    private String thumb;
    private String title;
    private String marketprice;
    private String productprice;
    private String isnew;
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

    public String getProductprice() {
        return productprice;
    }

    public String getIsnew() {
        return isnew;
    }

    public boolean isHasGone() {
        return hasGone;
    }
}
