/*
 * Shows messages through one shared Toast that is reused and given new text, plus a Handler that
 * cancels the toast three seconds after the latest call. The other methods look up resource
 * strings or supply defaults, then all go through showToast.
 */
package com.elverix.qushan.util;

import android.os.Handler;
import android.widget.Toast;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;

/**
 * toast工具类
 */
public class LogUtil {
    private static Toast mToast;
    /**
     * Created when the class loads, so the Handler binds to the looper of the thread that first
     * touches LogUtil.
     */
    private static Handler mHandler = new Handler();
    private static Runnable mCancelToast = new Runnable() {
        public void run() {
            mToast.cancel();
        }
    };

    public static void showToast(String text) {
        // Removing the pending cancel first restarts the three-second window for each new message,
        // so an earlier call cannot cut a later message short.
        mHandler.removeCallbacks(mCancelToast);
        if (mToast != null) {
            mToast.setText(text);
        } else {
            mToast = Toast.makeText(QushanApplication.mContext, text, Toast.LENGTH_SHORT);
        }
        mHandler.postDelayed(mCancelToast, 3000);
        mToast.show();
    }

    public static void showFailureTost() {
        LogUtil.showToast(QushanApplication.mContext.getResources()
                .getString(R.string.http_failure));
    }

    public static void showNotbuilding() {
        LogUtil.showToast("敬请期待");
    }

    public static void showTost(String msg) {
        if (msg.isEmpty())
            LogUtil.showToast(QushanApplication.mContext.getResources()
                    .getString(R.string.http_error));
        else
            LogUtil.showToast(msg);
    }

    public static void showTost(int resourceId) {
        LogUtil.showToast(QushanApplication.mContext.getResources()
                .getString(resourceId));
    }

}
