/*
 * Converts between date strings and Unix timestamps with SimpleDateFormat, in the device's default
 * time zone. Units differ by method: getStrTime, getStrTime2 and timeStamp2Date take seconds,
 * getTimeStamp returns milliseconds, and date2TimeStamp returns seconds as a string. Parse
 * failures give 0 or an empty string, while non-numeric timestamps passed to getStrTime,
 * getStrTime2 or timeStamp2Date throw NumberFormatException.
 */
package com.eldero.youyu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    //将时间戳转为字符串
    public static String getStrTime(String cc_time) {
        // Input is in seconds and is multiplied by 1000, so "60" means one minute after the epoch,
        // formatted in local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long lcc_time = Long.valueOf(cc_time);
        return sdf.format(new Date(lcc_time * 1000L));
    }

    /**
     * 将字符串转为时间戳
     * @param timeStr
     * @param format
     * @return
     */
    public static long getTimeStamp(String timeStr, String format) {
        // Returns milliseconds. On a parse failure it returns 0, which cannot be told apart from
        // the epoch itself.
        long time = 0L;
        SimpleDateFormat format1 = new SimpleDateFormat(format);
        try {
            time = format1.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 将日期格式转换成时间戳
     * @param date_str
     * @param format
     * @return
     */
    public static String date2TimeStamp(String date_str,String format){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Milliseconds are divided by 1000 with truncation. Any exception, including a null
            // input or a bad pattern, returns "".
            return String.valueOf(sdf.parse(date_str).getTime()/1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将日期字符串转为时分秒格式
     * @param date_str
     * @return
     */
    public static String time(String date_str){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parses a full date-time, then round-trips through seconds to getStrTime2, so only
            // the time of day survives: a time part of 14:05:09 yields "14:05:09".
            return getStrTime2(String.valueOf(sdf.parse(date_str).getTime() / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String time2(String date_str){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The input has no seconds field, so the result always ends in ":00".
            return getStrTime2(String.valueOf(sdf.parse(date_str).getTime() / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 显示小时,分,秒
     * @param cc_time
     * @return
     */
    public static String getStrTime2(String cc_time) {
        // Shows only hours, minutes and seconds, so timestamps on different days with the same
        // local time give equal strings.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        long lcc_time = Long.valueOf(cc_time);
        return sdf.format(new Date(lcc_time * 1000L));
    }

    /**
     * unix时间戳转普通时间格式
     *
     * @param seconds
     * @return
     */
    public static String timeStamp2Date(String seconds, String format) {
        // The literal string "null" is treated like an empty or missing value.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds as text, so "1" becomes 1000. A decimal
        // like "1.5" gives "1.5000", which Long.valueOf rejects.
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }
}
