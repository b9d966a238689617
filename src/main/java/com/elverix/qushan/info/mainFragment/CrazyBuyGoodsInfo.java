/*
 * One flash-sale goods. timestart and timeend are Strings holding seconds, so a remaining time
 * needs parsing first: timeend "3600" minus timestart "0" gives 3600 seconds. total is an int,
 * while sales stays text.
 */
package com.elverix.qushan.info.mainFragment;

/**
 * 抢购商品, 时间为秒
 */
public class CrazyBuyGoodsInfo {
    private String id;
    private String thumb;
    private String title;
    private String description;
    private String timestart;
    private String timeend;
    private int total;
    private String sales;

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTimestart() {
        return timestart;
    }

    public String getTimeend() {
        return timeend;
    }

    public int getTotal() {
        return total;
    }

    public String getSales() {
        return sales;
    }
}
