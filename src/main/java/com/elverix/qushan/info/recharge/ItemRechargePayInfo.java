package com.elverix.qushan.info.recharge;

/**
 * 充值页返回的微信支付项(未读取)
 */
public class ItemRechargePayInfo {
}
