/*
 * Wraps a single CrazyBuyLimitInfo under limit, which is null until setLimit is called.
 */
package com.elverix.qushan.info.mainFragment;

public class CrazyBuyInfo {
    private CrazyBuyLimitInfo limit;

    public CrazyBuyLimitInfo getLimit() {
        return limit;
    }

    public void setLimit(CrazyBuyLimitInfo limit) {
        this.limit = limit;
    }
}
