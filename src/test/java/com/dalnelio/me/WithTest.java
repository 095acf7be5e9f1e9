/*
 * Exercises the gifts-given screens against a local HTTP server: the yearly cards and their record
 * pages, the add and edit forms, the day list on the home screen, an older list with search and
 * project filter, a friend's gift list, and paging. Tests seed gifts through addWith and read them
 * back with withsOf over HTTP, then compare what each screen shows using texts, rows and visible,
 * which collect visible texts from view trees or adapter rows. Local date marks, which count
 * records per day, are read through dateMark.
 */
package com.dalnelio.me;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Contacts;
import com.dalnelio.database.domain.DateData;
import com.dalnelio.database.domain.FriendType;
import com.dalnelio.database.domain.Project;
import com.dalnelio.database.domain.Remind;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.me.activity.HomeActivity;
import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.activity.RemindEditActivity;
import com.dalnelio.me.activity.SearchResultActivity;
import com.dalnelio.me.activity.WithActivity;
import com.dalnelio.me.activity.WithCeremonyActivity;
import com.dalnelio.me.activity.WithCeremonyAddActivity;
import com.dalnelio.me.activity.WithCeremonyEditActivity;
import com.dalnelio.me.activity.WithCeremonyResultActivity;
import com.dalnelio.me.activity.WithCeremonySearchActivity;
import com.dalnelio.me.activity.WithRecordActivity;
import com.dalnelio.me.adapter.WithAdapter;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.fragment.WithCeremonyResultFragment;
import com.dalnelio.me.fragment.WithFragment;
import com.dalnelio.me.model.WithDataModel;
import com.dalnelio.me.model.WithModel;
import com.dalnelio.me.model.WithStatsModel;
import com.dalnelio.me.view.WithView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 随礼 (gifts given): the jobs of issue 6 through the app's screens against the stand-in server. */
public class WithTest extends AppTest {

    /** Stores a gift given on the server; project and friend type are the account's first ones. */
    static void addWith(String name, String money, String date, int project) throws Exception {
        // Takes the project at the given index from the server's base data, plus the first friend
        // type; in these tests index 0 comes out as 结婚 and index 1 as 满月.
        JSONObject base = JSON.parseObject(get("/common/basedata")).getJSONObject("data");
        JSONObject p = base.getJSONArray("projects").getJSONObject(project), t = base.getJSONArray("friendTypes").getJSONObject(0);
        // Form-encoded, with names URL-encoded. The date goes as given, so unpadded forms such as
        // 2024-3-5 reach the server as written; the remark is left empty.
        post("/withceremony", "FriendName=" + enc(name) + "&Money=" + money + "&WithDate=" + date
                + "&ProjectType=" + p.getString("projectId") + "&ProjectName=" + enc(p.getString("projectName"))
                + "&FriendType=" + t.getString("typeId") + "&TypeName=" + enc(t.getString("typeName")) + "&Remark=");
    }

    static List<WithDataModel> withsOf(String name) throws Exception {
        // The server filters by friendName; the reply parses as a list of WithDataModel.
        return JSON.parseArray(get("/withceremony?friendName=" + enc(name)), WithDataModel.class);
    }

    static List<String> texts(View v) {
        return AppStart.Start.texts(v);
    }

    /** The visible texts of every row a list's adapter holds, not only the rows laid out. */
    static List<String> rows(ListView list) {
        // Unwraps the adapter a ListView builds when headers or footers are added, so only data
        // rows are read and the pull header and footer are left out.
        ListAdapter a = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        List<String> out = new ArrayList<>();
        // getView with a null convertView builds every position, including rows not laid out on
        // screen.
        for (int i = 0; i < a.getCount(); i++) out.addAll(visible(a.getView(i, null, list)));
        return out;
    }

