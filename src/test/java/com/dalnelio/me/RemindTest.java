/*
 * Covers reminds end to end under Robolectric: the home calendar and its settings, the add and
 * edit screens, syncing from the stub server, alarm scheduling through RemindAlarmManager, the
 * notifications alarms raise, and lunar date text. Screens are driven by clicks and synthetic
 * taps; dialogs are reached as DialogFragments by tag through fragmentDialog or from ShadowDialog.
 * drawn records the strings a view paints on a throwaway canvas, alarms narrows the shadow
 * AlarmManager's list to alarms whose PendingIntent is still live, and synced posts forms to the
 * server and pulls them into the local database. idle runs the main looper after each step so
 * posted work lands before the asserts.
 */
package com.dalnelio.me;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.DateData;
import com.dalnelio.database.domain.Remind;
import com.dalnelio.database.domain.RemindType;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.Lauar;
import com.dalnelio.me.activity.CalendarSettingActivity;
import com.dalnelio.me.activity.HomeActivity;
import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.activity.RemindAddActivity;
import com.dalnelio.me.activity.RemindEditActivity;
import com.dalnelio.me.activity.RemindTypeActivity;
import com.dalnelio.me.bizs.LunarCalendar;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.RemindAlarmManager;
import com.dalnelio.me.common.SyncData;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.slide.SlideDateTimePicker;
import com.dalnelio.me.view.SelectDateView;
import com.dalnelio.me.views.DatePicker;
import com.rey.material.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders, their alarms and notifications, and the home calendar (issue 7). */
public class RemindTest extends AppTest {
    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000, used for repeat intervals and day offsets.
     */
    private static final long DAY = 86400000L;

    @Test
    public void homeCalendarShowsLunarDaysAndMarksAndJumpsToDates() throws Exception {
        UserModel user = login();
        // A date row with a record count marks its day on the calendar with a dot.
        DateData marked = new DateData();
        marked.setUserId(user.getUserId());
        marked.setDate("2024-02-10");
        marked.setTotalRecord(2);
        DbHelper.saveDateData(user.getUserId(), Collections.singletonList(marked));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab is MainActivity's current embedded activity, reached through its private
        // LocalActivityManager.
        HomeActivity home = (HomeActivity) ((LocalActivityManager) ReflectionHelpers.getField(main, "localActivityManager")).getCurrentActivity();
        DatePicker dp = home.findViewById(R.id.dp_date);
        TextView day = home.findViewById(R.id.tv_day);

        // A tap at the top centre of the picker, on its title, opens the jump-to-date dialog.
        tap(dp, dp.getWidth() / 2f, 5);
        AlertDialog jump = fragmentDialog(home, SlideDateTimePicker.TAG);
        // The month argument is zero-based, so 1 is February.
        find(jump.getWindow().getDecorView(), android.widget.DatePicker.class).updateDate(2024, 1, 10);
        jump.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("02月10日", day.getText().toString());
        // Marks load in the background, so the test waits until the dot is drawn.
        waitFor(() -> drawn(dp).contains("·"));
        List<String> texts = drawn(dp);
        assertEquals("2024年02月", texts.get(0));
        // Each day cell draws its number, then its lunar name, then the dot if marked, in that
        // order.
        assertEquals(List.of("10", "初一", "·"), texts.subList(texts.indexOf("10"), texts.indexOf("10") + 3));
        // Only the marked day draws a dot.
        assertEquals(1, Collections.frequency(texts, "·"));

        // February 2024 starts on a Thursday: the 11th is the first cell of the third row.
        float top = 72 * home.getResources().getDisplayMetrics().density;
        // A cell is the picker width over seven, so width / 14 is the first column's centre; the
        // area under the 72dp header holds six rows, and 2.5 row heights down is the middle of the
        // third row.
        tap(dp, dp.getWidth() / 14f, top + (dp.getHeight() - top) / 6 * 2.5f);
        assertEquals("02月11日", day.getText().toString());

        // The refresh broadcast carries a date; home moves both the day title and the calendar
        // month to it.
        home.sendBroadcast(new Intent("action_refresh_datedata_tag").putExtra("remind_alarm_date_tag", "2025-10-06"));
        idle();
        assertEquals("10月06日", day.getText().toString());
        assertEquals("2025年10月", drawn(dp).get(0));
    }

