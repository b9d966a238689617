/*
 * Holds three counts as strings (cart, coupon and favourites) and is held by PersonalInfo's counts
 * field; each accessor only stores or returns its field, with no parsing or checks.
 */
package com.elverix.qushan.info.personal;

public class PersonalCountsInfo {
    private String cartcount;
    private String couponcount;
    private String favcount;

    public String getCartcount() {
        return cartcount;
    }

    public void setCartcount(String cartcount) {
        this.cartcount = cartcount;
    }

    public String getFavcount() {
        return favcount;
    }

    public void setFavcount(String favcount) {
        this.favcount = favcount;
    }

    public String getCouponcount() {
        return couponcount;
    }

    public void setCouponcount(String couponcount) {
        this.couponcount = couponcount;
    }
}
