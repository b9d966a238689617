/*
 * Groups type, title, url and a nested ParamInfo; with getters only, its values come from outside
 * this class, and param is null unless it is filled.
 */
package com.elverix.qushan.info.mainFragment;

/**
 * 广告链接: type 决定跳转 (见 BannerUtil.intentBanner)
 */
public class AdvsLinkInfo {
    private String type;
    private String title;
    private String url;
    private ParamInfo param;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public ParamInfo getParam() {
        return param;
    }
}
