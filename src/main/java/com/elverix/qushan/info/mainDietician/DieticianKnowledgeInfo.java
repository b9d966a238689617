/*
 * Wraps one knowledge article in KnowledgeInfo together with its like and comment counts and the
 * user's islike flag. Only commentcount has a setter, so it is the one count that can be updated
 * locally after loading.
 */
package com.elverix.qushan.info.mainDietician;

/**
 * 营养师知识详情
 */
public class DieticianKnowledgeInfo {
    private KnowledgeInfo knowledge;
    private int likecount;
    private int commentcount;
    /**
     * islike is an int flag that stays 0 unless it is filled.
     */
    private int islike;

    public KnowledgeInfo getKnowledge() {
        return knowledge;
    }

    public int getLikecount() {
        return likecount;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public int getIslike() {
        return islike;
    }

    /**
     * KnowledgeInfo holds the article's own fields, all Strings with getters only; createtime is
     * text, so any date handling has to parse it.
     */
    public static class KnowledgeInfo {
        private String id;
        private String title;
        private String description;
        private String thumb;
        private String createtime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getThumb() {
            return thumb;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
