/*
 * Groups a level object, a member object and two lists under one holder, with a getter and a
 * setter per field and no other logic. Any field not set stays null.
 */
package com.elverix.qushan.info.mainLuzhuShop;

import java.util.List;

public class LuzhuShopInfo {

    private LuzhuUserLevelinfo level;
    private LuzhuMemberInfo member_info;
    /**
     * Both gift lists take LuzhuGiftsTicketInfo as their element type, so the same element
     * handling applies to either; only the field separates them.
     */
    private List<LuzhuGiftsTicketInfo> gifts_ticket;
    private List<LuzhuGiftsTicketInfo> gifts_goods;

    public LuzhuUserLevelinfo getLevel() {
        return level;
    }

    public void setLevel(LuzhuUserLevelinfo level) {
        this.level = level;
    }

    public LuzhuMemberInfo getMember_info() {
        return member_info;
    }

    public void setMember_info(LuzhuMemberInfo member_info) {
        this.member_info = member_info;
    }

    public List<LuzhuGiftsTicketInfo> getGifts_ticket() {
        return gifts_ticket;
    }

    public void setGifts_ticket(List<LuzhuGiftsTicketInfo> gifts_ticket) {
        this.gifts_ticket = gifts_ticket;
    }

    public List<LuzhuGiftsTicketInfo> getGifts_goods() {
        return gifts_goods;
    }

    public void setGifts_goods(List<LuzhuGiftsTicketInfo> gifts_goods) {
        this.gifts_goods = gifts_goods;
    }
}
