/*
 * One comment with author nickname, avatar url, time and text, plus likecount and islike as ints.
 * Those two are the only writable fields, so a like can be applied in place, for example islike 0
 * to 1 and likecount 3 to 4.
 */
package com.elverix.qushan.info.mainShowWork;

/**
 * 评论
 */
public class DishesComment {
    private String id;
    private String headimgurl;
    private String member_nickname;
    private String createtime;
    private String content;
    private int likecount;
    private int islike;

    public String getId() {
        return id;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getContent() {
        return content;
    }

    public int getLikecount() {
        return likecount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }
}
