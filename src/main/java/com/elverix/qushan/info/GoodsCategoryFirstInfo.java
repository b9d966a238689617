/*
 * Describes a goods category that can hold child categories of its own type, so categories form a
 * tree. The only field with a setter is isCheck, which holds a local selection state.
 */
package com.elverix.qushan.info;

import java.util.List;

/**
 * 商品分类 (父分类及其子分类)
 */
public class GoodsCategoryFirstInfo {
    private String id;
    private String name;
    private String thumb;
    /**
     * Has the same type as the parent, so any depth of nesting fits; it may be null when a
     * category has no children.
     */
    private List<GoodsCategoryFirstInfo> children;
    /**
     * Defaults to false; only setIsCheck changes it.
     */
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public List<GoodsCategoryFirstInfo> getChildren() {
        return children;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
