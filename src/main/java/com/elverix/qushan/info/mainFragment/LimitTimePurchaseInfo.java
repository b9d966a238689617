/*
 * Holds two ItemLimitTimePurchaseInfo entries, cur and next, of the same type; either may be null,
 * and nothing here moves next into cur.
 */
package com.elverix.qushan.info.mainFragment;

public class LimitTimePurchaseInfo {
    private ItemLimitTimePurchaseInfo cur;
    private ItemLimitTimePurchaseInfo next;

    public ItemLimitTimePurchaseInfo getCur() {
        return cur;
    }

    public void setCur(ItemLimitTimePurchaseInfo cur) {
        this.cur = cur;
    }

    public ItemLimitTimePurchaseInfo getNext() {
        return next;
    }

    public void setNext(ItemLimitTimePurchaseInfo next) {
        this.next = next;
    }
}
