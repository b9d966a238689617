package com.elverix.qushan.info.mainFragment;

/**
 * 首页会员商品 (未使用)
 */
public class GoodsVipInfo {
}