    static List<String> visible(View v) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree, so none of its children's texts are collected.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Empty text views are skipped, so blank labels never add "" entries to the compared
        // lists.
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(visible(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Checks that the last intent the screen started targets the expected class, then builds
        // that activity from the same intent so its extras arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Picks a date in the screen's date dialog (month 0-based, as DatePicker has it). */
    static void pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.ll_with_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based: (2024, 2, 5) gives 2024-03-05 and (2024, 6, 1) gives 2024-07-01.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date dialog's callback so the screen's date field is updated before the caller
        // saves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int dateMark(String date) {
        // Returns the record count of the user's local date mark for that day, or 0 when the day
        // has no mark.
        for (DateData d : DbHelper.getDateData(MyApplication.user.getUserId()))
            if (d.getDate().equals(date)) return d.getTotalRecord();
        return 0;
    }

    @Test
    public void withTabShowsACardPerYearAndOpensItsRecords() throws Exception {
        login();
        addWith("张三", "200", "2024-3-5", 0);
        addWith("李四", "100.5", "2024-05-01", 1);
        addWith("王五", "300", "2023-12-31", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_with).performClick();
        WithActivity with = (WithActivity) ReflectionHelpers.<LocalActivityManager>getField(main, "localActivityManager").getCurrentActivity();
        View list = with.findViewById(R.id.rv_with);
        waitFor(() -> texts(list).contains("2023年"));
        // 2024 has two gifts, 200 + 100.5 = 300.50, one per project; 2023 has one 300 gift. Newer
        // years come first.
        assertEquals(List.of("2024年", "共2笔", "总金额￥300.50", "满月：1", "结婚：1", "2023年", "共1笔", "总金额￥300.00", "结婚：1"), texts(list));

        ((RecyclerView) list).findViewHolderForAdapterPosition(0).itemView.performClick();
        WithRecordActivity record = open(with, WithRecordActivity.class);
        assertEquals("2024年随礼明细", ((TextView) record.findViewById(R.id.tv_head_title)).getText().toString());
        waitFor(() -> texts(record.findViewById(R.id.view_pager)).contains("李四"));
        List<String> page = texts(record.findViewById(R.id.view_pager));
        // 李四 (05-01) is listed before 张三 (03-05), newest first, and the 2023 gift is excluded.
        assertTrue(page.toString(), page.indexOf("李四") < page.indexOf("张三") && !page.contains("王五"));
        // The first child is the pull header, which has height zero until pulled.
        assertEquals(0, ((ListView) record.findViewById(R.id.lv_common)).getChildAt(0).getHeight()); // pull header hidden
        View tabs = record.findViewById(R.id.line_tab_indicator);
        // Each project tab shows its count and total, e.g. 结婚 with one gift of 200.00.
        assertTrue(texts(tabs).containsAll(List.of("全部", "结婚（1）\n共:200.00", "满月（1）\n共:100.50")));

        record.findViewById(R.id.tv_head_right).performClick();
        Intent toAdd = shadowOf(record).getNextStartedActivity();
        assertEquals(WithCeremonyAddActivity.class.getName(), toAdd.getComponent().getClassName());
        // While the add screen would be open, the server's data changes: a new 50 gift, 张三's money
        // raised to 999, 李四 removed.
        addWith("赵六", "50", "2024-08-08", 0);
        account().withs.stream().filter(w -> "张三".equals(w.getString("friendName"))).findFirst().get().put("money", 999);
        account().withs.removeIf(w -> "李四".equals(w.getString("friendName")));
        // Delivering RESULT_OK for the add request makes the record page reload. 结婚 then has 999 +
        // 50 = 1049.00 over two gifts.
        shadowOf(record).receiveResult(toAdd, Activity.RESULT_OK, null);
        waitFor(() -> texts(tabs).contains("结婚（2）\n共:1049.00"));
        // The rebuilt tabs, 全部 included, show the server's rows as they are now.
        waitFor(() -> texts(record.findViewById(R.id.view_pager)).containsAll(List.of("赵六", "￥999.00"))
                && !texts(record.findViewById(R.id.view_pager)).contains("李四"));
    }

    @Test
    public void addingChecksTheFormInOrderThenSavesAndMarksTheDate() throws Exception {
        login();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_add).performClick();
        WithCeremonyAddActivity add = open(home, WithCeremonyAddActivity.class);
        String today = DateHelper.getYYYYMMDD(new Date());
        assertEquals(today, ((TextView) add.findViewById(R.id.tv_with_date)).getText().toString());
        View save = add.findViewById(R.id.btn_save);
        EditText money = add.findViewById(R.id.et_money);
        TextView date = add.findViewById(R.id.tv_with_date);
        List<String> toasts = new ArrayList<>();
        // Each save attempt records the latest toast, so the list below shows which check failed
        // at each step.
        Runnable click = () -> {
            save.performClick();
            toasts.add(ShadowToast.getTextOfLatestToast());
        };
        click.run();
        ((EditText) add.findViewById(R.id.ccv_friend)).setText("张三丰");
        click.run();
        FriendType type = new FriendType();
        type.setTypeId("t1");
        type.setTypeName("朋友");
        add.findViewById(R.id.ll_friendtype).performClick();
        // Returns a friend type from the picker the way the form expects it, under the
        // friend_type_tag extra.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("friend_type_tag", type));
        click.run();
        Project project = new Project();
        project.setProjectId("p1");
        project.setProjectName("乔迁");
        add.findViewById(R.id.ll_project).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("project_tag", project));
        // A thousands separator is refused as an amount.
        money.setText("1,000");
        click.run();
        money.setText("666");
        // The date field is cleared to reach the last check; the form starts with today's date
        // filled in.
        date.setText("");
        click.run();
        // The form checks name, friend type, project, amount, then date, and stops at the first
        // failure.
        assertEquals(List.of("请输入亲友姓名", "请选择亲友类型", "请选择所属项目", "请正确输入金额", "请选择随礼日期"), toasts);
        assertTrue(withsOf("张三丰").isEmpty());

