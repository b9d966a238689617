/*
 * Stores the first-run welcome flag in a private preferences file: the getter returns true until
 * the saver has written false once.
 */
package com.elverix.qushan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置工具类
 */
public class SharedPreferencesUtil {
    private static final String WELCOME = "welcome";
    private static final String FIRST_RUN = "isFirstRun";

    /**
     * 是否需要显示引导页（首次运行为true）
     */
    public static boolean getWelcomeState(Context context) {
        SharedPreferences sp = context.getSharedPreferences(WELCOME, Context.MODE_PRIVATE);
        // Because the default is true, a fresh install or an app with cleared data shows the
        // guide.
        return sp.getBoolean(FIRST_RUN, true);
    }

    /**
     * 记录引导页已显示
     */
    public static void saveWelcomeState(Context context) {
        SharedPreferences sp = context.getSharedPreferences(WELCOME, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread and returns whether it succeeded, but
        // that result is not used.
        sp.edit().putBoolean(FIRST_RUN, false).commit();
    }
}
