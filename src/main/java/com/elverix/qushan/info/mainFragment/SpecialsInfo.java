/*
 * A home topic made of an id, a cover image and its SpecialsGoodsInfo list; the list is null when
 * it is not filled.
 */
package com.elverix.qushan.info.mainFragment;

import java.util.List;

/**
 * 首页专题
 */
public class SpecialsInfo {
    private String id;
    private String cover;
    private List<SpecialsGoodsInfo> list;

    public String getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public List<SpecialsGoodsInfo> getList() {
        return list;
    }
}
