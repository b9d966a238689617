/*
 * Server fields have getters only and cannot be changed here, while num is the single writable
 * value, 0 until setNum changes it.
 */
package com.elverix.qushan.info.checkGoodFragment;

/**
 * 包裹里可选的菜; num 为本地选中数量
 */
public class PackageGoodsInfo {
    private String goodsid;
    private String optionid;
    private String thumb;
    private String title;
    private String marketprice;
    /**
     * totalmaxbuy is a String while num is an int, so any comparison between the two has to parse
     * totalmaxbuy first.
     */
    private String totalmaxbuy;
    private int num;

    public String getGoodsid() {
        return goodsid;
    }

    public String getOptionid() {
        return optionid;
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

    public String getTotalmaxbuy() {
        return totalmaxbuy;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
