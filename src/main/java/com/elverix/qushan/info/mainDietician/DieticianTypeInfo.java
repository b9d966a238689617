/*
 * Wraps one list of ItemDieticianTypeInfo, which stays null if it is never assigned.
 */
package com.elverix.qushan.info.mainDietician;

import java.util.List;

/**
 * 营养师知识列表
 */
public class DieticianTypeInfo {
    private List<ItemDieticianTypeInfo> list;

    public List<ItemDieticianTypeInfo> getList() {
        return list;
    }
}
