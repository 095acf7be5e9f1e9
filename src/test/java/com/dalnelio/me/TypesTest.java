/*
 * Drives the friend-type, project and remind-type screens through Robolectric against a local HTTP
 * server. Each change is checked three ways: the toast text, the row count of the on-screen
 * ListView, and the names the server and the local database hold afterwards. Most tests start from
 * syncedUser, which logs in and waits for base data to reach the local tables. The helpers at, row
 * and tap build fresh row views from the adapter to reach rows and their buttons, confirm answers
 * the delete dialog, and serverNames reads the server's list directly with the logged-in user's
 * token.
 */
package com.dalnelio.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.FriendType;
import com.dalnelio.database.domain.Project;
import com.dalnelio.database.domain.RemindType;
import com.dalnelio.me.activity.BookAddActivity;
import com.dalnelio.me.activity.FriendTypeActivity;
import com.dalnelio.me.activity.FriendTypeAddActivity;
import com.dalnelio.me.activity.FriendTypeEditActivity;
import com.dalnelio.me.activity.GiftsAddActivity;
import com.dalnelio.me.activity.PersonalCenterActivity;
import com.dalnelio.me.activity.ProjectActivity;
import com.dalnelio.me.activity.ProjectAddActivity;
import com.dalnelio.me.activity.ProjectEditActivity;
import com.dalnelio.me.activity.RemindAddActivity;
import com.dalnelio.me.activity.RemindTypeActivity;
import com.dalnelio.me.activity.RemindTypeAddActivity;
import com.dalnelio.me.activity.RemindTypeEditActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SyncData;
import com.dalnelio.me.view.InputDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friend types, 事由 projects and remind types: the list, add and edit screens and the pickers. */
public class TypesTest extends AppTest {

    /** A fresh account whose base data the app has synced into its local database, as after login. */
    private static String syncedUser() throws Exception {
        String userId = login().getUserId();
        SyncData.syncBaseData();
        // Polls until the local remind-type table holds the three rows a fresh account gets, so
        // each test starts from filled local tables even if the sync lands after syncBaseData
        // returns.
        waitFor(() -> DbHelper.getRemindType(userId).size() == 3);
        return userId;
    }

