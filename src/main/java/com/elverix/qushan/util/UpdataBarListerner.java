package com.elverix.qushan.util;

/**
 * 更新进度监听器
 */
public interface UpdataBarListerner {
    /**
     * 更新中
     *
     * @param max
     * @param progress
     */
    public abstract void onUpdate(int max, int progress);

    /**
     * 更新失败
     */
    public abstract void onError(int errno, int progress);

}
