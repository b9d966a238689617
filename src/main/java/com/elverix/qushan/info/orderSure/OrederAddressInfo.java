package com.elverix.qushan.info.orderSure;

import com.elverix.qushan.info.address.AddressInfo;

/**
 * 确认订单/提货单上的收货地址: the same fields as an address-book entry.
 */
public class OrederAddressInfo extends AddressInfo {
}
