/*
 * Pairs one GoodsCategoryInfo, held as current_category, with a list of GoodsItemInfo; both start
 * null, and the getters return the same references the setters were given.
 */
package com.elverix.qushan.info;

import java.util.List;

public class GoodsListInfo {

    private GoodsCategoryInfo current_category;
    private List<GoodsItemInfo> list;

    public GoodsCategoryInfo getCurrent_category() {
        return current_category;
    }

    public void setCurrent_category(GoodsCategoryInfo current_category) {
        this.current_category = current_category;
    }

    public List<GoodsItemInfo> getList() {
        return list;
    }

    public void setList(List<GoodsItemInfo> list) {
        this.list = list;
    }
}