    @Test
    public void calendarSettingsSwitchTheLunarDaysAndTheAlmanacOnHome() throws Exception {
        server();
        CalendarSettingActivity settings = Robolectric.buildActivity(CalendarSettingActivity.class).setup().get();
        CheckBox lunar = settings.findViewById(R.id.cb_lunar), almanac = settings.findViewById(R.id.cb_almanac);
        // Defaults are lunar names on and the almanac off; the clicks flip both, storing 0 and 1
        // as user settings.
        assertTrue(lunar.isChecked());
        assertFalse(almanac.isChecked());
        lunar.performClick();
        almanac.performClick();
        assertEquals(0, DbHelper.getUserSetting("lunar", 1).getValue());
        assertEquals(1, DbHelper.getUserSetting("almanac", 0).getValue());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView yi = home.findViewById(R.id.tv_yi);
        // The almanac text arrives from a network request, so the test waits for it and then
        // fetches the same URL itself to compare.
        waitFor(() -> yi.getText().length() > 0);
        JSONObject answer = JSON.parseObject(get(home.getString(R.string.almanac_url) + "?date="
                + DateHelper.getYYYYMMDD(new Date()))).getJSONObject("result");
        assertEquals(answer.getString("yi"), yi.getText().toString());
        assertEquals(answer.getString("ji"), ((TextView) home.findViewById(R.id.tv_ji)).getText().toString());
        assertEquals(new LunarCalendar(new Date()).toString(),
                ((TextView) home.findViewById(R.id.tv_lunar_calendar)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_almanac).getVisibility());
        // Home opens on the current month, so its day count sets how many texts the picker draws.
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        DatePicker dp = home.findViewById(R.id.dp_date);
        // Title, two arrows, seven weekdays and the day numbers; no lunar day names.
        assertEquals(10 + days, drawn(dp).size());

        lunar.performClick();
        almanac.performClick();
        // After turning lunar names back on and the almanac off, onRefresh redraws: each day now
        // also draws a lunar name, doubling the day texts, and the almanac view is hidden.
        home.onRefresh();
        assertEquals(10 + 2 * days, drawn(dp).size());
        assertEquals(View.GONE, home.findViewById(R.id.view_almanac).getVisibility());
    }

