/*
 * Schedules and cancels system alarms for reminds. initAlarm filters a list and passes each remind
 * to addAlarm. addAlarm cancels any alarm under the remind's id hash, works out the next firing
 * date with getRemindDate and the week, month and year helpers, and hands the result to setAlarm.
 * setAlarm builds one broadcast PendingIntent per id, carrying the content and the span to the
 * next firing, and sets a one-shot or repeating RTC_WAKEUP alarm according to the repeat mode.
 * cancelAlarm has to rebuild the same action, package and request code, or the system will not
 * match it to the scheduled alarm.
 */
package com.dalnelio.me.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalnelio.database.domain.Remind;
import com.dalnelio.framework.utils.DateHelper;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 提醒报警服务管理类
 *
 */
public class RemindAlarmManager {

    /**
     * Action of every alarm intent. cancelAlarm finds the scheduled PendingIntent only because it
     * and setAlarm share this action, this package and the same request code.
     */
    private static final String ALARM_ACTION = "com.51jb.me.alarm";

    /**
     * 初始化提醒
     *
     * @param reminds 提醒列表
     */
    public static void initAlarm(Context context, List<Remind> reminds) {
        // The list must not be null. An empty list schedules nothing.
        for (Remind remind : reminds) {
            // 设置为不提醒,则忽略
            if (remind.getRemindMode() == SysEnums.EnumRemidMode.No.getValue()) {
                continue;
            }
            Calendar calendar = Calendar.getInstance();
            // Uses the remind's own stored date plus its HH:mm time with ':00' seconds appended,
            // such as the date then ' 08:30:00'. This is the first occurrence, not the next
            // occurrence that addAlarm computes.
            calendar.setTime(DateHelper.stringToDateTime(MessageFormat.format("{0} {1}", remind.getRemindDate(), remind.getRemindTime() + ":00")));
            // Only one-shot reminds that are already in the past are dropped here. Repeating ones
            // go on to addAlarm, which moves them to their next occurrence.
            if (remind.getRepeatMode() == SysEnums.EnumRemindRepeatMode.No.getValue()
                    && System.currentTimeMillis() > calendar.getTimeInMillis()) {
                continue;
            }
            addAlarm(context, remind);
        }
    }

    /**
     * 添加
     *
     * @param remind
     */
    public static void addAlarm(Context context, Remind remind) {
        // The hash of the id string is the PendingIntent request code, so each remind has one
        // alarm slot keyed by its id.
        int id = remind.getRemindId().hashCode();
        // Cancelling first makes addAlarm a replace. An edited remind, or one switched to no
        // remind, leaves no earlier alarm behind.
        cancelAlarm(context, id);
        // 设置为不提醒,则只取消
        if (remind.getRemindMode() == SysEnums.EnumRemidMode.No.getValue()) {
            return;
        }
        // For repeating reminds, getRemindDate gives the next occurrence counted from now. The
        // hour and minute still come from the remind.
        String date = MessageFormat.format("{0} {1}", getRemindDate(remind), remind.getRemindTime() + ":00");
        Date dateTime = DateHelper.stringToDateTime(date);

        if (remind.getRepeatMode() == SysEnums.EnumRemindRepeatMode.No.getValue()) {
            // A one-shot remind in the past stays cancelled. getRemindDate has already rolled
            // repeating ones forward before this check.
            if (System.currentTimeMillis() > dateTime.getTime()) {
                return;
            }
        }
        // The repeat mode goes to both the repeatMode and repeatType parameters. Only repeatType
        // picks the branch in setAlarm.
        setAlarm(context,
                remind.getRemindMode(),
                remind.getRepeatMode(),
                remind.getRepeatMode(),
                dateTime, id, remind.getContent());
    }

