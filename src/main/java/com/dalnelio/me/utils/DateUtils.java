/*
 * Parses yyyy-MM-dd text into a Date through one shared formatter; any failure, including null
 * input, yields the current time.
 */
package com.dalnelio.me.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static SimpleDateFormat format_YYYYMMMDD = new SimpleDateFormat("yyyy-MM-dd");

    public static  Date stringToDate(String s) {
        try {
            return  format_YYYYMMMDD.parse(s);
        } catch (Exception ex) {
            return new Date();
        }
    }
}
