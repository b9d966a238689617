/*
 * Wraps a list of ItemCouponListInfo, the same element type CouponInfo uses, stored and returned
 * by reference with no copy.
 */
package com.elverix.qushan.info.orderSure;

import com.elverix.qushan.info.myCoupon.ItemCouponListInfo;

import java.util.List;

public class OrderSureCouponInfo {

    private List<ItemCouponListInfo> coupons;

    public List<ItemCouponListInfo> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<ItemCouponListInfo> coupons) {
        this.coupons = coupons;
    }
}
