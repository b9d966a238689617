package com.elverix.qushan.info.orderDetail;

/**
 * 订单详情返回的 set
 */
public class OrderSetInfo {
}