    /**
     * 设置提醒
     *
     * @param remindMode   提醒模式
     * @param repeatMode   重复类型
     * @param repeatType   重复模式
     * @param remindDate   提醒时间
     * @param remindContent 设置内容
     */
    private static void setAlarm(Context context,
                                 final int remindMode,
                                 final int repeatMode,
                                 final int repeatType,
                                 Date remindDate, int id, String remindContent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(remindDate);
        // Pins the trigger to the exact start of the minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent alarmIntent = new Intent(ALARM_ACTION);
        // Explicit to this app: at targetSdk 26+ manifest receivers get no implicit broadcasts.
        alarmIntent.setPackage(context.getPackageName());
        // 0 marks a remind that does not repeat. The repeat branches below overwrite it with the
        // span to the next occurrence.
        alarmIntent.putExtra("intervalMillis", 0l);
        // The msg and id extras carry the content and the alarm id to the receiver, along with the
        // remind mode.
        alarmIntent.putExtra("msg", remindContent);
        alarmIntent.putExtra("id", id);
        alarmIntent.putExtra("remindid", remindMode);
        // With the same request code, FLAG_UPDATE_CURRENT replaces the extras of any existing
        // PendingIntent for this id. Android 12 and later require a mutability flag. This sender
        // is used as it is only by the one-shot branch.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 不重复
        if (repeatType == SysEnums.EnumRemindRepeatMode.No.getValue()) {
            // A single alarm at the minute computed above. Nothing reschedules it.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }

        // 重复1:天
        if (repeatType == SysEnums.EnumRemindRepeatMode.Day.getValue()) {
            // 间隔一天
            alarmIntent.putExtra("intervalMillis", AlarmManager.INTERVAL_DAY);
            // Fetched again after the extra changes, so the stored PendingIntent carries the
            // one-day interval.
            sender = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The system repeats this every 86,400,000 ms by itself, with no rescheduling by the
            // receiver.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
        }

        // 重复2:周
        if (repeatType == SysEnums.EnumRemindRepeatMode.Week.getValue()) {
            // 间隔一周
            alarmIntent.putExtra("intervalMillis", 604800000L);
            sender = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // 604800000 is 7 × 86,400,000 ms, one week, and the system repeats it by itself.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 604800000L, sender);
        }

        // 重复3:月
        if (repeatType == SysEnums.EnumRemindRepeatMode.Month.getValue()) {
            // 间隔一个月
            long monthTime = getNextMonthTimeStamp(calendar);
            // A month has no fixed length, so the alarm goes off once and AlarmReceiver sets the
            // next one from the stored remind. monthTime is only the span to that next one.
            alarmIntent.putExtra("intervalMillis", monthTime);
            sender = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // A one-shot alarm; its span rides in the intent extra.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }

        // 重复4:年
        if (repeatType == SysEnums.EnumRemindRepeatMode.Year.getValue()) {
            // 间隔一年
            long yearTime = getNextYearTimeStamp(calendar);
            // The span is 365 or 366 days, depending on whether it crosses Feb 29, so like a
            // monthly one the alarm goes off once and AlarmReceiver sets the next one.
            alarmIntent.putExtra("intervalMillis", yearTime);
            sender = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }

    /**
     * 删除提醒
     */
    public static void cancelAlarm(Context context, int id) {
        Intent alarmIntent = new Intent(ALARM_ACTION);
        alarmIntent.setPackage(context.getPackageName());
        // Extras are not part of PendingIntent matching, so this bare intent matches the one
        // setAlarm built for the same id. If no such PendingIntent exists, FLAG_UPDATE_CURRENT
        // creates one, and cancel finds no alarm to stop.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * 计算重复提醒
     *
     * @param remind 提醒模型
     * @return
     */
    private static String getRemindDate(Remind remind) {
        // Returns the stored date unchanged for one-shot reminds. For repeating ones it returns a
        // yyyy-MM-dd string for the next occurrence at the remind's time.
        String date = remind.getRemindDate();

        // remindTime must look like 'HH:mm'. Any other form throws an index or number-format
        // exception here.
        String[] times = remind.getRemindTime().split(":");
        int hour = Integer.parseInt(times[0]);
        int minute = Integer.parseInt(times[1]);
        // Today at the remind's hour and minute. The seconds are whatever the clock shows, but
        // callers use only the date part of the result.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minute);

        // 每天
        if (remind.getRepeatMode() == SysEnums.EnumRemindRepeatMode.Day.getValue()) {
            // The time has already passed today, so move to tomorrow. Calendar is lenient by
            // default, so day 32 of a 31-day month becomes the 1st of the next month.
            if (instance.getTimeInMillis() < System.currentTimeMillis()) {
                instance.set(Calendar.DAY_OF_MONTH, instance.get(Calendar.DAY_OF_MONTH) + 1);
            }
            date = DateHelper.getYYYYMMDD(instance.getTime());
        }
        // 每周
        if (remind.getRepeatMode() == SysEnums.EnumRemindRepeatMode.Week.getValue()) {
            // The weekday of the stored date picks the weekday to repeat on. Calendar numbers
            // weekdays 1 (Sunday) to 7 (Saturday).
            int week = getWeek(DateHelper.stringToDate(date));
            long timeStamp = getWeekTimeStamp(week, instance.getTimeInMillis());
            instance.setTimeInMillis(timeStamp);
            date = DateHelper.getYYYYMMDD(instance.getTime());
        }
        // 每月
        if (remind.getRepeatMode() == SysEnums.EnumRemindRepeatMode.Month.getValue()) {
            int day = getDay(DateHelper.stringToDate(date));
            // Puts the same day number in the current month. getMonthTimeStamp keeps it if it is
            // still ahead, otherwise it moves to next month.
            instance.set(Calendar.DAY_OF_MONTH, day);
            long timeStamp = getMonthTimeStamp(day, instance.getTimeInMillis());
            instance.setTimeInMillis(timeStamp);
            date = DateHelper.getYYYYMMDD(instance.getTime());
        }
        // 每年
        if (remind.getRepeatMode() == SysEnums.EnumRemindRepeatMode.Year.getValue()) {
            Date parsedDate = DateHelper.stringToDate(date);
            int month = getMonth(parsedDate);
            int day = getDay(parsedDate);
            // Puts the stored month and day in the current year and keeps the hour and minute set
            // above.
            instance.set(instance.get(Calendar.YEAR), month, day);
            long timeStamp = getYearTimeStamp(month, day, instance.getTimeInMillis());
            instance.setTimeInMillis(timeStamp);
            date = DateHelper.getYYYYMMDD(instance.getTime());
        }
        return date;
    }

    /**
     * 获取下一个星期
     *
     * @param week  周
     * @param times 时间
     * @return
     */
    public static long getWeekTimeStamp(int week, long times) {
        // Moves times, which is today at the remind's time, forward to the given weekday. For
        // example, week 2 (Monday) with today 5 (Thursday) takes the last branch: 7 - 3 = 4 days
        // ahead.
        long newTimes = 0;
        //取今天星期几
        int currentWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // 如果和当前星期相同
        if (week == currentWeek) {
            // 如果时间大于当前
            if (times > System.currentTimeMillis()) {
                newTimes = times;
            } else {
                // Same weekday but the time has already passed, so the result is one week later.
                newTimes = times + 604800000L;
            }
        } else if (week > currentWeek) {
            // 大于当前星期的时候
            int days = week - currentWeek;
            // days is at most 6, so the int product stays within range: 6 × 86,400,000 =
            // 518,400,000.
            long millis = days * 24 * 3600 * 1000;
            newTimes = times + millis;
        } else {
            // 小于当前星期的时候
            if (week < currentWeek) {
                int days = 7 - Math.abs(week - currentWeek);
                long millis = days * 24 * 3600 * 1000;
                newTimes = times + millis;
            }
        }
        return newTimes;
    }

    /**
     * 获取时间戳
     *
     * @param day   号
     * @param times 时间
     * @return
     */
    public static long getMonthTimeStamp(int day, long times) {
        long newTimes = 0;
        // Keeps times if it is still ahead. Otherwise it returns the same day number next month,
        // and December wraps to January of the next year.
        if (times > System.currentTimeMillis()) {
            newTimes = times;
        } else {
            // The time of day here comes from the current clock, not from times. getRemindDate
            // keeps only the date part, so this does not reach the alarm.
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.DAY_OF_MONTH, day);
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH);
            if (month == Calendar.DECEMBER) {
                month = Calendar.JANUARY;
                year++;
            } else {
                month++;
            }
            instance.set(Calendar.YEAR, year);
            instance.set(Calendar.MONTH, month);
            instance.set(Calendar.DAY_OF_MONTH, day);
            newTimes = instance.getTimeInMillis();
        }
        return newTimes;
    }

    /**
     * 获取时间戳
     *
     * @param month 月
     * @param day   日
     * @param times 时间
     * @return
     */
    public static long getYearTimeStamp(int month, int day, long times) {
        long newTimes = 0;
        // Keeps times if it is still ahead. Otherwise it returns the same month and day next year,
        // again with the current clock's time of day.
        if (times > System.currentTimeMillis()) {
            newTimes = times;
        } else {
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.DAY_OF_MONTH, day);
            int year = instance.get(Calendar.YEAR);
            year++;
            instance.set(Calendar.YEAR, year);
            instance.set(Calendar.MONTH, month);
            instance.set(Calendar.DAY_OF_MONTH, day);
            newTimes = instance.getTimeInMillis();
        }
        return newTimes;
    }

    /**
     * 获取星期
     *
     * @param date 时间
     * @return
     */
    public static int getWeek(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Counts 1 for Sunday through 7 for Saturday, in the default time zone.
        return instance.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 获取号
     *
     * @param date 时间
     * @return
     */
    public static int getDay(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        return instance.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取月
     *
     * @param date 时间
     * @return
     */
    public static int getMonth(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Zero-based, so January is 0. This matches the MONTH field that getYearTimeStamp sets.
        return instance.get(Calendar.MONTH);
    }

    /**
     * 获取下一个月完整的时间戳
     *
     * @param instance
     * @return
     */
    public static long getNextMonthTimeStamp(Calendar instance) {
        // Returns a span in milliseconds, not a point in time: the gap from instance to the same
        // day and time one month later. For example, from the 15th of a 31-day month the span is
        // 31 days, or 2,678,400,000 ms.
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH);
        final int day = instance.get(Calendar.DAY_OF_MONTH);
        if (month == Calendar.DECEMBER) {
            month = Calendar.JANUARY;
            year++;
        } else {
            month++;
        }
        Calendar newInstance = Calendar.getInstance();
        newInstance.set(Calendar.YEAR, year);
        newInstance.set(Calendar.MONTH, month);
        newInstance.set(Calendar.DAY_OF_MONTH, day);
        newInstance.set(Calendar.HOUR_OF_DAY, instance.get(Calendar.HOUR_OF_DAY));
        newInstance.set(Calendar.MINUTE, instance.get(Calendar.MINUTE));
        newInstance.set(Calendar.SECOND, instance.get(Calendar.SECOND));
        newInstance.set(Calendar.MILLISECOND, instance.get(Calendar.MILLISECOND));
        return newInstance.getTimeInMillis() - instance.getTimeInMillis();
    }

    /**
     * 获取下一个年完整的时间戳
     *
     * @param instance
     * @return
     */
    public static long getNextYearTimeStamp(Calendar instance) {
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH);
        final int day = instance.get(Calendar.DAY_OF_MONTH);
        // Works like getNextMonthTimeStamp but one year on. A 365-day span is 31,536,000,000 ms.
        year++;
        Calendar newInstance = Calendar.getInstance();
        newInstance.set(Calendar.YEAR, year);
        newInstance.set(Calendar.MONTH, month);
        newInstance.set(Calendar.DAY_OF_MONTH, day);
        newInstance.set(Calendar.HOUR_OF_DAY, instance.get(Calendar.HOUR_OF_DAY));
        newInstance.set(Calendar.MINUTE, instance.get(Calendar.MINUTE));
        newInstance.set(Calendar.SECOND, instance.get(Calendar.SECOND));
        newInstance.set(Calendar.MILLISECOND, instance.get(Calendar.MILLISECOND));
        return newInstance.getTimeInMillis() - instance.getTimeInMillis();
    }
}
