package com.elverix.qushan.info.mainFragment;

/**
 * 魔方/广告位图片及其链接
 */
public class MagicSquareInfoTest extends AdvsInfo {
}
