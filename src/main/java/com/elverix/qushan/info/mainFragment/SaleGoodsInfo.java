/*
 * Keeps four separate lists that all hold GoodsRecommandInfo: goods_explosion, goods_discount,
 * goods_buy1get1 and goods_halfprice, each with a plain getter and setter.
 */
package com.elverix.qushan.info.mainFragment;

import java.util.List;

/**
 * Because the element type is shared, one list instance can be given to several setters, and a
 * change made through one getter then shows up through the others.
 */
public class SaleGoodsInfo {
    private List<GoodsRecommandInfo> goods_explosion;
    private List<GoodsRecommandInfo> goods_discount;
    private List<GoodsRecommandInfo> goods_buy1get1;
    private List<GoodsRecommandInfo> goods_halfprice;

    public List<GoodsRecommandInfo> getGoods_explosion() {
        return goods_explosion;
    }

    public void setGoods_explosion(List<GoodsRecommandInfo> goods_explosion) {
        this.goods_explosion = goods_explosion;
    }

    public List<GoodsRecommandInfo> getGoods_discount() {
        return goods_discount;
    }

    public void setGoods_discount(List<GoodsRecommandInfo> goods_discount) {
        this.goods_discount = goods_discount;
    }

    public List<GoodsRecommandInfo> getGoods_buy1get1() {
        return goods_buy1get1;
    }

    public void setGoods_buy1get1(List<GoodsRecommandInfo> goods_buy1get1) {
        this.goods_buy1get1 = goods_buy1get1;
    }

    public List<GoodsRecommandInfo> getGoods_halfprice() {
        return goods_halfprice;
    }

    public void setGoods_halfprice(List<GoodsRecommandInfo> goods_halfprice) {
        this.goods_halfprice = goods_halfprice;
    }
}
