/*
 * Bundles what a share needs: target url, title, description and image, all Strings with getters
 * only, so they are filled from outside this class.
 */
package com.elverix.qushan.info.goodsDetail;

/**
 * 分享信息
 */
public class ShareInfo {
    private String url;
    private String title;
    private String desc;
    private String img;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }
}
