package com.elverix.qushan.info.goodsComment;

import java.util.List;

/**
 * One goods comment as sent to Order/comment (Gson names the JSON keys after the fields).
 */
public class SendContentInfo {

    private String content;
    private int goodsid;
    private int level;
    private List<String> images;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(int goodsid) {
        this.goodsid = goodsid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
