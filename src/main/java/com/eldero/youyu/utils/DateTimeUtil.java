/*
 * Formats timestamp strings for display and parses date strings back to epoch seconds. The display
 * methods right-pad the digits with zeros to 13, turning a seconds value into milliseconds. They
 * then compare the formatted year, month and day with today's to choose relative text or a full
 * yyyy-MM-dd HH:mm stamp. Every formatter is created per call with Locale.CHINA in the default
 * time zone.
 */
package com.eldero.youyu.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {

    /*
    时间戳转换为时间显示
     */
    public static String parseCreatTime(String timestamp) {

        // Padding example: "1500000000" gets three zeros and becomes 1500000000000 ms; a string of
        // 13 or more digits is left as is, and non-digits make parseLong throw.
        String temp = "";
        for (int i = 0; i < 13 - timestamp.length(); i++) {
            temp += "0";
        }
        Date date = new Date(Long.parseLong(timestamp + temp));// 毫秒级

        // The leading space stays in the day-name texts, giving e.g. "前天 09:30"; the other
        // branches trim it.
        String time = new SimpleDateFormat(" HH:mm", Locale.CHINA)
                .format(date);
        String result = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA)
                .format(date);
        String currentDate = getCurrenDate();
        String currentTime = getCurrenTime();
        String[] split = currentDate.split("-");
        String[] split2 = result.split("-");
        // Relative text is chosen only within the same year and month; a timestamp from the last
        // day of the previous month falls through to the full stamp.
        if (split[0].equals(split2[0]) && split[1].equals(split2[1])) {
            int currentDay = Integer.parseInt(split[2]);
            int day = Integer.parseInt(split2[2]);
            int some = day - currentDay;
            if (some == 0) {
                String[] split3 = currentTime.trim().split(":");
                String[] split4 = time.trim().split(":");
                int hour1 = Integer.parseInt(split3[0]);
                int hour2 = Integer.parseInt(split4[0]);
                int min1 = Integer.parseInt(split3[1]);
                int min2 = Integer.parseInt(split4[1]);
                // Only the hour fields are subtracted, so 10:50 against a current 14:05 gives
                // "4小时前"; within one hour, 14:02 against 14:05 gives "3分钟前".
                int now = hour1 - hour2;
                if (now == 0) {
                    int minute = min1 - min2;
                    result = Math.abs(minute) + "分钟前";

                } else {
                    // A gap of six hours or more on the same day shows just the clock time.
                    if (Math.abs(now) < 6) {
                        result = Math.abs(now) + "小时前";
                    } else {
                        result = time.trim();

                    }

                }

            } else if (some == 1) {
                result = "昨天" + time;
            } else if (some == -1) {
                // some is the record's day minus today's, so -1 is the day before today and -2 the
                // day before that.
                result = "昨天" + time;
            } else if (some == -2) {
                result = "前天" + time;

            } else {
                result = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA)
                        .format(date);
            }
        } else {
            result = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA)
                    .format(date);
        }

        return result;

    }

    /*
    时间戳转换为时间显示简易版
     */
    public static String parseCreatTimeSimple(String timestamp) {

        String temp = "";
        for (int i = 0; i < 13 - timestamp.length(); i++) {
            temp += "0";
        }
        Date date = new Date(Long.parseLong(timestamp + temp));//毫秒级

        String time = new SimpleDateFormat(" HH:mm",Locale.CHINA)
                .format(date);
        String result = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA)
                .format(date);
        String currentDate = getCurrenDate();
        String currentTime = getCurrenTime();
        String[] split = currentDate.split("-");
        String[] split2 = result.split("-");
        if (split[0].equals(split2[0]) && split[1].equals(split2[1])) {
            int currentDay = Integer.parseInt(split[2]);
            int day = Integer.parseInt(split2[2]);
            int some = day - currentDay;
            // Simple variant: the same day shows only the trimmed HH:mm, and anything else shows
            // the full stamp.
            if (some == 0) {
                result = time.trim();
            } else {
                result = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA)
                        .format(date);
            }
        } else {
            result = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA)
                    .format(date);
        }

        return result;

    }

    private static String getCurrenDate() {
        Date currentTime = new Date(System.currentTimeMillis());
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
        return dateFormat.format(currentTime);
    }

    private static String getCurrenTime() {
        Date currentTime = new Date(System.currentTimeMillis());
        DateFormat dateFormat = new SimpleDateFormat("HH:mm",Locale.CHINA);
        return dateFormat.format(currentTime);
    }

    //毫秒转成时间，毫秒级
    public static String parseMillis(String timestamp) {
        String temp = "";
        for (int i = 0; i < 13 - timestamp.length(); i++) {
            temp += "0";
        }
        // Same padding as parseCreatTime, followed by a fixed yyyy-MM-dd HH:mm format.
        Date date = new Date(Long.parseLong(timestamp + temp));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
        return formatter.format(date);
    }
    //毫秒转成时间，毫秒级，--可设置Format
    public static String parseMillisFormat(String timestamp,String format) {
        String temp = "";
        for (int i = 0; i < 13 - timestamp.length(); i++) {
            temp += "0";
        }
        Date date = new Date(Long.parseLong(timestamp + temp));
        // format is any SimpleDateFormat pattern; an invalid one makes the constructor throw
        // IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(format,Locale.CHINA);
        return formatter.format(date);
    }

    // 字符串转换成秒
    public static long parseToMillis(String text, String format) {
        CsUtil.e(text + "-:-" + format);
        Date date = parseDate(text, format);

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The division truncates to whole seconds.
        return c.getTimeInMillis() / 1000;

    }

    // 字符串转换成日期
    private static Date parseDate(String src, String format) {
        // On ParseException the stack trace is printed and null is returned to the caller.
        Date date = null;
        DateFormat dateFormat = new SimpleDateFormat(format,Locale.CHINA);
        try {
            date = dateFormat.parse(src);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return date;
    }


}
