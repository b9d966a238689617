/*
 * Formats numbers to two decimals, writes BigDecimal values without exponent notation, and checks
 * how many digits follow a decimal point.
 */
package com.elverix.qushan.util;

import java.math.BigDecimal;
import java.util.Locale;

public class DoubleUtil {
    /**
     * String类型转换，保留两位小数
     *
     * @return
     */
    public static String convert2dot(String number) {
        // Unparsable text throws NumberFormatException, and null throws NullPointerException. For
        // example, "3.14159" becomes "3.14".
        return String.format(Locale.CHINA, "%.2f", Double.valueOf(number));
    }

    /**
     * double类型转换，保留两位小数
     *
     * @return
     */
    public static String convert2dot(double number) {
        return String.format(Locale.CHINA, "%.2f", number);
    }

    // 解决科学计算问题
    public static String getStringOutE(String str) {
        // For example, "1E+3" gives "1000"; unparsable text throws NumberFormatException.
        return new BigDecimal(str).toPlainString();
    }

    /**
     * Returns false only when exactly three characters follow the first dot. So "1.234" fails,
     * while "1.23", "1.2345" and any string with no dot pass.
     */
    public static boolean verify4dot(String str) {
        boolean verify = true;
        if (str.contains(".")) {
            int position = str.indexOf(".");
            if ((str.length() - (position + 1)) == 3) {
                verify = false;
            } else {
                verify = true;
            }
        }
        return verify;
    }

}
