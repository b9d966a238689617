/*
 * Wraps a single list of GoodsRecommandInfo under goods_recommand; because it implements
 * Serializable, writing it succeeds only if that list and its elements are serializable at
 * runtime.
 */
package com.elverix.qushan.info;

import com.elverix.qushan.info.mainFragment.GoodsRecommandInfo;

import java.io.Serializable;
import java.util.List;

public class RecommentTestInfo implements Serializable {

    private List<GoodsRecommandInfo> goods_recommand;


    public List<GoodsRecommandInfo> getGoods_recommand() {
        return goods_recommand;
    }

    public void setGoods_recommand(List<GoodsRecommandInfo> goods_recommand) {
        this.goods_recommand = goods_recommand;
    }


}
