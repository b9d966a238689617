/*
 * One page of the user's works: the item list, total as a string and pagesize as an int, all
 * read-only.
 */
package com.elverix.qushan.info.myWork;

import java.util.List;

/**
 * 我的作品列表
 */
public class MyWorkInfo {
    private List<ItemWorkInfo> list;
    /**
     * total is a String while pagesize is an int, so convert total before passing both to
     * HelpUtil.getPage.
     */
    private String total;
    private int pagesize;

    public List<ItemWorkInfo> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }

    public int getPagesize() {
        return pagesize;
    }
}
