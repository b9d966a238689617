/*
 * One tagged goods list: a title, a cover and GoodsRecommandInfo items. It has getters only, so
 * its fields come from outside this class, and the list is null when it is absent.
 */
package com.elverix.qushan.info.mainRecommend;

import com.elverix.qushan.info.mainFragment.GoodsRecommandInfo;

import java.util.List;

/**
 * 标签（新品、推荐等）商品列表
 */
public class TagsInfo {
    private String title;
    private String cover;
    private List<GoodsRecommandInfo> list;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public List<GoodsRecommandInfo> getList() {
        return list;
    }
}
