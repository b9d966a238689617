/*
 * Holds one cart row as it came in: ids, thumbnail, titles, unit, price, quantity and stock, all
 * as strings, plus a local isCheck flag. id, goodsid, thumb, title, total and isCheck have
 * setters. The other fields can only be read.
 */
package com.elverix.qushan.info;

/**
 * One cart row.
 */
public class ItemCartGoodsInfo {

    private String id;
    private String goodsid;
    private String thumb;
    private String title;
    private String optiontitle;
    private String unit;
    /**
     * A string, so any sum over the cart has to parse it first.
     */
    private String marketprice;
    /**
     * The one numeric field with a setter, so a quantity change is written back here as a string.
     */
    private String total;
    /**
     * Read-only and also a string; a comparison with total needs both parsed to numbers.
     */
    private String stock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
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

    public String getOptiontitle() {
        return optiontitle;
    }

    public String getUnit() {
        return unit;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getStock() {
        return stock;
    }

    /**
     * Local selection state of the cart row, not part of the server data.
     */
    private boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
