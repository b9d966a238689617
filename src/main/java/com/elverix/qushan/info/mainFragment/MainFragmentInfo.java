/*
 * Collects four lists of MagicSquareInfoTest (magic_square, adv_first, adv_second, adv_third),
 * lists of AdvsInfo, GoodsRecommandInfo, GoodsVipInfo, DishesInfo, NoticeInfo and SpecialsInfo,
 * and one LimitTimePurchaseInfo. Each field has only a plain getter and setter, no field depends
 * on another, and every field is null until set.
 */
package com.elverix.qushan.info.mainFragment;

import java.util.List;

public class MainFragmentInfo {

    /**
     * These four fields share one element type, so a list meant for one slot can be passed to
     * another setter without any compile error; only the setter called decides where it lands.
     */
    private List<MagicSquareInfoTest> magic_square;
    private List<MagicSquareInfoTest> adv_second;
    private List<MagicSquareInfoTest> adv_third;
    private List<MagicSquareInfoTest> adv_first;

    private List<AdvsInfo> advs;
    private List<GoodsRecommandInfo> goods_recommand;
    private List<GoodsVipInfo> goods_vip;
    private List<DishesInfo> dishes;
    private List<NoticeInfo> notice;
    private List<SpecialsInfo> specials;
    /**
     * The only field that is not a list; it holds the cur and next pair from LimitTimePurchaseInfo
     * rather than a collection.
     */
    private LimitTimePurchaseInfo limit_time_purchase;

    public List<MagicSquareInfoTest> getMagic_square() {
        return magic_square;
    }

    public void setMagic_square(List<MagicSquareInfoTest> magic_square) {
        this.magic_square = magic_square;
    }

    public List<MagicSquareInfoTest> getAdv_second() {
        return adv_second;
    }

    public void setAdv_second(List<MagicSquareInfoTest> adv_second) {
        this.adv_second = adv_second;
    }

    public List<MagicSquareInfoTest> getAdv_third() {
        return adv_third;
    }

    public void setAdv_third(List<MagicSquareInfoTest> adv_third) {
        this.adv_third = adv_third;
    }

    public List<MagicSquareInfoTest> getAdv_first() {
        return adv_first;
    }

    public void setAdv_first(List<MagicSquareInfoTest> adv_first) {
        this.adv_first = adv_first;
    }

    /**
     * Getters return the stored list itself, so a caller that adds to or clears it changes what
     * every later caller of that getter sees.
     */
    public List<AdvsInfo> getAdvs() {
        return advs;
    }

    public void setAdvs(List<AdvsInfo> advs) {
        this.advs = advs;
    }

    public List<GoodsRecommandInfo> getGoods_recommand() {
        return goods_recommand;
    }

    public void setGoods_recommand(List<GoodsRecommandInfo> goods_recommand) {
        this.goods_recommand = goods_recommand;
    }

    public List<GoodsVipInfo> getGoods_vip() {
        return goods_vip;
    }

    public void setGoods_vip(List<GoodsVipInfo> goods_vip) {
        this.goods_vip = goods_vip;
    }

    public List<DishesInfo> getDishes() {
        return dishes;
    }

    public void setDishes(List<DishesInfo> dishes) {
        this.dishes = dishes;
    }

    public List<NoticeInfo> getNotice() {
        return notice;
    }

    public void setNotice(List<NoticeInfo> notice) {
        this.notice = notice;
    }

    public List<SpecialsInfo> getSpecials() {
        return specials;
    }

    public void setSpecials(List<SpecialsInfo> specials) {
        this.specials = specials;
    }

    public LimitTimePurchaseInfo getLimit_time_purchase() {
        return limit_time_purchase;
    }

    public void setLimit_time_purchase(LimitTimePurchaseInfo limit_time_purchase) {
        this.limit_time_purchase = limit_time_purchase;
    }
}
