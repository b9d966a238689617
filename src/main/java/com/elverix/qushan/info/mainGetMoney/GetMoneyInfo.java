/*
 * Plain value holder: each field has one getter and one setter that read or overwrite it directly,
 * with no checks and nothing derived. Unset int fields read as 0 and unset references as null, so
 * a caller cannot tell a missing count from a real zero.
 */
package com.elverix.qushan.info.mainGetMoney;

import java.util.List;

/**
 * getmoney返回
 */

public class GetMoneyInfo {

    /**
     * A String, while the day and credit counts below are int, so callers that need a number must
     * parse it themselves.
     */
    private String member_credit;
    private int is_checkin;
    private int days;
    private int today_credit;
    private int tomorrow_credit;
    /**
     * The setter keeps the caller's list reference and the getter returns that same reference, so
     * edits made through either one change this object's list.
     */
    private List<BoxInfo> box;
    private List<GuessNewInfo> guess_new;

    public int getTomorrow_credit() {
        return tomorrow_credit;
    }

    public void setTomorrow_credit(int tomorrow_credit) {
        this.tomorrow_credit = tomorrow_credit;
    }

    public String getMember_credit() {
        return member_credit;
    }

    public void setMember_credit(String member_credit) {
        this.member_credit = member_credit;
    }

    public int getIs_checkin() {
        return is_checkin;
    }

    public void setIs_checkin(int is_checkin) {
        this.is_checkin = is_checkin;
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

    public List<BoxInfo> getBox() {
        return box;
    }

    public void setBox(List<BoxInfo> box) {
        this.box = box;
    }

    public List<GuessNewInfo> getGuess_new() {
        return guess_new;
    }

    public void setGuess_new(List<GuessNewInfo> guess_new) {
        this.guess_new = guess_new;
    }
}
