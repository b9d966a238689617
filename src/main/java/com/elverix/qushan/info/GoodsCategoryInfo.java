/*
 * Holds a category name, its only field, which can be both read and written.
 */
package com.elverix.qushan.info;

/**
 * 当前分类
 */
public class GoodsCategoryInfo {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
