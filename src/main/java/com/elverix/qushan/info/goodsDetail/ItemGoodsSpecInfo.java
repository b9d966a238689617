/*
 * Extends Tag, so an item can be passed wherever a Tag is expected; it adds id and thumb with
 * getters only and an isCheck flag that is false until set.
 */
package com.elverix.qushan.info.goodsDetail;

import com.elverix.qushan.view.taglistview.Tag;

/**
 * 规格组中的一项（标题由Tag保存），isCheck为本地选中状态
 */
public class ItemGoodsSpecInfo extends Tag {
    private String id;
    private String thumb;
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
