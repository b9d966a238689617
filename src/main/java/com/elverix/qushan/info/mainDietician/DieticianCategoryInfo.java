/*
 * One category of dietitian knowledge, with id and name taken from the server and an isCheck flag,
 * false until set, that marks the selected category locally.
 */
package com.elverix.qushan.info.mainDietician;

/**
 * 营养师知识分类
 */
public class DieticianCategoryInfo {
    private String id;
    private String name;
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
