/*
 * Plain value holder whose four fields match GetMoneyInfo's fields of the same names in name and
 * type, but without the check-in flag and the two lists.
 */
package com.elverix.qushan.info.mainGetMoney;

/**
 * 返回字段
 */

public class QiandaoInfo {

    /**
     * Each getter and setter reads or overwrites its field directly; unset ints stay 0 and
     * member_credit stays null.
     */
    private String member_credit;
    private int days;
    private int today_credit;
    private int tomorrow_credit;

    public String getMember_credit() {
        return member_credit;
    }

    public void setMember_credit(String member_credit) {
        this.member_credit = member_credit;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getToday_credit() {
        return today_credit;
    }

    public void setToday_credit(int today_credit) {
        this.today_credit = today_credit;
    }

    public int getTomorrow_credit() {
        return tomorrow_credit;
    }

    public void setTomorrow_credit(int tomorrow_credit) {
        this.tomorrow_credit = tomorrow_credit;
    }
}
