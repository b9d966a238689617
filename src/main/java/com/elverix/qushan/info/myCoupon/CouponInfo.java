/*
 * Holds a list of ItemCouponListInfo entries together with a CouponSetInfo and a page size.
 * Getters and setters pass these values straight through.
 */
package com.elverix.qushan.info.myCoupon;

import java.util.List;

public class CouponInfo {

    private CouponSetInfo set;
    /**
     * Reads 0 until set; nothing here ties it to the list's length.
     */
    private int pagesize;
    private List<ItemCouponListInfo> list;

    public List<ItemCouponListInfo> getList() {
        return list;
    }

    public void setList(List<ItemCouponListInfo> list) {
        this.list = list;
    }

    public CouponSetInfo getSet() {
        return set;
    }

    public void setSet(CouponSetInfo set) {
        this.set = set;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }
}
