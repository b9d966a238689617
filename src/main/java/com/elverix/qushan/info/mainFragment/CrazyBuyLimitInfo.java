/*
 * Holds a list of CrazyBuyTimeInfo tabs beside a list of CrazyBuyGoodsInfo; the class keeps no
 * index tying a goods entry to a tab, and the two lists may differ in length.
 */
package com.elverix.qushan.info.mainFragment;

import java.util.List;

public class CrazyBuyLimitInfo {
    private List<CrazyBuyTimeInfo> tabs;
    private List<CrazyBuyGoodsInfo> list;

    public List<CrazyBuyGoodsInfo> getList() {
        return list;
    }

    public void setList(List<CrazyBuyGoodsInfo> list) {
        this.list = list;
    }

    public List<CrazyBuyTimeInfo> getTabs() {
        return tabs;
    }

    public void setTabs(List<CrazyBuyTimeInfo> tabs) {
        this.tabs = tabs;
    }
}
