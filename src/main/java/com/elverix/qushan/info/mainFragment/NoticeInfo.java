/*
 * One notice that holds only a title, read through its getter.
 */
package com.elverix.qushan.info.mainFragment;

/**
 * 首页公告
 */
public class NoticeInfo {
    private String title;

    public String getTitle() {
        return title;
    }
}
