/*
 * Holds deliverytotal and delivered as strings, so comparing the two values needs parsing first;
 * PackageDetailInfo embeds one of these.
 */
package com.elverix.qushan.info.checkGoodFragment;

public class MyPackageInfo {
    private String deliverytotal;
    private String delivered;

    public String getDeliverytotal() {
        return deliverytotal;
    }

    public void setDeliverytotal(String deliverytotal) {
        this.deliverytotal = deliverytotal;
    }

    public String getDelivered() {
        return delivered;
    }

    public void setDelivered(String delivered) {
        this.delivered = delivered;
    }
}
