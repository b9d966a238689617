/*
 * Server fields are Strings with getters only; id and num are the writable ones. Price, stock and
 * weight are text, so stock "5" must be parsed to 5 before it can be compared with num.
 */
package com.elverix.qushan.info.goodsDetail;

/**
 * 商品的一个规格组合；specs为各规格项id按组顺序以"_"连接，num为本地选择的购买数量
 */
public class OptionsInfo {
    private String id;
    private String title;
    private String marketprice;
    private String productprice;
    private String stock;
    private String weight;
    /**
     * For a pick of item id 12 in the first group and 34 in the second, the matching option has
     * specs equal to "12_34"; a different group order gives a different string.
     */
    private String specs;
    private int num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getStock() {
        return stock;
    }

    public String getWeight() {
        return weight;
    }

    public String getSpecs() {
        return specs;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
