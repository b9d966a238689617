/*
 * One goods inside a topic. Integer.parseInt on total throws on empty or null text, so a sold-out
 * check has to test for those cases before it parses total.
 */
package com.elverix.qushan.info.mainFragment;

/**
 * 专题中的一件商品；total为库存，"0"或空表示已售完
 */
public class SpecialsGoodsInfo {
    private String id;
    private String title;
    private String thumb;
    private String marketprice;
    private String total;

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

    public String getTotal() {
        return total;
    }
}
