/*
 * Base type with id and thumb; GuessNewInfo extends it without changes, so both types share
 * exactly these accessors.
 */
package com.elverix.qushan.info.mainGetMoney;

/**
 * 猜价的新品
 */
public class GuessPrice {

    private String id;
    private String thumb;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
