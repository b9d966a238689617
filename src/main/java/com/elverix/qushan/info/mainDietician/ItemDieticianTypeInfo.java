/*
 * One article row in the knowledge list. Every field has a setter, so a row can be updated in
 * place. likecount and commentcount are Strings while islike is an int, so changing a count means
 * parsing it, for example "4" to 4, adding or subtracting one, and storing the result back as
 * text.
 */
package com.elverix.qushan.info.mainDietician;

/**
 * 营养师知识列表中的一篇文章
 */
public class ItemDieticianTypeInfo {
    private String id;
    private String title;
    private String thumb;
    private String likecount;
    private String commentcount;
    private String createtime;
    /**
     * islike is 0 when it is not set.
     */
    private int islike;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLikecount() {
        return likecount;
    }

    public void setLikecount(String likecount) {
        this.likecount = likecount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }
}
