/*
 * Holds one page of recharge records: the item list, the overall total, the page size and a count
 * field. Its Item type fills the rows of TopUpRecordAdapter. There are no setters.
 */
package com.elverix.qushan.info.MyAccountMoney;

import java.util.List;

/**
 * 充值记录的一页
 */
public class TopUpRecordInfo {
    private List<Item> list;
    /**
     * A string, unlike the int pagesize, so a page count needs it parsed first.
     */
    private String total;
    private int pagesize;
    private String recharge_count;

    public List<Item> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }

    public int getPagesize() {
        return pagesize;
    }

    public String getRecharge_count() {
        return recharge_count;
    }

    /**
     * 一条充值记录
     */
    public static class Item {
        private String title;
        private String money;
        private String createtime;

        public String getTitle() {
            return title;
        }

        public String getMoney() {
            return money;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
