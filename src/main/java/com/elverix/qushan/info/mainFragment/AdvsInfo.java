/*
 * One banner: an image thumb plus the AdvsLinkInfo describing its target; DieticianBannerInfo and
 * MagicSquareInfoTest extend it and reuse both fields.
 */
package com.elverix.qushan.info.mainFragment;

/**
 * 首页顶部轮播广告
 */
public class AdvsInfo {
    private String thumb;
    private AdvsLinkInfo link;

    public String getThumb() {
        return thumb;
    }

    public AdvsLinkInfo getLink() {
        return link;
    }
}
