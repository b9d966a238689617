// Stand-in for Umeng's MobclickAgent (com.umeng.analytics), not the real analytics SDK: no-ops.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
