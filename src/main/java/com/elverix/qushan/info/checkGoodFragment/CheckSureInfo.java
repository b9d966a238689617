/*
 * Gathers a chosen carrier with carrier_list, a chosen dispatch with dispatch_list, an address, a
 * list of CheckGoodsInfo and two prices as doubles. Nothing links the chosen carrier or dispatch
 * to an entry of its list, and no total is derived from the two prices here.
 */
package com.elverix.qushan.info.checkGoodFragment;

import com.elverix.qushan.info.orderSure.CarrierInfo;
import com.elverix.qushan.info.orderSure.DispatchInfo;
import com.elverix.qushan.info.orderSure.OrederAddressInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Being Serializable, an instance serializes only if carrier, address, dispatch and the list
 * contents are serializable at runtime, which depends on their own classes.
 */
public class CheckSureInfo implements Serializable {

    private CarrierInfo carrier;
    private List<CarrierInfo> carrier_list;
    private OrederAddressInfo address;
    private List<CheckGoodsInfo> goods;
    /**
     * Both prices are doubles that default to 0.0 and are never summed or rounded in this class;
     * callers that add them get binary floating-point results, for example 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double dispatchprice;
    private double goodsprice;
    private DispatchInfo dispatch;
    private List<DispatchInfo> dispatch_list;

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

    public CarrierInfo getCarrier() {
        return carrier;
    }

    public void setCarrier(CarrierInfo carrier) {
        this.carrier = carrier;
    }

    public List<CarrierInfo> getCarrier_list() {
        return carrier_list;
    }

    public void setCarrier_list(List<CarrierInfo> carrier_list) {
        this.carrier_list = carrier_list;
    }

    public OrederAddressInfo getAddress() {
        return address;
    }

    public void setAddress(OrederAddressInfo address) {
        this.address = address;
    }

    public List<CheckGoodsInfo> getGoods() {
        return goods;
    }

    public void setGoods(List<CheckGoodsInfo> goods) {
        this.goods = goods;
    }

    public double getDispatchprice() {
        return dispatchprice;
    }

    public void setDispatchprice(double dispatchprice) {
        this.dispatchprice = dispatchprice;
    }

    public double getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(double goodsprice) {
        this.goodsprice = goodsprice;
    }
}
