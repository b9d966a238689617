/*
 * Read-only record of one of the user's works: id, thumbnail, title, like count, comment count and
 * description, all strings.
 */
package com.elverix.qushan.info.myWork;

/**
 * 我的作品
 */
public class ItemWorkInfo {
    private String id;
    private String thumb;
    private String title;
    /**
     * The counts are strings, not numbers; parse them before any arithmetic.
     */
    private String likecount;
    private String commentcount;
    private String description;

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getLikecount() {
        return likecount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public String getDescription() {
        return description;
    }
}
