/*
 * One task box with a thumb and a title; both are read and written through plain accessors and
 * stay null until set.
 */
package com.elverix.qushan.info.mainGetMoney;

/**
 * 赚露珠的任务(box)
 */
public class BoxInfo {

    private String thumb;
    private String title;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
