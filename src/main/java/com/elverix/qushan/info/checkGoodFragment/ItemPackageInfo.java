/*
 * A plain bean with three String fields, each read and written only through its accessors;
 * goodstotal is text, so it must be parsed before it is compared or added.
 */
package com.elverix.qushan.info.checkGoodFragment;

/**
 * 用户的一个包裹
 */
public class ItemPackageInfo {

    private String id;
    private String title;
    private String goodstotal;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGoodstotal() {
        return goodstotal;
    }

    public void setGoodstotal(String goodstotal) {
        this.goodstotal = goodstotal;
    }
}
