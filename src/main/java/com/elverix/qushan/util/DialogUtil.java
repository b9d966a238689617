/*
 * Keeps at most one waiting ProgressDialog for the whole app in a static field: show closes any
 * previous dialog first, and hide dismisses it and clears the field.
 */
package com.elverix.qushan.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框工具类（普通的ProgressDialog）
 */
public class DialogUtil {
    /**
     * Being static, this holds the dialog, and with it the Context it was built with, until
     * hideHubWaitDialog is called.
     */
    private static ProgressDialog mWaitDialog;

    /**
     * 显示等待对话框，已有的先关闭
     */
    public static void showHubWaitDialog(Context context, String message) {
        hideHubWaitDialog();
        try {
            // Showing on a finished Activity throws, for example BadTokenException, and the catch
            // then leaves the field null.
            mWaitDialog = new ProgressDialog(context);
            mWaitDialog.setMessage(message);
            mWaitDialog.setCanceledOnTouchOutside(false);
            mWaitDialog.show();
        } catch (Exception e) {
            // 页面已关闭时不显示
            mWaitDialog = null;
        }
    }

    /**
     * 关闭等待对话框
     */
    public static void hideHubWaitDialog() {
        if (mWaitDialog != null) {
            try {
                if (mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
            } catch (Exception e) {
                // 页面已关闭
            }
            // The field is cleared even if dismiss threw, so the next show starts fresh.
            mWaitDialog = null;
        }
    }
}
