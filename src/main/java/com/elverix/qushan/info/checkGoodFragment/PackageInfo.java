/*
 * Only wraps a list of ItemPackageInfo; the list stays null until something assigns it, so callers
 * check it before iterating.
 */
package com.elverix.qushan.info.checkGoodFragment;

import java.util.List;

/**
 * 包裹列表
 */
public class PackageInfo {

    private List<ItemPackageInfo> list;

    public List<ItemPackageInfo> getList() {
        return list;
    }

    public void setList(List<ItemPackageInfo> list) {
        this.list = list;
    }
}
