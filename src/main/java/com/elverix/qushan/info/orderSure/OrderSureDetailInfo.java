/*
 * Gathers price strings, discount and deduction amounts, member and address objects, goods,
 * dispatch and carrier choices, and several flags into one Serializable holder. Each field has a
 * getter and a setter that read or overwrite it directly; no totals are worked out here. Price
 * fields are Strings while the discount and deduction amounts are doubles, so any arithmetic
 * across them needs parsing first. Unset numbers read as 0, flags as false and references as null.
 */
package com.elverix.qushan.info.orderSure;

import java.io.Serializable;
import java.util.List;

/**
 * 确认下单页返回字段
 */

public class OrderSureDetailInfo implements Serializable {

    /**
     * Java serialization also writes every non-null referenced object, so this address and the
     * other object and list fields must hold serializable values, or writing fails with
     * NotSerializableException. The String and primitive fields are serializable by the language
     * itself.
     */
    private OrederAddressInfo address;
    /**
     * The price fields are text, so a goodsprice of "12.50" stays a String until a caller parses
     * it into a number.
     */
    private String dispatchprice;
    private String goodsprice;
    private String discountprice;
    /**
     * discount and the deduction amounts are doubles, so adding them can carry binary rounding
     * error; for example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double discount;
    private String realprice;
    private OrderSureMemberInfo member;
    /**
     * An int, unlike the double deductcredit2 beside it; Java widens it to double when the two
     * appear in one expression.
     */
    private int deductcredit;
    private double deductcredit2;
    private double deductmoney;
    private double deduct_credittomoney;
    private SalesetInfo saleset;
    private List<GoodsInfo> goods;
    private int weight;
    /**
     * dispatch holds a single DispatchInfo of the same type as this list's entries, but nothing
     * here checks that it is one of them or that the list is non-null.
     */
    private List<DispatchInfo> dispatch_list;
    private List<CarrierInfo> carrier_list;
    private DispatchInfo dispatch;
    private boolean isverify;
    private boolean isvirtual;
    private boolean hascoupon;
    /**
     * A String, while total is an int, so it must be parsed before any numeric test, such as
     * comparing it with 0.
     */
    private String couponcount;
    private boolean haslevel;
    private int total;
    private boolean changenum;

    public OrderSureMemberInfo getMember() {
        return member;
    }

    public void setMember(OrderSureMemberInfo member) {
        this.member = member;
    }

    public int getDeductcredit() {
        return deductcredit;
    }

    public void setDeductcredit(int deductcredit) {
        this.deductcredit = deductcredit;
    }

    public double getDeductcredit2() {
        return deductcredit2;
    }

    public void setDeductcredit2(double deductcredit2) {
        this.deductcredit2 = deductcredit2;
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

    public SalesetInfo getSaleset() {
        return saleset;
    }

    public void setSaleset(SalesetInfo saleset) {
        this.saleset = saleset;
    }

    public List<GoodsInfo> getGoods() {
        return goods;
    }

    /**
     * Stores the caller's list reference; later changes to that list show through getGoods.
     */
    public void setGoods(List<GoodsInfo> goods) {
        this.goods = goods;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isHaslevel() {
        return haslevel;
    }

    public void setHaslevel(boolean haslevel) {
        this.haslevel = haslevel;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getDispatchprice() {
        return dispatchprice;
    }

    public void setDispatchprice(String dispatchprice) {
        this.dispatchprice = dispatchprice;
    }

    public String getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(String goodsprice) {
        this.goodsprice = goodsprice;
    }

    public String getDiscountprice() {
        return discountprice;
    }

    public void setDiscountprice(String discountprice) {
        this.discountprice = discountprice;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getRealprice() {
        return realprice;
    }

    public void setRealprice(String realprice) {
        this.realprice = realprice;
    }

    public OrederAddressInfo getAddress() {
        return address;
    }

    public void setAddress(OrederAddressInfo address) {
        this.address = address;
    }

    public List<CarrierInfo> getCarrier_list() {
        return carrier_list;
    }

    public void setCarrier_list(List<CarrierInfo> carrier_list) {
        this.carrier_list = carrier_list;
    }

    public DispatchInfo getDispatch() {
        return dispatch;
    }

    public void setDispatch(DispatchInfo dispatch) {
        this.dispatch = dispatch;
    }

    public List<DispatchInfo> getDispatch_list() {
        return dispatch_list;
    }

    public void setDispatch_list(List<DispatchInfo> dispatch_list) {
        this.dispatch_list = dispatch_list;
    }

    public boolean isverify() {
        return isverify;
    }

    public void setIsverify(boolean isverify) {
        this.isverify = isverify;
    }

    public boolean isvirtual() {
        return isvirtual;
    }

    public void setIsvirtual(boolean isvirtual) {
        this.isvirtual = isvirtual;
    }

    public boolean isChangenum() {
        return changenum;
    }

    public void setChangenum(boolean changenum) {
        this.changenum = changenum;
    }

    public boolean isHascoupon() {
        return hascoupon;
    }

    public void setHascoupon(boolean hascoupon) {
        this.hascoupon = hascoupon;
    }

    public String getCouponcount() {
        return couponcount;
    }

    public void setCouponcount(String couponcount) {
        this.couponcount = couponcount;
    }

}
