package com.elverix.qushan.info.mainDietician;

import com.elverix.qushan.info.mainFragment.AdvsInfo;

/**
 * 营养师轮播图
 */
public class DieticianBannerInfo extends AdvsInfo {
}