    @Test
    public void friendTypesFromPersonalCenterRefreshAddAndDelete() throws Exception {
        String userId = syncedUser();
        // Added on the server only after the sync, so the local table lacks it until the list
        // screen fetches; the wait below proves the screen pulled it and stored it locally.
        post("/friendtype", "TypeName=" + enc("邻居"));
        PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        pc.findViewById(R.id.rl_friend_type).performClick();
        FriendTypeActivity list = next(pc, FriendTypeActivity.class);
        ListView lv = list.findViewById(R.id.lv_friend_type);
        waitFor(() -> names(DbHelper.getFriendTypes(userId), FriendType::getTypeName).contains("邻居"));
        // Five rows: the four synced friend types (亲戚, 朋友, 同学, 同事) plus the posted 邻居.
        waitFor(() -> lv.getAdapter().getCount() == 5);

        list.findViewById(R.id.btn_head_right).performClick();
        FriendTypeAddActivity add = next(list, FriendTypeAddActivity.class);
        ((EditText) add.findViewById(R.id.et_friend_type)).setText(" 老乡 ");
        // The name was typed with spaces around it; the server check below finds plain 老乡, so the
        // form trims before sending.
        add.findViewById(R.id.btn_save).performClick();
        waitFor(add::isFinishing);
        assertEquals("亲友类型添加成功", ShadowToast.getTextOfLatestToast());
        back(list, add);
        // Five plus the new 老乡 makes six rows once the add screen's result reaches the list.
        assertEquals(6, lv.getAdapter().getCount());
        assertTrue(serverNames("/friendtype", "typeName").contains("老乡"));
        settled();

        // row() binds a fresh view through the adapter, so its delete button carries the adapter's
        // listener even when the row is not laid out.
        row(lv, R.id.tv_friend_type_name, "老乡").findViewById(R.id.tv_delete).performClick();
        confirm("确定删除【老乡】亲友类型?");
        waitFor(() -> "当前亲友类型删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, lv.getAdapter().getCount());
        assertFalse(serverNames("/friendtype", "typeName").contains("老乡"));
    }

    @Test
    public void friendTypeEditorRenamesAndDeletes() throws Exception {
        String userId = syncedUser();
        FriendTypeActivity list = Robolectric.buildActivity(FriendTypeActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_friend_type);
        tap(lv, R.id.tv_friend_type_name, "同学");
        FriendTypeEditActivity edit = next(list, FriendTypeEditActivity.class);
        EditText name = edit.findViewById(R.id.et_friend_type);
        assertEquals("同学", name.getText().toString());
        name.setText("老同学");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("亲友类型修改成功", ShadowToast.getTextOfLatestToast());
        // A rename keeps the entry's place in the server's list rather than moving it to the end.
        assertEquals(Arrays.asList("亲戚", "朋友", "老同学", "同事"), serverNames("/friendtype", "typeName"));
        assertFalse(names(DbHelper.getFriendTypes(userId), FriendType::getTypeName).contains("同学"));
        back(list, edit);
        // Still four rows: the rename replaced 同学 instead of adding an entry.
        assertEquals(4, lv.getAdapter().getCount());
        settled();

        row(lv, R.id.tv_friend_type_name, "老同学").findViewById(R.id.tv_edit).performClick();
        edit = next(list, FriendTypeEditActivity.class);
        // On the edit screen the header's right text acts as delete and asks the same question as
        // the list's delete button.
        edit.findViewById(R.id.tv_head_right).performClick();
        confirm("确定删除【老同学】亲友类型?");
        waitFor(edit::isFinishing);
        assertEquals("当前亲友类型删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(serverNames("/friendtype", "typeName").contains("老同学"));
        assertFalse(names(DbHelper.getFriendTypes(userId), FriendType::getTypeName).contains("老同学"));
    }

    @Test
    public void projectsFromPersonalCenterAddEditAndDelete() throws Exception {
        String userId = syncedUser();
        post("/project", "ProjectName=" + enc("百日"));
        PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        pc.findViewById(R.id.rl_project).performClick();
        ProjectActivity list = next(pc, ProjectActivity.class);
        ListView lv = list.findViewById(R.id.lv_project);
        // Six rows: the five synced projects plus the posted 百日.
        waitFor(() -> lv.getAdapter().getCount() == 6);

        list.findViewById(R.id.btn_head_right).performClick();
        ProjectAddActivity add = next(list, ProjectAddActivity.class);
        ((EditText) add.findViewById(R.id.et_project_name)).setText("开业");
        add.findViewById(R.id.btn_save).performClick();
        waitFor(add::isFinishing);
        assertEquals("事由添加成功", ShadowToast.getTextOfLatestToast());
        back(list, add);

        row(lv, R.id.tv_project_name, "开业").findViewById(R.id.tv_edit).performClick();
        ProjectEditActivity edit = next(list, ProjectEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_project_name)).setText("开业大吉");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("事由修改成功", ShadowToast.getTextOfLatestToast());
        back(list, edit);
        // The base five come first, then 百日, then the added and renamed entry, which kept its
        // place after the edit.
        assertEquals(Arrays.asList("结婚", "满月", "乔迁", "升学", "寿宴", "百日", "开业大吉"), serverNames("/project", "projectName"));
        assertEquals(7, lv.getAdapter().getCount());
        settled();

        row(lv, R.id.tv_project_name, "满月").findViewById(R.id.tv_delete).performClick();
        confirm("确定删除【满月】事由?");
        waitFor(() -> "当前事由删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(serverNames("/project", "projectName").contains("满月"));
        assertFalse(names(DbHelper.getProjects(userId), Project::getProjectName).contains("满月"));
        // The count is awaited rather than asserted because the list reloads after the delete
        // toast.
        waitFor(() -> lv.getAdapter().getCount() == 6);
    }

    @Test
    public void remindTypesFromPersonalCenterPullAddEditAndDelete() throws Exception {
        String userId = syncedUser();
        post("/remindtype", "TypeName=" + enc("还款"));
        PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        pc.findViewById(R.id.rl_remind_type).performClick();
        RemindTypeActivity list = next(pc, RemindTypeActivity.class);
        ListView lv = list.findViewById(R.id.lv_remind_type);
        // Only the three synced types show: 还款 exists on the server, but the list has not fetched
        // yet.
        assertEquals(3, lv.getAdapter().getCount());
        SwipeRefreshLayout srl = list.findViewById(R.id.srl_remind_type);
        // Calls the layout's private refresh listener by reflection, which runs a pull-to-refresh
        // without a touch gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
        waitFor(() -> lv.getAdapter().getCount() == 4);
        waitFor(() -> names(DbHelper.getRemindType(userId), RemindType::getTypeName).contains("还款"));

        list.findViewById(R.id.btn_head_right).performClick();
        RemindTypeAddActivity add = next(list, RemindTypeAddActivity.class);
        ((EditText) add.findViewById(R.id.et_remind_type)).setText("体检");
        add.findViewById(R.id.btn_save).performClick();
        waitFor(add::isFinishing);
        assertEquals("提醒类型添加成功", ShadowToast.getTextOfLatestToast());
        back(list, add);
        waitFor(() -> lv.getAdapter().getCount() == 5);

        row(lv, R.id.tv_remind_type_name, "体检").findViewById(R.id.tv_edit).performClick();
        RemindTypeEditActivity edit = next(list, RemindTypeEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_remind_type)).setText("年检");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("提醒类型修改成功", ShadowToast.getTextOfLatestToast());
        // After the rename, 年检 holds the place 体检 had, after the posted 还款.
        assertEquals(Arrays.asList("生日", "纪念日", "婚礼", "还款", "年检"), serverNames("/remindtype", "typeName"));
        back(list, edit);
        assertFalse(names(DbHelper.getRemindType(userId), RemindType::getTypeName).contains("体检"));
        // Five rows: the three synced types, 还款 and the renamed 年检.
        assertEquals(5, lv.getAdapter().getCount());

        row(lv, R.id.tv_remind_type_name, "年检").findViewById(R.id.tv_delete).performClick();
        confirm("确定删除【年检】提醒类型?");
        waitFor(() -> "当前提醒类型删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> lv.getAdapter().getCount() == 4);
        assertFalse(serverNames("/remindtype", "typeName").contains("年检"));
    }

    @Test
    public void aBrowsingRemindTypeListStillOpensTheEditorAfterAPickerOpened() throws Exception {
        syncedUser();
        RemindTypeActivity browse = Robolectric.buildActivity(RemindTypeActivity.class).setup().get();
        // This second screen, opened in picker mode with business_code_tag 1, is never used again.
        // It only has to exist for the test to see that the first screen still opens the editor
        // instead of finishing.
        Robolectric.buildActivity(RemindTypeActivity.class, new Intent().putExtra("business_code_tag", 1)).setup();
        tap(browse.findViewById(R.id.lv_remind_type), R.id.tv_remind_type_name, "生日");
        assertFalse(browse.isFinishing());
        RemindTypeEditActivity edit = next(browse, RemindTypeEditActivity.class);
        assertEquals("生日", ((EditText) edit.findViewById(R.id.et_remind_type)).getText().toString());
    }

    @Test
    public void aMalformedRemindTypeAnswerEmptiesTheShownList() throws Exception {
        syncedUser();
        RemindTypeActivity list = Robolectric.buildActivity(RemindTypeActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_remind_type);
        // Runs the main-thread work the screen posted while loading, so the count below reflects
        // the loaded list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, lv.getCount());
        // Reads the server's HttpServer field by reflection to add a handler for this one path;
        // the JDK server routes each request to the longest matching context, so remind-type
        // fetches get this handler.
        HttpServer http = ReflectionHelpers.getField(server(), "http");
        http.createContext("/hn/remindtype", ex -> {
            // A 200 reply whose body is not a JSON array, so the app cannot parse the list.
            byte[] body = "<html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        try {
            SwipeRefreshLayout srl = list.findViewById(R.id.srl_remind_type);
            // Marked refreshing first, so the wait below only passes once the app has ended the
            // refresh; otherwise it would pass at once.
            srl.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
            waitFor(() -> !srl.isRefreshing());
        } finally {
            // Removed in finally so the override does not stay in place when the wait fails.
            http.removeContext("/hn/remindtype");
        }
        // The unreadable reply cleared the rows instead of leaving the earlier three, and the
        // empty view shows.
        assertEquals(0, lv.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.view_empty).getVisibility());
    }

    @Test
    public void pickersReturnTheChosenItemToTheirForms() throws Exception {
        syncedUser();
        GiftsAddActivity gifts = Robolectric.buildActivity(GiftsAddActivity.class).setup().get();
        gifts.findViewById(R.id.ll_friendtype).performClick();
        pick(gifts, FriendTypeActivity.class, R.id.lv_friend_type, R.id.tv_friend_type_name, "同事");
        assertEquals("同事", ((TextView) gifts.findViewById(R.id.tv_friendtype)).getText().toString());

        BookAddActivity book = Robolectric.buildActivity(BookAddActivity.class).setup().get();
        book.findViewById(R.id.ll_project).performClick();
        pick(book, ProjectActivity.class, R.id.lv_project, R.id.tv_project_name, "乔迁");
        assertEquals("乔迁", ((TextView) book.findViewById(R.id.tv_project_name)).getText().toString());

        RemindAddActivity remind = Robolectric.buildActivity(RemindAddActivity.class).setup().get();
        remind.findViewById(R.id.rl_remind_type).performClick();
        pick(remind, RemindTypeActivity.class, R.id.lv_remind_type, R.id.tv_remind_type_name, "纪念日");
        assertEquals("纪念日", ((TextView) remind.findViewById(R.id.tv_remind_type)).getText().toString());
    }

    @Test
    public void emptyNamesAreRefusedBeforeAnyRequest() throws Exception {
        login();
        // Each row is the add screen, its name field and the toast it must show for a blank name.
        Object[][] forms = {
                {FriendTypeAddActivity.class, R.id.et_friend_type, "请输入亲友类型名称"},
                {ProjectAddActivity.class, R.id.et_project_name, "请输入事由"},
                {RemindTypeAddActivity.class, R.id.et_remind_type, "请输入提醒类型名称"}};
        for (Object[] f : forms) {
            @SuppressWarnings("unchecked")
            Activity form = Robolectric.buildActivity((Class<? extends Activity>) f[0]).setup().get();
            ((EditText) form.findViewById((int) f[1])).setText("   ");
            form.findViewById(R.id.btn_save).performClick();
            assertEquals(f[2], ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
        // The server still holds the base counts (four friend types, five projects, three remind
        // types), so no blank add reached it.
        assertEquals(4, serverNames("/friendtype", "typeName").size());
        assertEquals(5, serverNames("/project", "projectName").size());
        assertEquals(3, serverNames("/remindtype", "typeName").size());
    }

    @Test
    public void aDeleteOrEditTheServerRefusesShowsItsMessageAndKeepsTheRow() throws Exception {
        String userId = syncedUser();
        FriendTypeActivity list = Robolectric.buildActivity(FriendTypeActivity.class).setup().get();
        FriendType friend = DbHelper.getFriendTypes(userId).get(0);
        // Deleting on the server behind the app's back makes the app's own delete of the same row
        // fail with the server's message.
        post("/friendtype/delete/" + friend.getTypeId(), "");
        ListView lv = list.findViewById(R.id.lv_friend_type);
        row(lv, R.id.tv_friend_type_name, friend.getTypeName()).findViewById(R.id.tv_delete).performClick();
        confirm("确定删除【" + friend.getTypeName() + "】亲友类型?");
        waitFor(() -> "亲友类型不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete leaves all four rows on screen and in the local table.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals(4, DbHelper.getFriendTypes(userId).size());

        Project project = DbHelper.getProjects(userId).get(0);
        post("/project/delete/" + project.getProjectId(), "");
        // The edit screen takes the project from this extra, so it opens on a row the server no
        // longer has.
        Intent intent = new Intent().putExtra(ProjectEditActivity.PROJECT_MODEL_TAG, project);
        ProjectEditActivity edit = Robolectric.buildActivity(ProjectEditActivity.class, intent).setup().get();
        // Saving the unchanged name still goes to the server, which answers with its not-found
        // message.
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "事由不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Clears toasts so the next wait cannot match the identical message from the refused save.
        ShadowToast.reset();
        edit.findViewById(R.id.tv_head_right).performClick();
        confirm("确定删除【" + project.getProjectName() + "】事由?");
        waitFor(() -> "事由不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // After both refusals the local table still holds all five projects and the screen stays
        // open.
        assertEquals(5, DbHelper.getProjects(userId).size());
    }

    @Test
    public void theInputDialogShowsTheTitleAndContentItIsGiven() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor's title and empty content are replaced by setContent, and the shown
        // dialog reflects the replacement.
        Dialog dialog = new InputDialog(host, "添加亲友类型", "").setContent("修改亲友类型", "同学").getDialog();
        assertEquals("修改亲友类型", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("同学", ((EditText) dialog.findViewById(R.id.et_content)).getText().toString());
    }

    /** Opens the picker the form asked for, taps the row showing name and hands the result back. */
    private static void pick(Activity form, Class<? extends Activity> picker, int listId, int nameId, String name) {
        Activity p = next(form, picker);
        ListView lv = p.findViewById(listId);
        tap(lv, nameId, name);
        // In picker mode a row tap finishes the list instead of opening an editor.
        assertTrue(p.isFinishing());
        // Hands the picker's result back to the form, whose field the caller then reads.
        back(form, p);
    }

    /** The position of the list row whose text view nameId shows name. */
    private static int at(ListView lv, int nameId, String name) {
        // Runs pending main-thread work so rows loaded by the screen are in the adapter before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (name.equals(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(nameId)).getText().toString())) return i;
        // Fails the test when no row shows the name.
        throw new AssertionError("no row " + name);
    }

    /** That row as the list's adapter binds it (its buttons carry the row's listeners). */
    private static View row(ListView lv, int nameId, String name) {
        // The view comes from the adapter rather than from the list's laid-out children, so
        // off-screen rows work and the listeners getView sets are attached.
        return lv.getAdapter().getView(at(lv, nameId, name), null, lv);
    }

    /** Taps that row. */
    private static void tap(ListView lv, int nameId, String name) {
        int i = at(lv, nameId, name);
        // Position and id are both the row index; the row view is freshly built, as in row().
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** Checks the confirmation's question and presses its OK button. */
    private static void confirm(String question) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) d.findViewById(R.id.dbd_tv_message)).getText().toString());
        // The right button is the one that confirms and starts the delete.
        d.findViewById(R.id.dbd_btn_right).performClick();
    }

    /**
     * Maps each row to its name, keeping list order.
     */
    private static <T> List<String> names(List<T> rows, Function<T, String> name) {
        List<String> out = new ArrayList<>();
        for (T r : rows) out.add(name.apply(r));
        return out;
    }

    /** The names the stand-in server lists for this user under path. */
    private static List<String> serverNames(String path, String key) throws Exception {
        // Reads directly from the server, not through the app, with the logged-in user's token in
        // the Hn-Token header.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/hn" + path).openConnection();
        c.setRequestProperty("Hn-Token", MyApplication.user.getToken());
        // The body is a JSON array of objects; the caller picks the name field by key.
        List<JSONObject> rows = JSON.parseArray(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JSONObject.class);
        return names(rows, o -> o.getString(key));
    }
}
