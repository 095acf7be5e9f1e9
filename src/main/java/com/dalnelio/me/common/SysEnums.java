/*
 * Holds the int- and string-valued enums that the app compares with stored and received codes.
 * Callers compare getValue() with plain ints, as RemindAlarmManager does with a remind's mode and
 * repeat mode. Each constant's value is set once by its constructor, though several value fields
 * are public and not final.
 */
package com.dalnelio.me.common;

/**
 * 枚举常量
 *
 */
public class SysEnums {

    /**
     * 是否
     */
    public enum EnumYesNo {

        YES(1),
        NO(0);

        public int value;

        private EnumYesNo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * 授权登录
     */
    public enum EnumAuthLogin {

        Wx(1),
        QQ(2),
        Wb(3),
        Mobile(4);

        private int value;

        private EnumAuthLogin(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * 推送消息业务码
     */
    public enum EnumPushBusiness {

        Code01(1),

        Code88(88),

        Code99(99);


        /**
         * The 0 initializer is always overwritten by the constructor.
         */
        private int value = 0;

        private EnumPushBusiness(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * 同步数据枚举标记
     */
    public enum EnumSyncData {

        All(1000),
        Contacts(1001),
        BaseData(1002),
        ContactsAndBaseData(1003);

        public int value = 0;

        private EnumSyncData(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * 提醒方式
     */
    public enum EnumRemidMode {

        /**
         * RemindAlarmManager tests only for No (0). Such reminds are skipped, or their alarm is
         * cancelled.
         */
        No(0, "不提醒"),
        OneDay(1, "当天提醒"),
        TwoDay(2, "提前两天提醒"),
        OnWeek(3, "提前一周提醒");

        public int value = 0;
        public String text = "";

        private EnumRemidMode(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * 重复提醒类型
     */
    public enum EnumRemindRepeatMode {

        /**
         * In setAlarm, No schedules one alarm and Day and Week a fixed repeating alarm. Month and
         * Year schedule one alarm with the span to the next firing in the intent. Any other value
         * schedules nothing.
         */
        No(0, "不重复"),
        Day(1, "每天重复"),
        Week(2, "每周重复"),
        Month(3, "每月重复"),
        Year(4, "每年重复");

        public int value = 0;
        public String text = "";

        private EnumRemindRepeatMode(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * 日历标记数据类型
     */
    public enum EnumCalendarDataType {
        Remind(1, "提醒"),
        With(2, "随礼");

        public int value = 0;
        public String text = "";

        private EnumCalendarDataType(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * 设置项枚举标记
     */
    public enum EnumSettingKeys {

        /**
         * 阴历显示
         */
        Lunar("lunar"),

        /**
         * 宜忌显示
         */
        Almanac("almanac");

        /**
         * The settings key string that getValue returns.
         */
        private String value;

        private EnumSettingKeys(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
