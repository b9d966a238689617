package com.elverix.qushan.info.mainDietician;

import com.elverix.qushan.info.mainFragment.AdvsLinkInfo;

/**
 * 营养师轮播图
 */
public class DieticianBannerInfo {
    private String thumb;
    private AdvsLinkInfo link;

    public String getThumb() {
        return thumb;
    }

    public AdvsLinkInfo getLink() {
        return link;
    }
}
