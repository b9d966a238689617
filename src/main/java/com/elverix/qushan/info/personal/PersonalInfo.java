/*
 * Groups the data for one user's personal page: two int values for coupons and the coupon center,
 * plus nested member, order, level and counts objects. Every accessor just reads or replaces one
 * field. Nested objects stay null until their setters run, so callers must check them before
 * reading into them.
 */
package com.elverix.qushan.info.personal;

import com.elverix.qushan.info.orderSure.OrderSureMemberInfo;

public class PersonalInfo {
    private int hascoupon;
    private int hascouponcenter;
    /**
     * Member data reuses the type from the orderSure package rather than a type from the personal
     * package.
     */
    private OrderSureMemberInfo member;
    private PersonalOrderInfo order;
    private PersonalLevelInfo level;
    private PersonalCountsInfo counts;

    public int getHascoupon() {
        return hascoupon;
    }

    public void setHascoupon(int hascoupon) {
        this.hascoupon = hascoupon;
    }

    public int getHascouponcenter() {
        return hascouponcenter;
    }

    public void setHascouponcenter(int hascouponcenter) {
        this.hascouponcenter = hascouponcenter;
    }

    public OrderSureMemberInfo getMember() {
        return member;
    }

    public void setMember(OrderSureMemberInfo member) {
        this.member = member;
    }

    public PersonalOrderInfo getOrder() {
        return order;
    }

    public void setOrder(PersonalOrderInfo order) {
        this.order = order;
    }

    public PersonalLevelInfo getLevel() {
        return level;
    }

    public void setLevel(PersonalLevelInfo level) {
        this.level = level;
    }

    public PersonalCountsInfo getCounts() {
        return counts;
    }

    public void setCounts(PersonalCountsInfo counts) {
        this.counts = counts;
    }
}
