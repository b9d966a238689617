/*
 * Bundles one ItemCouponDetailInfo with a boolean, a count and a CouponSetInfo. Each value is read
 * and written directly through its getter and setter, with no checks.
 */
package com.elverix.qushan.info.myCoupon;

public class CouponDetailInfo {

    private ItemCouponDetailInfo coupon;
    /**
     * Defaults to false, so an object that was never filled reports canuse as false.
     */
    private boolean canuse;
    private int num;
    private CouponSetInfo set;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public ItemCouponDetailInfo getCoupon() {
        return coupon;
    }

    public void setCoupon(ItemCouponDetailInfo coupon) {
        this.coupon = coupon;
    }

    public boolean isCanuse() {
        return canuse;
    }

    public void setCanuse(boolean canuse) {
        this.canuse = canuse;
    }

    public CouponSetInfo getSet() {
        return set;
    }

    public void setSet(CouponSetInfo set) {
        this.set = set;
    }

}
