/*
 * Pairs an OrderSureMemberInfo from the orderSure package with an AddressInfo; the two are
 * independent references, and each is null until its setter is called.
 */
package com.elverix.qushan.info.address;

import com.elverix.qushan.info.orderSure.OrderSureMemberInfo;

public class EditAddressInfo {

    private OrderSureMemberInfo member;
    private AddressInfo address;

    public OrderSureMemberInfo getMember() {
        return member;
    }

    public void setMember(OrderSureMemberInfo member) {
        this.member = member;
    }

    public AddressInfo getAddress() {
        return address;
    }

    public void setAddress(AddressInfo address) {
        this.address = address;
    }
}
