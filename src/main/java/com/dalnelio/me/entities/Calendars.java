/*
 * Empty abstract base shared by the Gregorian and Lunar date holders.
 */
package com.dalnelio.me.entities;

public abstract class Calendars {
}
