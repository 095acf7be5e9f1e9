/*
 * Formats and parses dates using a new SimpleDateFormat per call, in the default locale and time
 * zone. It reuses the yyyy-MM-dd pattern from DateUtils, and its formatters map a null date to an
 * empty string.
 */
package com.dalnelio.framework.utils;

import com.dalnelio.me.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 功能描述：日期格式化/解析工具，建在 DateUtils 之上（stringToDate 与 yyyy-MM-dd 格式沿用 DateUtils）。
 * 每次新建 SimpleDateFormat，避免共享实例的线程问题。
 */
public class DateHelper extends DateUtils {
    /**
     * Takes the pattern text of DateUtils' format object, so both classes always share one date
     * pattern.
     */
    public static final String format_YYYYMMDD = format_YYYYMMMDD.toPattern();
    // 礼簿明细列表中的日期（中文样式）
    public static final String format_YYYYMMDD_CHINESE = "yyyy年MM月dd日";
    private static final String format_DEFAULT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String getCustomTime(String pattern, Date date) {
        // A null date gives an empty string rather than an exception.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static String getDefaultDate(Date date) {
        return getCustomTime(format_DEFAULT, date);
    }

    public static String getDefaultDate(long time) {
        return getDefaultDate(new Date(time));
    }

    public static String getYYYYMMDD(Date date) {
        return getCustomTime(format_YYYYMMDD, date);
    }

    public static String getYYYYMMMDDHHMM(long time) {
        return getCustomTime("yyyy-MM-dd HH:mm", new Date(time));
    }

    public static String getHHMM(Date date) {
        return getCustomTime("HH:mm", date);
    }

    public static String getMMDD(Date date) {
        return getCustomTime("MM月dd日", date);
    }

    public static String getWeekOfDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array: Monday is 2, which gives 星期一. A null date throws at setTime.
        return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"；解析失败时与 stringToDate 一样返回当前时间
     */
    public static Date stringToDateTime(String s) {
        try {
            // A null or malformed string throws, and the catch turns that into the current time,
            // so callers cannot tell a bad input from now.
            return new SimpleDateFormat(format_DEFAULT).parse(s);
        } catch (Exception ex) {
            return new Date();
        }
    }
}
