/*
 * Pairs a title with its ItemGoodsSpecInfo items; with getters only, its fields can be set from
 * outside only by reflection, as a JSON mapper does.
 */
package com.elverix.qushan.info.goodsDetail;

import java.util.List;

/**
 * 商品规格组
 */
public class GoodsDetailSpecInfo {
    private String title;
    private List<ItemGoodsSpecInfo> items;

    public String getTitle() {
        return title;
    }

    public List<ItemGoodsSpecInfo> getItems() {
        return items;
    }
}
