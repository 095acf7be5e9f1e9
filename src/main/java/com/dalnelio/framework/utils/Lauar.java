/*
 * Turns a Gregorian year, month and day given as strings into LunarCalendar's text form.
 */
package com.dalnelio.framework.utils;

import com.dalnelio.me.bizs.LunarCalendar;

import java.util.GregorianCalendar;

/**
 * 功能描述：农历文本，由 LunarCalendar 换算
 */
public class Lauar {

    /**
     * @param month 1~12
     */
    public static String getLunar(String year, String month, String day) {
        // Month is reduced by 1 because Calendar months start at 0. Non-numeric input throws
        // NumberFormatException, and the lenient calendar rolls out-of-range days over, so day 30
        // of a 28-day February becomes March 2.
        return new LunarCalendar(new GregorianCalendar(Integer.parseInt(year),
                Integer.parseInt(month) - 1, Integer.parseInt(day)).getTime()).toString();
    }
}
