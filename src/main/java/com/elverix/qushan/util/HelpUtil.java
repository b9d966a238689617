/*
 * Small helpers: a page count from total and page size, number strings trimmed of trailing zeros,
 * dp-to-pixel conversion, the app version name, and a hit test deciding whether a touch fell
 * outside an EditText.
 */
package com.elverix.qushan.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * 常用工具类
 */
public class HelpUtil {

    /**
     * 由总条数和每页条数算出总页数
     */
    public static int getPage(int total, int pagesize) {
        // A pagesize of zero or less returns 1 instead of dividing by zero.
        if (pagesize <= 0) {
            return 1;
        }
        // This is ceiling division: total 21 with pagesize 10 gives 30/10 = 3, and total 0 gives
        // 0. total + pagesize - 1 wraps negative for totals near Integer.MAX_VALUE.
        return (total + pagesize - 1) / pagesize;
    }

    /**
     * 数字去掉末尾多余的0，如"10.00"为"10"、"8.50"为"8.5"
     */
    public static String getNum(String num) {
        if (num == null || num.trim().isEmpty()) {
            return "0";
        }
        try {
            // toPlainString avoids exponent form, so "100" stays "100" rather than "1E+2"; text
            // that is not a number comes back unchanged.
            return new BigDecimal(num.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return num;
        }
    }

    public static String getNum(double num) {
        // String.valueOf may give exponent form such as "1.0E-4", which BigDecimal still parses,
        // yielding "0.0001".
        return getNum(String.valueOf(num));
    }

    /**
     * 数字保留最多两位小数，去掉末尾多余的0
     */
    public static String getNum2(String num) {
        if (num == null || num.trim().isEmpty()) {
            return "0";
        }
        try {
            // Rounds half up to two places before trimming, so "3.145" becomes "3.15" and "2.50"
            // becomes "2.5".
            return new BigDecimal(num.trim()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return num;
        }
    }

    public static String getNum2(double num) {
        // The double is first turned into its shortest decimal text, so 1.005 rounds to "1.01"
        // rather than following its binary value.
        return getNum2(String.valueOf(num));
    }

    /**
     * dp转px
     */
    public static int calculateDpToPx(int dp) {
        // Uses the system display density rather than a Context's, and adding 0.5 rounds to the
        // nearest pixel, e.g. 10dp at density 2.75 gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 当前版本名
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure yields an empty string.
            return "";
        }
    }

    /**
     * 点击位置不在当前输入框内时返回true（需要隐藏软键盘）
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            // The view's bounds are in window coordinates, so the event must be in window
            // coordinates too, such as one passed to an Activity's dispatchTouchEvent.
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            // The comparisons are strict, so a touch exactly on the border counts as outside.
            return !(event.getX() > left && event.getX() < left + v.getWidth()
                    && event.getY() > top && event.getY() < top + v.getHeight());
        }
        // A null view or one that is not an EditText never asks for the keyboard to be hidden.
        return false;
    }
}
