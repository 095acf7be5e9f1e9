/*
 * Holds a Gregorian date as three public ints, with no range checking.
 */
package com.dalnelio.me.entities;

/**
 * 公历
 */
public class Gregorian extends Calendars{
    public int year;
    public int month;
    public int day;
}
