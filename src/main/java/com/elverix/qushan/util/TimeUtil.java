/*
 * Turns millisecond timestamps given as strings into formatted dates, splits the gap between now
 * and a target time into days, hours, minutes and seconds, and tests whether a time has passed.
 * String targets are parsed as "yyyy-MM-dd HH:mm:ss" in the default time zone. Long targets are
 * taken as seconds and multiplied by 1000. Each call builds its own SimpleDateFormat, so no
 * formatter is shared between calls.
 */
package com.elverix.qushan.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 时间转换类
 */
public class TimeUtil {
    /**
     * (long转换成时间)
     */
    public static String long2Date(String str) {
        String s = "";
        // Null or empty input returns an empty string. Non-numeric input throws
        // NumberFormatException, because the parse is not inside a try.
        if (!TextUtils.isEmpty(str)) {
            // Input is milliseconds since the epoch, and output uses the default time zone; for
            // example, "0" formats to 1970-01-01 00:00:00 in UTC.
            long new_time = Long.parseLong(str);
            Date currentdate = new Date(new_time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            s = sdf.format(currentdate);

        }
        return s;
    }

    /**
     * (long转换成时间到分钟)
     */
    public static String long2DateMin(String str) {
        String s = "";
        if (!TextUtils.isEmpty(str)) {
            long new_time = Long.parseLong(str);
            Date currentdate = new Date(new_time);
            // Same input as long2Date but drops the seconds, for example 1970-01-01 00:00 for "0"
            // in UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            s = sdf.format(currentdate);

        }
        return s;
    }

    /**
     * (long转换成yyyy-MM-dd)
     */
    public static String getYMD(String str) {
        String s = "";
        if (!TextUtils.isEmpty(str)) {
            long new_time = Long.parseLong(str);
            Date currentdate = new Date(new_time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            s = sdf.format(currentdate);

        }
        return s;
    }

    /**
     * 根据传入时间返回与当前相差时间list，list={days:相差的日,hours:相差的时,minutes:相差的分}
     */
    public static List<Long> getTimeDifference(String endTime) {
        List<Long> timeList = new ArrayList<Long>();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // If parsing fails, the exception is caught and an empty list is returned, so callers
            // must check the size before reading three entries.
            Date endDate = df.parse(endTime);
            // 毫秒ms
            long diff = endDate.getTime() - System.currentTimeMillis();
            // Each unit comes from the remainder left after the larger units, using truncating
            // long division. For example, a diff of 90,061,000 ms gives 1 day, 1 hour and 1
            // minute. An end time in the past gives negative parts.
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            timeList.add(days);
            timeList.add(hours);
            timeList.add(minutes);
        } catch (Exception e) {
        }
        return timeList;
    }

    /**
     * 根据传入秒数时间返回与当前相差时间list，list={days:相差的日,hours:相差的时,minutes:相差的分,seconds:相差的秒}
     */
    public static List<Long> getTimeDifference(long endTime) {
        List<Long> timeList = new ArrayList<Long>();
        try {
            // 毫秒ms
            long diff = endTime * 1000 - System.currentTimeMillis();
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            // Seconds add a fourth entry, so a diff of 90,061,000 ms gives [1, 1, 1, 1].
            long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60) - minutes * (1000 * 60))
                    / (1000);
            timeList.add(days);
            timeList.add(hours);
            timeList.add(minutes);
            timeList.add(seconds);
        } catch (Exception e) {
        }
        return timeList;
    }

    /**
     * 根据传入时间返回与当前相差时间list，list={days:相差的日,hours:相差的时,minutes:相差的分,seconds:相差的秒}
     */
    public static List<Long> getStringDate(String endTime) {
        // Works like the String overload of getTimeDifference but adds seconds, so a successful
        // parse gives four entries and a failed parse gives an empty list.
        List<Long> timeList = new ArrayList<Long>();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date endDate = df.parse(endTime);
            // 毫秒ms
            long diff = endDate.getTime() - System.currentTimeMillis();
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60) - minutes * (1000 * 60))
                    / (1000);
            timeList.add(days);
            timeList.add(hours);
            timeList.add(minutes);
            timeList.add(seconds);
        } catch (Exception e) {
        }
        return timeList;
    }

    /**
     * 根据传入时间判断是否结束
     */
    public static boolean isFinish(String endTime) {
        boolean isFinish = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date endDate = df.parse(endTime);
            // 毫秒ms
            long diff = System.currentTimeMillis() - endDate.getTime();
            // True only when now is strictly after the end time. An end time equal to now counts
            // as not finished, and an unparsable string returns false.
            if (diff > 0) {
                isFinish = true;
            } else {
                isFinish = false;
            }

        } catch (Exception e) {
        }
        return isFinish;
    }

    /**
     * 根据传入时间判断是否结束
     */
    public static boolean isFinish(long endTime) {
        boolean isFinish = false;
        try {
            // 毫秒ms
            long diff = System.currentTimeMillis() - endTime*1000;
            if (diff > 0) {
                isFinish = true;
            } else {
                isFinish = false;
            }

        } catch (Exception e) {
        }
        return isFinish;
    }

    /**
     * 根据传入时间判断是否已经开始
     */
    public static boolean isStart(String startTime) {
        boolean isStart = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = df.parse(startTime);
            // 毫秒ms
            long diff = System.currentTimeMillis() - startDate.getTime();
            // Uses the same strict comparison as isFinish: a start time equal to now counts as not
            // yet started, and an unparsable string returns false.
            if (diff > 0) {
                isStart = true;
            } else {
                isStart = false;
            }

        } catch (Exception e) {
        }
        return isStart;
    }

    /**
     * 根据传入时间判断是否已经开始
     */
    public static boolean isStart(long startTime) {
        boolean isStart = false;
        try {
            // 毫秒ms
            long diff = System.currentTimeMillis() - startTime*1000;
            if (diff > 0) {
                isStart = true;
            } else {
                isStart = false;
            }

        } catch (Exception e) {
        }
        return isStart;
    }
}