        pickDate(add, 2024, 2, 5);
        save.performClick();
        waitFor(() -> "随礼信息保存成功".equals(ShadowToast.getTextOfLatestToast()));
        WithDataModel stored = withsOf("张三丰").get(0);
        // The money goes back as a float (666f), and the picked 2024-03-05 is stored as that day.
        assertEquals(List.of("乔迁", "p1", "朋友", "t1", 666f, "2024-03-05"), List.of(stored.getProjectName(), stored.getProjectType(),
                stored.getTypeName(), stored.getFriendType(), stored.getMoney(), DateHelper.getYYYYMMDD(stored.getWithDate())));
        // After a save the form clears money and date.
        assertEquals("", money.getText().toString() + date.getText());
        // The contact is found by the initials of its pinyin (zsf), and its stored full pinyin is
        // zhangsanfeng.
        Contacts contact = DbHelper.getContacts(MyApplication.user.getUserId(), "zsf").get(0);
        assertEquals(List.of("张三丰", "zhangsanfeng", "t1"), List.of(contact.getFriendName(), contact.getFriendPinyin(), contact.getFriendType()));
        assertEquals(1, dateMark("2024-03-05"));
        // The save also sends the refresh broadcast for date marks.
        assertTrue(shadowOf(MyApplication.getInstance()).getBroadcastIntents().stream()
                .anyMatch(i -> "action_refresh_datedata_tag".equals(i.getAction())));
    }

    @Test
    public void editingShowsTheFriendsFiguresSavesMovesAndDeletes() throws Exception {
        login();
        addWith("赵六", "200", "2024-06-01", 0);
        addWith("赵六", "50", "2024-06-02", 0);
        addWith("孙七", "100", "2024-06-01", 0);
        addWith("周八", "100", "2024-06-01", 0);
        // Gives 2024-06-01 a local mark that the edit can lower; after the gift moves to July the
        // test expects June at 2 and July at 1.
        for (int i = 0; i < 3; i++) DbHelper.saveDateData(mark("2024-06-01"));
        WithDataModel model = withsOf("赵六").get(1);
        Bundle extras = new Bundle();
        extras.putSerializable("with", model);
        WithCeremonyEditActivity edit = Robolectric.buildActivity(WithCeremonyEditActivity.class,
                new Intent().putExtras(extras)).setup().get();
        View stats = edit.findViewById(R.id.nsv_bottom);
        waitFor(() -> ((TextView) stats.findViewById(R.id.tv_with_number)).length() > 0);
        stats.findViewById(R.id.ll_bottom_top).performClick();
        // 赵六 has two gifts given, 200 + 50 = 250.00, and none received, so the balance is -250.00.
        assertTrue(texts(stats).containsAll(List.of("随礼总次数: 2 次", "收礼总次数: 0 次", "随礼总金额: 250.00 元", "人情往来情况: -250.00 元")));

        ((EditText) edit.findViewById(R.id.et_money)).setText("abc");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("请正确输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_money)).setText("300");
        // Month 6 is July, so the gift moves to 2024-07-01.
        pickDate(edit, 2024, 6, 1);
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "随礼信息保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The edit screen finishes a short time after the success toast, so the clock is advanced
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(edit.isFinishing());
        WithDataModel saved = withsOf("赵六").get(0);
        // The saved gift keeps its id while its money and date change.
        assertEquals(List.of(model.getId(), 300f, "2024-07-01"), List.of(saved.getId(), saved.getMoney(), DateHelper.getYYYYMMDD(saved.getWithDate())));
        assertEquals(List.of(2, 1), List.of(dateMark("2024-06-01"), dateMark("2024-07-01")));

        // Reopens the editor on the saved model, which now carries the July date.
        extras.putSerializable("with", saved);
        WithCeremonyEditActivity again = Robolectric.buildActivity(WithCeremonyEditActivity.class,
                new Intent().putExtras(extras)).setup().get();
        again.findViewById(R.id.tv_head_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dbd_btn_right).performClick();
        waitFor(() -> "当前随礼信息删除成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(again.isFinishing());
        assertEquals(1, withsOf("赵六").size());
        // Deleting the July gift takes July's mark back to zero.
        assertEquals(0, dateMark("2024-07-01"));
    }

    /**
     * A one-record date mark for the logged-in user on the given day.
     */
    static DateData mark(String date) {
        DateData d = new DateData();
        d.setUserId(MyApplication.user.getUserId());
        d.setDate(date);
        d.setTotalRecord(1);
        return d;
    }

    @Test
    public void dayViewListsThatDaysGiftsAndRemindersAndOpensThem() throws Exception {
        login();
        String today = DateHelper.getYYYYMMDD(new Date());
        // Only today's gift should show; the 2020 gift is there to show other days are excluded.
        addWith("孙七", "88", today, 0);
        addWith("周八", "99", "2020-01-01", 0);
        Remind remind = new Remind();
        remind.setRemindId("r1");
        remind.setUserId(MyApplication.user.getUserId());
        remind.setContent("婚礼提醒");
        remind.setRemindDate(today);
        remind.setRemindTime("9:00");
        DbHelper.saveRemind(remind);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout items = home.findViewById(R.id.ll_date_data);
        // Two entries: today's gift and today's reminder.
        waitFor(() -> items.getChildCount() == 2);
        assertTrue(texts(items).containsAll(List.of("孙七", "￥88.00", "婚礼提醒")));
        for (int i = 0; i < 2; i++) items.getChildAt(i).performClick();
        // Each tap started one activity, read here in start order; containsAll leaves that order
        // open.
        List<String> opened = List.of(shadowOf(home).getNextStartedActivity().getComponent().getClassName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(opened.containsAll(List.of(WithCeremonyEditActivity.class.getName(), RemindEditActivity.class.getName())));
    }

    @Test
    public void oldWithScreenFiltersByNameAmountAndProject() throws Exception {
        login();
        addWith("张三", "200", "2024-3-5", 0);
        addWith("张三", "500", "2023-01-01", 1);
        addWith("李四", "1000", "2024-02-01", 1);
        JSONObject second = JSON.parseObject(get("/common/basedata")).getJSONObject("data").getJSONArray("projects").getJSONObject(1);
        Project local = new Project();
        local.setProjectId(second.getString("projectId"));
        local.setProjectName(second.getString("projectName"));
        local.setUserId(MyApplication.user.getUserId());
        // Saves 满月 as the only local project, so the project popup lists it plus the "all" entry.
        DbHelper.saveProject(local);
        WithCeremonyActivity old = Robolectric.buildActivity(WithCeremonyActivity.class).setup().get();
        ListView list = old.findViewById(R.id.lv_withex);
        // Calling onRefresh directly loads the list from the server.
        old.onRefresh();
        waitFor(() -> rows(list).contains("李四"));
        // 2024 sums 200 + 1000 = 1200.00 and 2023 has 500.00; a 2022 heading also shows.
        assertTrue(rows(list).containsAll(List.of("2024年", "合计：￥1200.00", "2023年", "合计：￥500.00", "2022年")));

        WithCeremonySearchActivity search = Robolectric.buildActivity(WithCeremonySearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_friend_name)).setText("张");
        ((EditText) search.findViewById(R.id.et_min_money)).setText("200");
        ((EditText) search.findViewById(R.id.et_max_money)).setText("499");
        search.findViewById(R.id.btn_search).performClick();
        // Feeds the search screen's result into the old screen as the result of request 1.
        old.onTabActivityResult(1, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitFor(() -> !rows(list).contains("李四"));
        // Only 张三's 200 gift is within 200 to 499, so 2024 totals 200.00, and 2023, whose gift is
        // 500, totals 0.00.
        assertEquals(List.of("2024年", "合计：￥200.00", "05", "03月", "张三", "￥200.00", "编辑", "删除", "2023年", "合计：￥0.00"), rows(list));

        old.findViewById(R.id.tv_head_title).performClick();
        ListView projects = shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        assertEquals(List.of("满月", "所有事由"), rows(projects));
        // Position 0 is 满月. Filtering by project brings back 李四's 1000, drops the 结婚 200 and shows
        // 张三's 满月 gift of 500.
        projects.performItemClick(null, 0, 0);
        waitFor(() -> rows(list).contains("李四"));
        assertEquals("满月 ", ((TextView) old.findViewById(R.id.tv_head_title)).getText().toString());
        assertTrue(!rows(list).contains("￥200.00") && rows(list).contains("￥500.00"));
    }

    @Test
    public void friendResultWithViewAndWithAdapterListAFriendsGiftsAndDelete() throws Exception {
        login();
        addWith("钱九", "120", "2024-01-02", 0);
        addWith("钱九", "80", "2023-01-02", 1);
        addWith("钱十", "10", "2023-01-02", 1);
        Activity result = Robolectric.buildActivity(WithCeremonyResultActivity.class,
                new Intent().putExtra("FriendName", "钱九")).setup().get();
        ((WithCeremonyResultActivity) result).onRefresh();
        ListView list = result.findViewById(R.id.lv_with);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(rows(list).containsAll(List.of("￥120.00", "事由：结婚", "日期：2023-01-02", "事由：满月")));

        // With the projectType parameter the reply parses as per-year WithModel groups; index 1 is
        // expected to be 2023, which the view check below confirms.
        WithModel year = JSON.parseArray(get("/withceremony?friendName=" + enc("钱九") + "&projectType"), WithModel.class).get(1);
        WithView view = new WithView(result);
        List<String> calls = new ArrayList<>();
        view.setListener(new WithView.OnWithCallbackListener() {
            public void onEdit(WithDataModel item) {
                calls.add("edit " + item.getFriendName());
            }

            public void onRefresh() {
                calls.add("refresh");
            }
        });
        view.setDataSource(year);
        ((ViewGroup) result.findViewById(android.R.id.content)).addView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(view).containsAll(List.of("2023年", "1", "钱九", "￥80.00", "01月")));
        ListView years = view.findViewById(R.id.slv_with);
        int y = years.getChildAt(0).getTop() + 1;
        long t = SystemClock.uptimeMillis();
        // A touch held one second, past the long-press timeout, then released on the first row, so
        // the list sees a long press rather than a tap.
        years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held past the long-press timeout
        years.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The left button dismisses the delete question without deleting.
        ShadowDialog.getLatestDialog().findViewById(R.id.dbd_btn_left).performClick();
        assertEquals(List.of(), calls); // the long press asked to delete, and opened no edit
        view.findViewById(R.id.tv_edit).performClick();
        view.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dbd_btn_right).performClick();
        // Edit reports the friend's name at once; the delete reports refresh only after the server
        // call, hence the wait.
        waitFor(() -> calls.size() == 2);
        assertEquals(List.of("edit 钱九", "refresh"), calls);
        assertEquals(1, withsOf("钱九").size());

        // Group and child rows are maps keyed as the adapter reads them; the child carries the
        // remaining gift's real id, so its delete reaches the server.
        List<Map<String, String>> group = List.of(Map.of("Year", "2024年", "TotalCount", "1", "TotalMoney", "120.00"));
        List<List<Map<String, String>>> children = List.of(List.of(Map.of("Id", withsOf("钱九").get(0).getId(),
                "Day", "02", "Month", "01月", "FriendName", "钱九", "Money", "￥120.00")));
        WithAdapter adapter = new WithAdapter(result, group, children);
        adapter.setListener(new WithAdapter.OnWithCallbackListener() {
            public void onRefresh() {
                calls.add("refresh");
            }

            public void onEdit(String id, int groupPosition, int childPosition) {
            }
        });
        assertEquals(List.of("2024年", "1", "合计：￥120.00"), visible(adapter.getGroupView(0, true, null, list)));
        View child = adapter.getChildView(0, 0, true, null, list);
        assertEquals(List.of("02", "01月", "钱九", "￥120.00", "编辑", "删除"), visible(child));
        child.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dbd_btn_right).performClick();
        waitFor(() -> calls.size() == 3);
        // The adapter's delete removed 钱九's last gift and left 钱十's untouched.
        assertEquals(List.of(), withsOf("钱九"));
        assertEquals(1, withsOf("钱十").size());
    }

    @Test
    public void aFriendsGiftsGoByTheWholeNameAndAnUnreadableReloadEmptiesTheList() throws Exception {
        login();
        // The name contains an ampersand and spaces, so it only matches when encoded whole; the
        // shorter "Tom" gift must not be listed.
        addWith("Tom & Amy", "66", "2024-01-02", 0);
        addWith("Tom", "10", "2024-01-03", 0);
        WithCeremonyResultActivity result = Robolectric.buildActivity(WithCeremonyResultActivity.class,
                new Intent().putExtra("FriendName", "Tom & Amy")).setup().get();
        result.onRefresh();
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search_result_friend_name_tag", "Tom & Amy")).setup().get();
        ListView list = result.findViewById(R.id.lv_with), tab = search.findViewById(R.id.lv_with);
        waitFor(() -> list.getAdapter().getCount() == 1 && tab.getAdapter().getCount() == 1);
        assertTrue(rows(list).contains("￥66.00") && rows(tab).contains("￥66.00"));

        // A record the app cannot read makes the reply unparseable: both lists empty.
        account().withs.add(new JSONObject().fluentPut("id", "x").fluentPut("friendName", "Tom & Amy").fluentPut("money", "六十六")
                .fluentPut("withDate", "2024-02-01").fluentPut("createTime", "2024-02-01 10:00:00"));
        result.onRefresh();
        search.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WithCeremonyResultFragment)
                .forEach(f -> ((WithCeremonyResultFragment) f).onRefresh());
        View empty = result.findViewById(R.id.view_empty), tabEmpty = ((View) tab.getParent()).findViewById(R.id.view_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE && tabEmpty.getVisibility() == View.VISIBLE);
        // Lets queued layout passes run so the child counts reflect the emptied lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(0, 0), List.of(list.getChildCount(), tab.getChildCount()));
    }

    @Test
    public void aYearsNextPageKeepsTheScrollPositionAndAnUnreadableRefreshEmptiesTheList() throws Exception {
        login();
        // Twenty-five gifts, one per day of January 2024, all under the first project.
        for (int i = 1; i <= 25; i++) addWith("友" + i, "100", String.format("2024-01-%02d", i), 0);
        WithStatsModel year = JSON.parseArray(get("/stats/with"), WithStatsModel.class).get(0);
        WithRecordActivity record = Robolectric.buildActivity(WithRecordActivity.class,
                new Intent().putExtra(WithRecordActivity.WITH_RECORD_STATS_TAG, year)).setup().get();
        ListView list = record.findViewById(R.id.lv_common);
        // Newest first, 友6 is expected on the first page and 友1 only after the footer loads the
        // next.
        waitFor(() -> rows(list).contains("友6"));
        list.setSelection(18);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int first = list.getFirstVisiblePosition();
        // The list was scrolled away from the top, so keeping the position below means something.
        assertTrue(String.valueOf(first), first > 0);
        list.findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> rows(list).contains("友1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Appending the next page leaves the first visible row where it was.
        assertEquals(first, list.getFirstVisiblePosition());

        // A refresh whose reply cannot be read leaves no stale rows on screen.
        account().withs.add(new JSONObject().fluentPut("id", "x").fluentPut("friendName", "友0").fluentPut("money", "一百")
                .fluentPut("projectName", year.getProjectStats().get(0).getTableName())
                .fluentPut("withDate", "2024-02-01").fluentPut("createTime", "2024-02-01 10:00:00"));
        record.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WithFragment)
                .forEach(f -> ((WithFragment) f).onRefresh());
        TextView footer = list.findViewById(R.id.xlistview_footer_hint);
        // The failed reload shows the footer's retry text.
        waitFor(() -> "加载失败,点击重试".contentEquals(footer.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the pull header and the footer remain; no stale gift rows stay on screen.
        assertEquals(2, list.getChildCount()); // the pull header and the footer
    }
}
