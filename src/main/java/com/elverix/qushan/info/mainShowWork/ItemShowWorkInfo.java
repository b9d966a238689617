/*
 * One shared cooking work with its id, picture, title, description, time and the author's avatar
 * and nickname. Every field is a String with a getter only, so instances are filled from outside,
 * for example by a JSON mapper, and cannot be edited through this class.
 */
package com.elverix.qushan.info.mainShowWork;

/**
 * 晒厨艺作品
 */
public class ItemShowWorkInfo {
    private String id;
    private String thumb;
    private String member_avatar;
    private String title;
    private String member_nickname;
    private String createtime;
    private String description;

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getMember_avatar() {
        return member_avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDescription() {
        return description;
    }
}
