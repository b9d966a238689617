/*
 * Carries the data for one recharge: credit values as strings, deducted money and converted
 * balance as doubles, the recharge order id, and a nested WeChat pay object. Every accessor only
 * reads or sets its field. The wechat field stays null until setWechat is called.
 */
package com.elverix.qushan.info.recharge;

public class RechargeInfo {
    private String credit;//可兑换积分
    private String deductcredit;//本次充值余额使用积分
    private double deductmoney;//本次充值余额使用金额
    private double deduct_credittomoney;//抵扣的余额
    private String logid;//充值订单id

    public ItemRechargePayInfo getWechat() {
        return wechat;
    }

    public void setWechat(ItemRechargePayInfo wechat) {
        this.wechat = wechat;
    }

    /**
     * Declared after its accessors; where the field sits in the class has no effect on behaviour.
     */
    private ItemRechargePayInfo wechat;

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getDeductcredit() {
        return deductcredit;
    }

    public void setDeductcredit(String deductcredit) {
        this.deductcredit = deductcredit;
    }

    public double getDeductmoney() {
        return deductmoney;
    }

    public void setDeductmoney(double deductmoney) {
        this.deductmoney = deductmoney;
    }

    public double getDeduct_credittomoney() {
        return deduct_credittomoney;
    }

    public void setDeduct_credittomoney(double deduct_credittomoney) {
        this.deduct_credittomoney = deduct_credittomoney;
    }
}
