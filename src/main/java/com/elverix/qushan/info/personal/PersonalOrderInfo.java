/*
 * Personal-center order counts, one read-only string per status: status0, status1, status2 and
 * status4, with no status3 field.
 */
package com.elverix.qushan.info.personal;

/**
 * 个人中心各状态订单数
 */
public class PersonalOrderInfo {
    private String status0;
    private String status1;
    private String status2;
    private String status4;

    public String getStatus0() {
        return status0;
    }

    public String getStatus1() {
        return status1;
    }

    public String getStatus2() {
        return status2;
    }

    public String getStatus4() {
        return status4;
    }
}
