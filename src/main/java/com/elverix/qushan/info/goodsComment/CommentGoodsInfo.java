/*
 * Combines two server fields, goodsid and thumb, with the user's draft review of one goods: text,
 * bars and three image lists. The lists start empty rather than null, so callers can add to them
 * right away, and comment starts as an empty string instead of null.
 */
package com.elverix.qushan.info.goodsComment;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 待评价的一件商品：服务端给出goodsid和thumb，其余为本地填写的评价内容
 */
public class CommentGoodsInfo {
    private String goodsid;
    private String thumb;
    private String comment = "";
    /**
     * bars is an int and stays 0 until setBars is called.
     */
    private int bars;
    /** 已选图片的本地路径 */
    private List<String> bmpUrlList = new ArrayList<String>();
    /** 已选图片（不参与Gson解析） */
    private transient List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /** 上传成功后服务端返回的图片地址 */
    private List<String> postImgUrl = new ArrayList<String>();

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getBars() {
        return bars;
    }

    public void setBars(int bars) {
        this.bars = bars;
    }

    public List<String> getBmpUrlList() {
        return bmpUrlList;
    }

    /**
     * Each list getter returns the field itself, not a copy, so adding or removing through it
     * changes this object's state.
     */
    public List<Bitmap> getBitmapList() {
        return bitmapList;
    }

    public List<String> getPostImgUrl() {
        return postImgUrl;
    }
}
