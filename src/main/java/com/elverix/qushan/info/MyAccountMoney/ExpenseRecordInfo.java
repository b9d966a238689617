/*
 * Holds one page of expense records with the item list, the overall total, the page size and an
 * amount field. Each Item holds a remark, a number and a creation time, all as strings. There are
 * no setters.
 */
package com.elverix.qushan.info.MyAccountMoney;

import java.util.List;

/**
 * 消费记录的一页
 */
public class ExpenseRecordInfo {
    private List<Item> list;
    /**
     * A string while pagesize is an int, so paging math has to parse it first.
     */
    private String total;
    /**
     * An int that defaults to 0 when the field is missing.
     */
    private int pagesize;
    /**
     * A string amount, to be shown as given.
     */
    private String consumption_amount;

    public List<Item> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }

    public int getPagesize() {
        return pagesize;
    }

    public String getConsumption_amount() {
        return consumption_amount;
    }

    /**
     * 一条消费记录
     */
    public static class Item {
        private String remark;
        private String num;
        private String createtime;

        public String getRemark() {
            return remark;
        }

        public String getNum() {
            return num;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
