/*
 * One gift with id, thumb, title, credit and price, all Strings with getters only, so credit and
 * price must be parsed before any arithmetic.
 */
package com.elverix.qushan.info.mainLuzhuShop;

/**
 * 露珠商城的礼品
 */
public class LuzhuGiftsTicketInfo {
    private String id;
    private String thumb;
    private String title;
    private String credit;
    private String price;

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getCredit() {
        return credit;
    }

    public String getPrice() {
        return price;
    }
}
