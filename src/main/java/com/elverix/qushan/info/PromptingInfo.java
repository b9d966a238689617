/*
 * Holds two strings, delivery_time and free_delivery, as text with no parsing; CartDetailInfo
 * keeps one of these as its reminder field.
 */
package com.elverix.qushan.info;

public class PromptingInfo {
    private String delivery_time;
    private String free_delivery;

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    public String getFree_delivery() {
        return free_delivery;
    }

    public void setFree_delivery(String free_delivery) {
        this.free_delivery = free_delivery;
    }
}
