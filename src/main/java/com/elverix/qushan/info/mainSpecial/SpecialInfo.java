/*
 * Nests itself: other_specials is a list of SpecialInfo, so each entry could carry its own list
 * and other_specials, and both are null when the source leaves them out. The goods list reuses
 * SpecialsGoodsInfo from the home topic.
 */
package com.elverix.qushan.info.mainSpecial;

import com.elverix.qushan.info.mainFragment.SpecialsGoodsInfo;

import java.util.List;

/**
 * 专题详情：封面、标题、商品和其他专题（其他专题只带id、title、cover）
 */
public class SpecialInfo {
    private String id;
    private String title;
    private String cover;
    private List<SpecialsGoodsInfo> list;
    private List<SpecialInfo> other_specials;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public List<SpecialsGoodsInfo> getList() {
        return list;
    }

    public List<SpecialInfo> getOther_specials() {
        return other_specials;
    }
}
