/*
 * Result of a card recharge: money and current_credit2, both read-only strings.
 */
package com.elverix.qushan.info.recharge;

/**
 * 充值卡充值结果
 */
public class RechargeCardInfo {
    private String money;
    private String current_credit2;

    public String getMoney() {
        return money;
    }

    public String getCurrent_credit2() {
        return current_credit2;
    }
}