    @Test
    public void addingAReminderStoresItAndSetsItsAlarm() throws Exception {
        UserModel user = login();
        RemindAddActivity add = Robolectric.buildActivity(RemindAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_content)).setText("妈妈生日");
        // The type comes back as an activity result instead of through the type screen.
        pickType(add);
        add.findViewById(R.id.rl_reminddate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based, so 4 is May.
        date.updateDate(2030, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The date label appends the weekday name in the default locale, and the lunar label must
        // match Lauar for the same day.
        assertEquals("2030-05-20 " + new SimpleDateFormat("EEEE").format(new GregorianCalendar(2030, 4, 20).getTime()),
                text(add, R.id.tv_remind_date));
        assertEquals(Lauar.getLunar("2030", "5", "20"), text(add, R.id.tv_lunar_calendar));
        add.findViewById(R.id.rl_remind_time).performClick();
        // The time picker is a DialogFragment tagged hour_minute; its AlertDialog exists once idle
        // has let the fragment show.
        AlertDialog time = fragmentDialog(add, "hour_minute");
        TimePicker picker = find(time.getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(8);
        picker.setCurrentMinute(30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("08:30", text(add, R.id.tv_remind_time));

        add.findViewById(R.id.btn_save).performClick();
        waitFor(add::isFinishing);
        assertEquals("提醒信息保存成功", ShadowToast.getTextOfLatestToast());
        // The saved remind is in the local database and on the server under the same id; repeat
        // mode 0 and remind mode 1 were never chosen, so they are the form's defaults.
        Remind local = DbHelper.getReminds(user.getUserId(), "2030-05-20").get(0);
        JSONObject stored = JSON.parseArray(get("/remind")).getJSONObject(0);
        assertEquals(local.getRemindId(), stored.getString("remindId"));
        assertEquals("妈妈生日|2030-05-20|08:30|0|1", String.join("|", stored.getString("content"),
                stored.getString("remindDate"), stored.getString("remindTime"),
                stored.getString("repeatMode"), stored.getString("remindMode")));
        // A one-off remind gets one alarm at its date and time, with no repeat interval.
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(new GregorianCalendar(2030, 4, 20, 8, 30).getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(0, alarm.interval);
    }

    @Test
    public void editingAndDeletingAReminderFromTheDayView() throws Exception {
        UserModel user = login();
        // Puts one remind on the server and syncs it down, so the day view has a single row to
        // open.
        synced(user, remindForm("2030-5-20", "08:30", 0, 1, "结婚纪念日"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.sendBroadcast(new Intent("action_refresh_datedata_tag").putExtra("remind_alarm_date_tag", "2030-05-20"));
        LinearLayout list = home.findViewById(R.id.ll_date_data);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The row click starts the edit screen; that Intent is replayed to build it with the
        // remind in its extras.
        Intent open = shadowOf(home).getNextStartedActivity();
        RemindEditActivity edit = Robolectric.buildActivity(RemindEditActivity.class, open).setup().get();
        assertEquals("结婚纪念日", text(edit, R.id.et_content));
        assertEquals("不重复", text(edit, R.id.tv_repeat_mode));

        // Weekly repeat and two days ahead are stored as 2 and 2, as the server record shows after
        // saving.
        chooseRadio(edit, R.id.rl_repeatmode, "每周重复");
        chooseRadio(edit, R.id.rl_remindmode, "提前两天提醒");
        edit.findViewById(R.id.rl_reminddate).performClick();
        AlertDialog date = fragmentDialog(edit, SlideDateTimePicker.TAG);
        // Month 5 is June.
        find(date.getWindow().getDecorView(), android.widget.DatePicker.class).updateDate(2030, 5, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2030-06-03 星期一", text(edit, R.id.tv_remind_date));
        assertEquals(new LunarCalendar(new GregorianCalendar(2030, 5, 3).getTime()).toString(),
                text(edit, R.id.tv_lunar_calendar));
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        JSONObject stored = JSON.parseArray(get("/remind")).getJSONObject(0);
        assertEquals("2030-06-03|2|2", stored.getString("remindDate") + "|" + stored.get("repeatMode") + "|" + stored.get("remindMode"));
        Remind local = DbHelper.getReminds(user.getUserId(), "2030-06-03").get(0);
        assertEquals(2, local.getRepeatMode());
        assertEquals(1, alarms().size());
        // A weekly remind repeats its alarm every 7 * DAY, and its PendingIntent is built
        // immutable.
        assertEquals(7 * DAY, alarms().get(0).interval);
        assertTrue(shadowOf(alarms().get(0).operation).isImmutable());

        RemindEditActivity delete = Robolectric.buildActivity(RemindEditActivity.class,
                new Intent().putExtra(RemindEditActivity.REMIND_MODEL_TAG, local)).setup().get();
        // The header's right item deletes once the dialog is confirmed; the local row, the server
        // record and the alarm all go.
        delete.findViewById(R.id.tv_head_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dbd_btn_right).performClick();
        waitFor(delete::isFinishing);
        assertEquals("当前提醒删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(DbHelper.getReminds(user.getUserId()).isEmpty());
        assertEquals("[]", get("/remind"));
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void theDayViewListsOnlyTheLastPickedDay() throws Exception {
        UserModel user = login();
        // Two contacts and two reminds on consecutive days give each day rows of its own.
        WithTest.addWith("孙七", "88", "2030-05-19", 0);
        WithTest.addWith("周八", "99", "2030-05-20", 0);
        synced(user, remindForm("2030-5-19", "08:30", 0, 1, "前一天"), remindForm("2030-5-20", "08:30", 0, 1, "结婚纪念日"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SelectDateView day = home.findViewById(R.id.view_select_date);
        LinearLayout list = home.findViewById(R.id.ll_date_data);
        // Picking one day and at once the next starts two loads; only the second day's rows may
        // remain.
        day.setSelectDate(DateHelper.stringToDate("2030-05-19"));
        day.setSelectDate(DateHelper.stringToDate("2030-05-20"));
        waitFor(() -> findText(list, "周八") != null && findText(list, "结婚纪念日") != null);
        Thread.sleep(300); // the 19th's answers, had they been kept, are in by now
        idle();
        // One contact and one remind on the second day make 2 rows.
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void aSyncedReminderGoesOffAsANotificationThatOpensTheApp() throws Exception {
        UserModel user = login();
        // Three reminds from a past date: only the daily one with reminding on gets an alarm; the
        // one with remind mode 0 and the past one-off get none.
        synced(user, remindForm("2020-1-1", "00:00", 1, 1, "吃药"), remindForm("2020-1-1", "00:00", 1, 0, "不提醒的"),
                remindForm("2020-1-1", "00:00", 0, 1, "已过的"));
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        // Daily repeat carries an interval of one day.
        assertEquals(DAY, alarms.get(0).interval);

        // Firing the alarm delivers its PendingIntent; the notification prefixes the content with
        // a bracketed tag and its tap opens MainActivity.
        shadowOf(alarmManager()).fireAlarm(alarms.get(0));
        idle();
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("【提醒】吃药", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aMonthlyReminderSetsItsNextAlarmWhenItGoesOff() throws Exception {
        UserModel user = login();
        Calendar today = Calendar.getInstance();
        // Monthly repeat from a past year on today's day of month; at 00:00 today's time has
        // passed, so the next alarm is the same day next month at midnight, with no interval.
        synced(user, remindForm("2020-1-" + today.get(Calendar.DAY_OF_MONTH), "00:00", 3, 1, "交房租"));
        long next = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
        assertEquals(next, alarms().get(0).triggerAtTime);
        assertEquals(0, alarms().get(0).interval);

        // Firing posts one notification and sets the month's alarm again; it lands on the same
        // time, since today's midnight is still past, and the old one is cancelled, leaving one
        // live alarm.
        shadowOf(alarmManager()).fireAlarm(alarms().get(0));
        idle();
        assertEquals(1, shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(1, alarms().size());
        assertEquals(next, alarms().get(0).triggerAtTime);
    }

    @Test
    public void aReminderEditedToNoReminderLosesItsAlarm() throws Exception {
        UserModel user = login();
        synced(user, remindForm("2020-1-1", "08:00", 1, 1, "散步"));
        assertEquals(1, alarms().size());
        RemindEditActivity edit = Robolectric.buildActivity(RemindEditActivity.class,
                new Intent().putExtra(RemindEditActivity.REMIND_MODEL_TAG, DbHelper.getReminds(user.getUserId()).get(0))).setup().get();
        // Switching to no reminder and saving cancels the alarm, so alarms finds none live.
        chooseRadio(edit, R.id.rl_remindmode, "不提醒");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals(0, DbHelper.getReminds(user.getUserId()).get(0).getRemindMode());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void lunarDatesOfKnownDays() {
        // New-year days, a leap second month and a leap eleventh month check month boundaries and
        // leap handling; Lauar gives the same text from string parts.
        assertEquals("农历正月初一", new LunarCalendar(new GregorianCalendar(2024, 1, 10).getTime()).toString());
        assertEquals("农历腊月三十", new LunarCalendar(new GregorianCalendar(2024, 1, 9).getTime()).toString());
        assertEquals("农历闰二月初一", new LunarCalendar(new GregorianCalendar(2023, 2, 22).getTime()).toString());
        assertEquals("农历八月十五", new LunarCalendar(new GregorianCalendar(2025, 9, 6).getTime()).toString());
        assertEquals("农历闰冬月初一", new LunarCalendar(new GregorianCalendar(2033, 11, 22).getTime()).toString());
        assertEquals("农历正月初一", Lauar.getLunar("1900", "1", "31"));
        assertEquals("农历五月初五", Lauar.getLunar("2020", "6", "25"));
    }

    /** Each mode from a stored date in the past: next time at 00:00 and the repeat interval (none for
     *  a month or a year, whose alarm is set again when it goes off). */
    @Test
    public void alarmTimeAndIntervalForEachRepeatMode() {
        // tomorrow becomes midnight at the start of the next day, when a 00:00 remind next fires.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        long next = tomorrow.getTimeInMillis();
        // weekAgo lies three days back; a weekly remind from it next fires seven days after, which
        // is tomorrow plus 3 * DAY.
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -3);
        // Tomorrow's month and day in a past year, for mode 4.
        String sameDay2020 = "2020-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DAY_OF_MONTH);

        // Modes 0 to 4 in turn: one-off on tomorrow, daily, weekly, monthly on tomorrow's day and
        // mode 4 on tomorrow's month and day; only daily and weekly carry an interval.
        assertAlarm(remind("1", DateHelper.getYYYYMMDD(tomorrow.getTime()), 0), next, 0);
        assertAlarm(remind("2", "2020-01-01", 1), next, DAY);
        assertAlarm(remind("3", DateHelper.getYYYYMMDD(weekAgo.getTime()), 2), next + 3 * DAY, 7 * DAY);
        assertAlarm(remind("4", "2020-01-" + tomorrow.get(Calendar.DAY_OF_MONTH), 3), next, 0);
        assertAlarm(remind("5", sameDay2020, 4), next, 0);

        // A past one-off gets no alarm; initAlarm also skips the "不提醒" mode.
        Remind past = remind("6", "2020-01-01", 0), silent = remind("7", "2020-01-01", 1);
        silent.setRemindMode(0);
        // Counts the alarms the asserts above left set, so only new ones would change the number.
        int before = alarms().size();
        RemindAlarmManager.initAlarm(context(), List.of(past, silent));
        assertEquals(before, alarms().size());
    }

    @Test
    public void theReminderFormsCheckTheirFields() throws Exception {
        UserModel user = login();
        RemindAddActivity add = Robolectric.buildActivity(RemindAddActivity.class).setup().get();
        // An empty form stops at the content check first.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_content)).setText("还钱");
        // The header's right button saves too; with content given it next checks the type.
        add.findViewById(R.id.btn_head_right).performClick();
        assertEquals("请选择提醒类型", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Date and time are left to the server, which refuses the remind; the screen stays open.
        pickType(add);
        add.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "请选择提醒日期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertTrue(DbHelper.getReminds(user.getUserId()).isEmpty());
        assertEquals("[]", get("/remind"));

        // On the edit screen, content of only whitespace counts as empty.
        Remind remind = remind("r1", "2030-05-20", 0);
        remind.setContent("还钱");
        RemindEditActivity edit = Robolectric.buildActivity(RemindEditActivity.class,
                new Intent().putExtra(RemindEditActivity.REMIND_MODEL_TAG, remind)).setup().get();
        ((EditText) edit.findViewById(R.id.et_content)).setText(" ");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    private static void assertAlarm(Remind remind, long trigger, long interval) {
        // Sets the alarm, then picks it out by request code, the remind id's hashCode; with equal
        // codes the last in the list wins. The remind date is the assert message, telling the
        // modes apart on failure.
        RemindAlarmManager.addAlarm(context(), remind);
        ScheduledAlarm alarm = null;
        for (ScheduledAlarm a : alarms())
            if (shadowOf(a.operation).getRequestCode() == remind.getRemindId().hashCode()) alarm = a;
        assertEquals(remind.getRemindDate(), trigger, alarm.triggerAtTime);
        assertEquals(remind.getRemindDate(), interval, alarm.interval);
    }

    private static Remind remind(String id, String date, int repeatMode) {
        Remind r = new Remind();
        r.setRemindId(id);
        r.setRemindDate(date);
        r.setRemindTime("00:00");
        r.setRepeatMode(repeatMode);
        r.setRemindMode(1);
        r.setContent("提醒" + id);
        r.setTypeName("生日");
        return r;
    }

    /**
     * Builds the URL-encoded body the server's remind endpoint takes; IsRemind is always true, and
     * remindMode decides whether an alarm is set.
     */
    private static String remindForm(String date, String time, int repeatMode, int remindMode, String content) {
        return "TypeId=t1&TypeName=" + enc("生日") + "&Content=" + enc(content) + "&RemindDate=" + date
                + "&LunarCalendar=&IsRemind=true&RepeatMode=" + repeatMode + "&RemindMode=" + remindMode
                + "&RemindTime=" + enc(time) + "&IsExpire=false";
    }

    /** Saves the reminds on the server and syncs them into the local database. */
    private static void synced(UserModel user, String... forms) throws Exception {
        // syncRemind pulls every remind from the server; waitFor polls until the local count
        // equals the number posted.
        for (String form : forms) post("/remind", form);
        SyncData.syncRemind();
        waitFor(() -> DbHelper.getReminds(user.getUserId()).size() == forms.length);
    }

    /** Picks a remind type the way RemindTypeActivity hands it back. */
    private static void pickType(FragmentActivity activity) {
        activity.findViewById(R.id.rl_remind_type).performClick();
        // The type row must start RemindTypeActivity for a result; that result is answered at once
        // with a type under remind_type_tag.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RemindTypeActivity.class.getName(), pick.getComponent().getClassName());
        RemindType type = new RemindType();
        type.setTypeId("t1");
        type.setTypeName("生日");
        shadowOf(activity).receiveResult(pick, FragmentActivity.RESULT_OK, new Intent().putExtra("remind_type_tag", type));
    }

    private static void chooseRadio(FragmentActivity activity, int row, String item) {
        activity.findViewById(row).performClick();
        idle();
        // The repeat and remind-mode rows open a material dialog of choices; the one with the
        // given text is clicked, then the positive action, and the row's label must then show it.
        Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), item).performClick();
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
        idle();
        assertEquals(item, text(activity, row == R.id.rl_repeatmode ? R.id.tv_repeat_mode : R.id.tv_remind_mode));
    }

    private static AlertDialog fragmentDialog(FragmentActivity activity, String tag) {
        idle();
        // A fragment's dialog exists only after its transaction runs, hence idle first.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a view draws, in order. */
    private static List<String> drawn(View view) {
        List<String> texts = new ArrayList<>();
        // A 10 by 10 bitmap is enough, since only the drawText(String, float, float, Paint) calls
        // are recorded and no pixels are read; other drawText overloads are not captured.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN at the same point, a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search in child order, testing the root itself first; it returns the first
        // match or null.
        return (T) find(root, type::isInstance);
    }

    private static View findText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        // For a view that is not a ViewGroup the loop ends at once, so only the root itself is
        // tested.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    }

    /** Scheduled alarms whose PendingIntent is still live (a replaced one is cancelled). */
    private static List<ScheduledAlarm> alarms() {
        List<ScheduledAlarm> live = new ArrayList<>();
        // Cancelled PendingIntents stay in the shadow's list after an alarm is replaced or
        // removed, so they are filtered out here.
        for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms())
            if (!shadowOf(a.operation).isCanceled()) live.add(a);
        return live;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
