/*
 * Reports whether an active network is connected, using ConnectivityManager.
 */
package com.elverix.qushan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class HttpUtil {

    /**
     * 是否有可用网络
     */
    public static boolean haveInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Connected means a network link exists, not that any server is reachable.
        return info != null && info.isConnected();
    }
}
