/*
 * Wraps the claimable coupons in a single list that can be read and replaced through its
 * accessors; the list is null until set.
 */
package com.elverix.qushan.info.myCoupon;

import java.util.List;

/**
 * 可领取的优惠券列表
 */
public class GetCouponInfo {

    private List<ItemShouldGetCouponInfo> list;

    public List<ItemShouldGetCouponInfo> getList() {
        return list;
    }

    public void setList(List<ItemShouldGetCouponInfo> list) {
        this.list = list;
    }
}
