/*
 * Holds the full goods detail: base info in the nested Goods, picture URLs, spec groups, spec
 * combinations and a sale setting. specs and options fit together: each OptionsInfo's specs string
 * is built from item ids of the GoodsDetailSpecInfo groups, so picking one item per group
 * identifies one option.
 */
package com.elverix.qushan.info.goodsDetail;

import java.util.List;

/**
 * 商品详情接口返回的全部信息
 */
public class GoodsDetailAllInfo {
    private Goods goods;
    private List<String> pics;
    private List<GoodsDetailSpecInfo> specs;
    private List<OptionsInfo> options;
    private SalesetInfo saleset;
    /**
     * isfavorite is an int rather than a boolean, so it is tested against numbers, and it is 0
     * when never set.
     */
    private int isfavorite;

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public List<GoodsDetailSpecInfo> getSpecs() {
        return specs;
    }

    public void setSpecs(List<GoodsDetailSpecInfo> specs) {
        this.specs = specs;
    }

    public List<OptionsInfo> getOptions() {
        return options;
    }

    public void setOptions(List<OptionsInfo> options) {
        this.options = options;
    }

    public SalesetInfo getSaleset() {
        return saleset;
    }

    public void setSaleset(SalesetInfo saleset) {
        this.saleset = saleset;
    }

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }

    /**
     * 商品基本信息
     */
    public static class Goods {
        private String id;
        private String title;
        private String marketprice;
        private String productprice;
        private String total;
        private String sales;
        private String unit;
        /**
         * ednum and edmoney are the only numeric fields of Goods; every other field is a String,
         * so price, stock and sales values need parsing before arithmetic.
         */
        private int ednum;
        private double edmoney;

        public String getId() {
            return id;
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

        public String getTotal() {
            return total;
        }

        public String getSales() {
            return sales;
        }

        public String getUnit() {
            return unit;
        }

        public int getEdnum() {
            return ednum;
        }

        public double getEdmoney() {
            return edmoney;
        }
    }
}
