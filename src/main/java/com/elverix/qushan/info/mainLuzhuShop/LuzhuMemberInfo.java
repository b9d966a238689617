/*
 * Member data for the shop: avatar, mobile and credit1, all Strings with a getter and a setter
 * each; credit1 has to be parsed before arithmetic, for example "120" to 120.
 */
package com.elverix.qushan.info.mainLuzhuShop;

/**
 * 露珠商城的会员信息
 */
public class LuzhuMemberInfo {

    private String avatar;
    private String mobile;
    private String credit1;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCredit1() {
        return credit1;
    }

    public void setCredit1(String credit1) {
        this.credit1 = credit1;
    }
}
