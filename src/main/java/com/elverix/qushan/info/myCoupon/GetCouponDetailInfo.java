/*
 * Uses the same ItemCouponDetailInfo and CouponSetInfo types as CouponDetailInfo, with a credit1
 * string in place of that class's count and flag. All access is plain get and set.
 */
package com.elverix.qushan.info.myCoupon;

public class GetCouponDetailInfo {

    private ItemCouponDetailInfo coupon;
    private String credit1;
    private CouponSetInfo set;

    public ItemCouponDetailInfo getCoupon() {
        return coupon;
    }

    public void setCoupon(ItemCouponDetailInfo coupon) {
        this.coupon = coupon;
    }

    public String getCredit1() {
        return credit1;
    }

    public void setCredit1(String credit1) {
        this.credit1 = credit1;
    }

    public CouponSetInfo getSet() {
        return set;
    }

    public void setSet(CouponSetInfo set) {
        this.set = set;
    }
}
