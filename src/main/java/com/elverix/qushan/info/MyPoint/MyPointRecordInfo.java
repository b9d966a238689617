/*
 * Holds one page of points records: the item list that feeds MyPointAdapter, the overall total as
 * a string and the page size as an int. Every field has a setter.
 */
package com.elverix.qushan.info.MyPoint;

import java.util.List;

/**
 * 露珠记录(分页)
 */
public class MyPointRecordInfo {

    /**
     * May be null; MyPointAdapter shows a null list as empty.
     */
    private List<ItemPointRecordInfo> list;
    private String total;
    /**
     * Defaults to 0 when the value is missing.
     */
    private int pagesize;

    public List<ItemPointRecordInfo> getList() {
        return list;
    }

    public void setList(List<ItemPointRecordInfo> list) {
        this.list = list;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }
}
