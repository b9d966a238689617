/*
 * start_at and end_at are text, so comparing them with a time first needs parsing with that
 * pattern, for example through SimpleDateFormat.
 */
package com.elverix.qushan.info.mainFragment;

/**
 * 限时抢购场次, 时间格式 yyyy-MM-dd HH:mm:ss
 */
public class ItemLimitTimePurchaseInfo {
    private String start_at;
    private String end_at;
    private String cover;

    public String getStart_at() {
        return start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public String getCover() {
        return cover;
    }
}
