/*
 * One flash-sale round. status is a String, so it is compared as text such as "-1", and is_cur is
 * the only writable field, 0 unless set.
 */
package com.elverix.qushan.info.mainFragment;

/**
 * 抢购场次: status -1 已结束, 0 进行中, 1 未开始
 */
public class CrazyBuyTimeInfo {
    private String id;
    private String title;
    private String status;
    private int is_cur;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public int getIs_cur() {
        return is_cur;
    }

    public void setIs_cur(int is_cur) {
        this.is_cur = is_cur;
    }
}
