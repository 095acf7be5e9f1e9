/*
 * Holds a lunar date as year, month and day, plus a leap-month flag.
 */
package com.dalnelio.me.entities;

/**
 * 农历
 */
public class Lunar extends Calendars {
    public int year;
    public int month;
    public int day;
    public boolean isLeap;//是否闰月
}
