/*
 * One page of entries with a list, a total and a pagesize; total is the only writable field, so it
 * alone can be changed after loading.
 */
package com.elverix.qushan.info.myCollect;

import java.util.List;

/**
 * 收藏/足迹列表的一页
 */
public class CollectInfo {
    private List<CollectGoodsInfo> list;
    private String total;
    private int pagesize;

    public List<CollectGoodsInfo> getList() {
        return list;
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
}
