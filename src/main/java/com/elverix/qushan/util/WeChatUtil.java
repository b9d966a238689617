/*
 * Checks whether WeChat is installed by scanning the installed packages for its package name.
 */
package com.elverix.qushan.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * 微信工具类
 */
public class WeChatUtil {

    /**
     * 手机是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        // The check walks the whole package list, so its cost grows with the number of installed
        // apps.
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        if (infos != null) {
            for (PackageInfo info : infos) {
                if ("com.tencent.mm".equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
