/*
 * Groups three independent lists, knowledge_all of ItemDieticianTypeInfo, banner of
 * DieticianBannerInfo and category of DieticianCategoryInfo, each handed in and out by reference
 * with no copy or null check.
 */
package com.elverix.qushan.info.mainDietician;

import java.util.List;

public class DieticianInfo {
    /**
     * This class keeps no relation between category entries and knowledge_all entries, so any
     * matching has to be done by the caller.
     */
    private List<ItemDieticianTypeInfo> knowledge_all;
    private List<DieticianBannerInfo> banner;
    private List<DieticianCategoryInfo> category;

    public List<ItemDieticianTypeInfo> getKnowledge_all() {
        return knowledge_all;
    }

    public void setKnowledge_all(List<ItemDieticianTypeInfo> knowledge_all) {
        this.knowledge_all = knowledge_all;
    }

    public List<DieticianBannerInfo> getBanner() {
        return banner;
    }

    public void setBanner(List<DieticianBannerInfo> banner) {
        this.banner = banner;
    }

    public List<DieticianCategoryInfo> getCategory() {
        return category;
    }

    public void setCategory(List<DieticianCategoryInfo> category) {
        this.category = category;
    }
}
