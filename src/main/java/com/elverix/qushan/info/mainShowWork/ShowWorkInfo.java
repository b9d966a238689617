/*
 * One page of works: the items, total as a String and pagesize as an int, which are null or 0 when
 * not filled.
 */
package com.elverix.qushan.info.mainShowWork;

import java.util.List;

/**
 * 晒厨艺列表
 */
public class ShowWorkInfo {
    private List<ItemShowWorkInfo> list;
    private String total;
    private int pagesize;

    public List<ItemShowWorkInfo> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }

    public int getPagesize() {
        return pagesize;
    }
}
