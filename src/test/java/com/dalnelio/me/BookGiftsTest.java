/*
 * Tests the book and gift screens against StandInServer, and the server's own figures for them.
 * setUp logs in a fresh account, so each test starts with no books. Tests seed data with form
 * POSTs (addBook, addGift, typeId), drive an activity built by Robolectric, wait for its HTTP
 * callbacks with waitFor or settled, then check the views, the server's JSON read back through
 * array or get, and the local records in DbHelper. The helpers next and confirm read the latest
 * started intent and the latest dialog, so each must follow directly the click that produced it.
 */
package com.dalnelio.me;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.database.domain.Contacts;
import com.dalnelio.database.domain.FriendType;
import com.dalnelio.database.domain.Project;
import com.dalnelio.me.activity.AccountBookActivity;
import com.dalnelio.me.activity.BookActivity;
import com.dalnelio.me.activity.BookAddActivity;
import com.dalnelio.me.activity.BookEditActivity;
import com.dalnelio.me.activity.GiftsActivity;
import com.dalnelio.me.activity.GiftsAddActivity;
import com.dalnelio.me.activity.GiftsBookActivity;
import com.dalnelio.me.activity.GiftsEditActivity;
import com.dalnelio.me.activity.GiftsRecordActivity;
import com.dalnelio.me.activity.GiftsResultActivity;
import com.dalnelio.me.activity.GiftsSearchActivity;
import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.activity.PersonalCenterActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.fragment.GiftsFragment;
import com.dalnelio.me.model.BookModel;
import com.dalnelio.me.model.BookStatsModel;
import com.dalnelio.me.model.GiftsModel;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.StatsModel;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.utill.AppsDataSetting;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 礼簿 and 收礼 (issue 5): each screen against the stand-in server, then the figures they rest on. */
public class BookGiftsTest extends AppTest {
    /**
     * Set anew for each test; its userId selects this account's rows in DbHelper queries.
     */
    private UserModel user;

    @Before
    public void setUp() throws Exception {
        // Each login uses a new mobile number and so a new account, which keeps books and gifts
        // from other tests off the server lists read here.
        user = login();
    }

    @Test
    public void accountBookTabShowsEachBookWithItsFiguresAndOpensItsScreens() throws Exception {
        // The wedding book gets 200 + 100.5 + 300 = 600.50 over three gifts, two of type 朋友 and
        // one of type 同事, which are the figures its card shows below.
        String wedding = addBook("婚礼", "2024-3-5");
        addBook("满月", "2023-10-1");
        addGift(wedding, "张三", "朋友", "200");
        addGift(wedding, "李四", "同事", "100.5");
        addGift(wedding, "王五", "朋友", "300");

        AccountBookActivity tab = Robolectric.buildActivity(AccountBookActivity.class).setup().get();
        RecyclerView rv = tab.findViewById(R.id.rv_book);
        // Three items: the two books plus a trailing add-book row, which is why child 2 holds
        // ll_add_book.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt would
        // find nothing to read.
        layout(rv);
        assertEquals("[婚礼, 2024-03-05（农历正月廿五）, 共3笔, 总金额￥600.50, 朋友：2, 同事：1]", texts(rv.getChildAt(0).findViewById(R.id.ll_book)).toString());
        assertTrue(texts(rv.getChildAt(1)).containsAll(List.of("满月", "共0笔", "总金额￥0.00")));
        assertEquals(View.VISIBLE, rv.getChildAt(2).findViewById(R.id.ll_add_book).getVisibility());

        rv.getChildAt(0).findViewById(R.id.ll_book).performClick();
        // A click opens the record screen with the book's stats as a BookStatsModel extra; this
        // class's one-argument next returns the intent without building the activity.
        BookStatsModel stats = (BookStatsModel) next(tab).getSerializableExtra(GiftsRecordActivity.GIFTS_RECORD_BOOK_TAG);
        assertEquals(wedding, stats.getBook().getBookId());
        // A long click instead opens the edit screen, carrying the AccountBook itself.
        rv.getChildAt(0).findViewById(R.id.ll_book).performLongClick();
        assertEquals("婚礼", ((AccountBook) next(tab).getSerializableExtra(BookEditActivity.BOOK_EDIT_CODE)).getBookName());
        rv.getChildAt(2).findViewById(R.id.ll_add_book).performClick();
        assertEquals(BookAddActivity.class.getName(), next(tab).getComponent().getClassName());
    }

    @Test
    public void addingABookChecksNameDateAndProjectThenSavesItOnTheServerAndLocally() throws Exception {
        BookAddActivity add = Robolectric.buildActivity(BookAddActivity.class).setup().get();
        // Each save is refused with a toast naming the first missing field, in the order name,
        // date, project.
        add.findViewById(R.id.btn_head_right).performClick();
        assertEquals("请输入礼簿名称", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.et_book_name)).setText("乔迁宴");
        add.findViewById(R.id.btn_head_right).performClick();
        assertEquals("请选择礼簿日期", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.ll_book_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the book's date becomes
        // 2024-03-05.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 2024, 2, 5);
        add.findViewById(R.id.btn_head_right).performClick();
        assertEquals("请选择事由", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.ll_project).performClick();
        Project project = new Project();
        project.setProjectId("p1");
        project.setProjectName("乔迁");
        // Hands the project picker's result back under "project_tag", as the picker opened by the
        // ll_project click would.
        shadowOf(add).receiveResult(next(add), Activity.RESULT_OK, new Intent().putExtra("project_tag", project));
        add.findViewById(R.id.btn_head_right).performClick();
        // The screen finishes only after the server has answered the save.
        waitFor(add::isFinishing);
        assertEquals("礼簿信息保存成功", ShadowToast.getTextOfLatestToast());

        JSONObject saved = array("/book").getJSONObject(0);
        assertEquals("[乔迁宴, 2024-03-05, p1, 乔迁]", List.of(saved.getString("bookName"), saved.getString("bookDate"),
                saved.getString("projectType"), saved.getString("projectName")).toString());
        AccountBook local = DbHelper.getBooks(user.getUserId()).get(0);
        assertEquals(saved.getString("bookId"), local.getBookId());
        // java.sql.Date.toString gives yyyy-mm-dd, the same form as LocalDate.toString, so the
        // stored time compares as a day.
        assertEquals(LocalDate.of(2024, 3, 5).toString(), new java.sql.Date(local.getBookDate().getTime()).toString());
        // The finished screen returns the saved book, with the id the server gave it, as its
        // result.
        assertEquals(local.getBookId(), ((AccountBook) shadowOf(add).getResultIntent().getSerializableExtra(BookActivity.BOOK_TAG)).getBookId());
    }

    @Test
    public void editingABookSavesItAndDeletingItRemovesItAndItsGifts() throws Exception {
        String id = addBook("婚礼", "2024-3-5");
        addGift(id, "张三", "朋友", "200");
        AccountBook book = new AccountBook(id, "婚礼", java.sql.Date.valueOf("2024-03-05"));
        book.setUserId(user.getUserId());
        // The edit screen works on this AccountBook, so it is also saved locally under this user,
        // letting the local rename be checked after the save.
        DbHelper.saveBook(book);

        BookEditActivity edit = Robolectric.buildActivity(BookEditActivity.class,
                new Intent().putExtra(BookEditActivity.BOOK_EDIT_CODE, book)).setup().get();
        assertEquals("2024-03-05", ((TextView) edit.findViewById(R.id.tv_book_date)).getText().toString());
        ((TextView) edit.findViewById(R.id.et_book_name)).setText("");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入礼簿名称", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.et_book_name)).setText("大婚");
        ((TextView) edit.findViewById(R.id.et_remark)).setText("酒店");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("礼簿信息保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("大婚 酒店", array("/book").getJSONObject(0).getString("bookName") + " " + array("/book").getJSONObject(0).getString("remark"));
        assertEquals("大婚", DbHelper.getBooks(user.getUserId()).get(0).getBookName());

        edit = Robolectric.buildActivity(BookEditActivity.class, new Intent().putExtra(BookEditActivity.BOOK_EDIT_CODE, book)).setup().get();
        edit.findViewById(R.id.tv_head_right).performClick();
        confirm("确定删除【大婚】礼簿?");
        waitFor(edit::isFinishing);
        assertEquals("当前礼簿删除成功", ShadowToast.getTextOfLatestToast());
        // Zero only if all three are gone: the book on the server, its one gift there, and the
        // local copy.
        assertEquals(0, array("/book").size() + array("/gifts?friendName=" + enc("张三")).size() + DbHelper.getBooks(user.getUserId()).size());
    }

    @Test
    public void bookManagementShowsLocalBooksRefreshesThemFromTheServerPicksAndDeletes() throws Exception {
        addBook("满月", "2023-10-1");
        String wedding = addBook("婚礼", "2024-3-5");
        // Before the server answers, the screen shows the (empty) local books.
        ActivityController<BookActivity> opening = Robolectric.buildActivity(BookActivity.class).create();
        BookActivity books = opening.get();
        assertEquals(View.VISIBLE, books.findViewById(R.id.view_empty).getVisibility());
        assertEquals("暂无礼簿，请先添加礼簿", ((TextView) books.findViewById(R.id.tv_tips)).getText().toString());
        // Finishing the lifecycle lets the screen ask the server; its books are saved locally
        // before the list shows them.
        opening.start().postCreate(null).resume().visible();
        waitFor(() -> DbHelper.getBooks(user.getUserId()).size() == 2);
        // The screen shows the books the server sent once they are saved.
        ListView first = books.findViewById(R.id.lv_book);
        waitFor(() -> first.getCount() == 2);
        assertEquals(View.GONE, books.findViewById(R.id.view_empty).getVisibility());
        // The server lists the newer book first.
        assertEquals("婚礼", BookModel.parse(array("/book").getJSONObject(0).toJSONString()).getBookName());

        // With business_code_tag 1 a row click returns the book as the screen's result, as checked
        // below.
        books = Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("business_code_tag", 1)).setup().get();
        ListView lv = books.findViewById(R.id.lv_book);
        // Waits until every request is answered and no screen thread is left, so the adapter holds
        // the server's books.
        settled();
        // getView with a null convertView builds row 0 on its own; its first texts are the year,
        // the month and day, and the name.
        assertEquals("[2024, 03.05, 婚礼]", texts(lv.getAdapter().getView(0, null, lv)).subList(0, 3).toString());
        // A long press asks to delete the book, and neither picks it nor closes the screen.
        layout(lv);
        // The list is laid out first, so the row has the bounds longPress aims at.
        longPress(lv, lv.getChildAt(0));
        assertEquals("确定删除【婚礼】礼簿?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dbd_tv_message)).getText().toString());
        // The long press has only opened the delete dialog: the screen is still open and has no
        // result.
        assertTrue(!books.isFinishing() && shadowOf(books).getResultIntent() == null);
        // A plain item click on the same row picks the book.
        lv.performItemClick(null, 0, 0);
        assertEquals(wedding, ((AccountBook) shadowOf(books).getResultIntent().getSerializableExtra(BookActivity.BOOK_TAG)).getBookId());

        books = Robolectric.buildActivity(BookActivity.class).setup().get();
        lv = books.findViewById(R.id.lv_book);
        settled();
        // Without business_code_tag the row's delete button asks for confirmation, and confirming
        // removes the book from the server, the local store and the adapter.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_delete).performClick();
        confirm("确定删除【婚礼】礼簿?");
        waitFor(() -> "当前礼簿删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, lv.getAdapter().getCount());
        // 满月 remains, once on the server and once locally.
        assertEquals("满月 1 1", array("/book").getJSONObject(0).getString("bookName") + " " + array("/book").size() + " "
                + DbHelper.getBooks(user.getUserId()).size());
    }

    @Test
    public void aBooksGiftsShowATabPerFriendTypeAndReloadAfterAnAdd() throws Exception {
        String id = addBook("婚礼", "2024-3-5");
        // Twenty 朋友 gifts of 100 (2000.00) and one 同事 gift of 50; with pages of 20 the 全部 tab at
        // first shows 20 of the 21 rows.
        for (int i = 1; i <= 20; i++) addGift(id, "朋友" + i, "朋友", "100");
        addGift(id, "李四", "同事", "50");
        BookStatsModel stats = JSON.parseArray(array("/stats/book").toJSONString(), BookStatsModel.class).get(0);

        GiftsRecordActivity record = Robolectric.buildActivity(GiftsRecordActivity.class,
                new Intent().putExtra(GiftsRecordActivity.GIFTS_RECORD_BOOK_TAG, stats)).setup().get();
        assertEquals("【婚礼】收礼明细", ((TextView) record.findViewById(R.id.tv_head_title)).getText().toString());
        ViewPager pager = record.findViewById(R.id.view_pager);
        // Tab titles are 全部, then one per friend type with its count and total, joined by an HTML
        // line break.
        assertEquals("[全部, 朋友（20）<br/>共:2000.00, 同事（1）<br/>共:50.00]", titles(pager).toString());
        GiftsFragment all = (GiftsFragment) record.getSupportFragmentManager().getFragments().get(0);
        // The fragment's own list, read by reflection, so each waitFor sees its rows as they load.
        List<GiftsModel> rows = ReflectionHelpers.getField(all, "listGifts");
        waitFor(() -> rows.size() == 20);
        assertEquals("1 朋友1 朋友 100.0", rows.get(0).getNumber() + " " + rows.get(0).getFriendName() + " " + rows.get(0).getTypeName() + " " + rows.get(0).getMoney());

        // Tapping the footer loads page 2, adding the 21st row.
        all.getView().findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> rows.size() == 21);

        record.findViewById(R.id.tv_head_right).performClick();
        Intent add = next(record);
        assertEquals(id, ((AccountBook) add.getSerializableExtra(GiftsAddActivity.GIFTS_ADD_BOOK_TAG)).getBookId());
        // While the screen is open the server changes: a gift of a new type 亲戚, 朋友1 raised to 999,
        // 朋友2 deleted.
        addGift(id, "王五", "亲戚", "300");
        String first = array("/gifts?friendName=" + enc("朋友1")).getJSONObject(0).getString("giftsId");
        post("/gifts/update", "GiftsId=" + first + "&BookId=" + id + "&FriendName=" + enc("朋友1") + "&FriendType=" + typeId("朋友")
                + "&Money=999&JoinNumber=1&GiftsTime=2024-03-05&Remark=");
        post("/gifts/delete/" + array("/gifts?friendName=" + enc("朋友2")).getJSONObject(0).getString("giftsId"), "");
        // An OK result from the add screen makes the record screen reload, giving a fourth tab for
        // 亲戚.
        shadowOf(record).receiveResult(add, Activity.RESULT_OK, new Intent());
        waitFor(() -> pager.getAdapter().getCount() == 4);
        assertEquals("亲戚（1）<br/>共:300.00", titles(pager).get(3));
        // Every tab, 全部 included, shows the server's rows as they are now.
        waitFor(() -> rows.size() == 20 && rows.get(0).getMoney() == 999 && rows.stream().noneMatch(g -> g.getFriendName().equals("朋友2")));
        GiftsFragment friends = (GiftsFragment) record.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "朋友".equals(f.getArguments().getString(GiftsFragment.ARG_FRIEND_TYPE))).findFirst().get();
        List<GiftsModel> friendRows = ReflectionHelpers.getField(friends, "listGifts");
        // The 朋友 tab has 20 − 1 = 19 rows, 朋友1 among them at its new amount.
        waitFor(() -> friendRows.size() == 19 && friendRows.get(0).getMoney() == 999);
    }

    @Test
    public void addingAGiftChecksTheFormInOrderThenSavesItAndTheFriendAsAContact() throws Exception {
        String id = addBook("婚礼", "2024-3-5");
        GiftsAddActivity add = Robolectric.buildActivity(GiftsAddActivity.class).setup().get();
        View save = add.findViewById(R.id.btn_save);
        // Saves are refused in the order name, friend type, book, money, each with its own toast.
        save.performClick();
        assertEquals("请输入亲友姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.ccv_friend)).setText("张三");
        save.performClick();
        assertEquals("请选择亲友类型", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.ll_friendtype).performClick();
        FriendType type = new FriendType();
        type.setTypeId(typeId("朋友"));
        type.setTypeName("朋友");
        shadowOf(add).receiveResult(next(add), Activity.RESULT_OK, new Intent().putExtra("friend_type_tag", type));
        save.performClick();
        assertEquals("请选择礼簿", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.ll_book).performClick();
        shadowOf(add).receiveResult(next(add), Activity.RESULT_OK, new Intent().putExtra("book_tag", new AccountBook(id, "婚礼")));
        ((TextView) add.findViewById(R.id.et_money)).setText("2百");
        save.performClick();
        assertEquals("请正确输入金额", ShadowToast.getTextOfLatestToast());

        ((TextView) add.findViewById(R.id.et_money)).setText("200");
        save.performClick();
        waitFor(() -> "收礼信息保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a save the form keeps the type and book for the next gift but clears the name and
        // the money; texts includes those empty strings.
        assertEquals("[, 朋友, 婚礼, ]", texts(add.findViewById(R.id.ccv_friend), add.findViewById(R.id.tv_friendtype),
                add.findViewById(R.id.tv_book), add.findViewById(R.id.et_money)).toString());
        Contacts contact = DbHelper.getContacts(user.getUserId()).get(0);
        // The friend is also stored as a local contact, with its pinyin and the initials of it.
        assertEquals("张三 zhangsan zs 朋友", contact.getFriendName() + " " + contact.getFriendPinyin() + " " + contact.getAbbreviation() + " " + contact.getTypeName());
        JSONObject gift = array("/gifts?friendName=" + enc("张三")).getJSONObject(0);
        // With no date or join count given, the gift gets today's date and a count of 1.
        assertEquals("婚礼 朋友 200 1 " + LocalDate.now(), gift.getString("bookName") + " " + gift.getString("typeName") + " "
                + gift.getString("money") + " " + gift.getString("joinNumber") + " " + gift.getString("giftsTime"));
    }

    @Test
    public void editingAGiftSavesItAndItsContactAndDeletingItRemovesIt() throws Exception {
        String id = addBook("婚礼", "2024-3-5");
        addGift(id, "张三", "朋友", "200");
        GiftsModel gift = JSON.parseArray(array("/gifts?friendName=" + enc("张三")).toJSONString(), GiftsModel.class).get(0);

        GiftsEditActivity edit = Robolectric.buildActivity(GiftsEditActivity.class, new Intent().putExtra("gifts", gift)).setup().get();
        assertEquals("[张三, 朋友, 婚礼, 200, 2024-03-05]", texts(edit.findViewById(R.id.ccv_friend), edit.findViewById(R.id.tv_friendtype),
                edit.findViewById(R.id.tv_book), edit.findViewById(R.id.et_money), edit.findViewById(R.id.tv_gifts_time)).toString());
        ((TextView) edit.findViewById(R.id.et_money)).setText("");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("请正确输入金额", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.ccv_friend)).setText("李四");
        ((TextView) edit.findViewById(R.id.et_money)).setText("500");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "收礼信息保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper 300 ms so work posted after the save has run before the screen
        // is checked as finished with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("500", array("/gifts?friendName=" + enc("李四")).getJSONObject(0).getString("money"));
        // Renaming the friend updates the local contact's pinyin and initials too.
        assertEquals("lisi ls", DbHelper.getContacts(user.getUserId()).get(0).getFriendPinyin() + " " + DbHelper.getContacts(user.getUserId()).get(0).getAbbreviation());

        // A new edit screen for the original gift, whose giftsId still names the edited record, is
        // used to delete it.
        edit = Robolectric.buildActivity(GiftsEditActivity.class, new Intent().putExtra("gifts", gift)).setup().get();
        edit.findViewById(R.id.tv_head_right).performClick();
        confirm("确定删除当前收礼信息?");
        waitFor(() -> "当前收礼信息删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, array("/gifts?friendName=" + enc("李四")).size());
    }

    @Test
    public void theOlderGiftsScreensListGiftsByBookWithTotalsSwitchBooksAndSearch() throws Exception {
        String older = addBook("满月", "2023-10-1"), wedding = addBook("婚礼", "2024-3-5");
        addGift(wedding, "张三", "朋友", "200");
        addGift(wedding, "李四", "同事", "100");
        // Gifts to the same friend in both books let the search below find two rows.
        addGift(older, "张三", "朋友", "50");
        // The older screens read books from the local database, so both books are also saved there
        // under their server ids.
        for (String[] b : new String[][]{{older, "满月", "2023-10-01"}, {wedding, "婚礼", "2024-03-05"}}) {
            AccountBook book = new AccountBook(b[0], b[1], java.sql.Date.valueOf(b[2]));
            book.setUserId(user.getUserId());
            DbHelper.saveBook(book);
        }

        GiftsActivity gifts = Robolectric.buildActivity(GiftsActivity.class).setup().get();
        waitFor(() -> gifts.findViewById(R.id.rl_total).getVisibility() == View.VISIBLE);
        // The title shows the newer book, 婚礼, followed by a space, and the total is 200 + 100 =
        // 300.00.
        assertEquals("婚礼 ", ((TextView) gifts.findViewById(R.id.tv_head_title)).getText().toString());
        assertEquals("合计：￥300.00", ((TextView) gifts.findViewById(R.id.tv_money)).getText().toString());

        GiftsBookActivity book = Robolectric.buildActivity(GiftsBookActivity.class).setup().get();
        book.findViewById(R.id.tv_head_title).performClick();
        // Tapping the title opens a popup list of books; item 1 is the older 满月.
        ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        popup.performItemClick(null, 1, 1);
        ListView lv = book.findViewById(R.id.lv_gifts);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // 满月 holds only the 50 gift, shown with its date in brackets.
        assertEquals("满月(2023-10-01) 合计：￥50.00", ((TextView) book.findViewById(R.id.tv_book)).getText() + " "
                + ((TextView) book.findViewById(R.id.tv_money)).getText());

        GiftsSearchActivity search = Robolectric.buildActivity(GiftsSearchActivity.class).setup().get();
        search.findViewById(R.id.ll_book).performClick();
        shadowOf(search).receiveResult(next(search), Activity.RESULT_OK, new Intent().putExtra("book_tag", new AccountBook(wedding, "婚礼")));
        ((TextView) search.findViewById(R.id.et_friend_name)).setText("张三");
        search.findViewById(R.id.btn_search).performClick();
        Intent found = shadowOf(search).getResultIntent();
        // The search screen returns the friend name and the picked book's id and name as extras.
        assertEquals("张三 " + wedding + " 婚礼", found.getStringExtra("FriendName") + " " + found.getStringExtra("BookId") + " " + found.getStringExtra("BookName"));

        GiftsResultActivity result = Robolectric.buildActivity(GiftsResultActivity.class, new Intent().putExtra("FriendName", "张三")).setup().get();
        // The result screen is refreshed by hand so it loads from the server.
        result.onRefresh();
        ListView results = result.findViewById(R.id.lv_gifts);
        // The friend has one gift in each book; row 1 is the one in 满月.
        waitFor(() -> results.getAdapter().getCount() == 2);
        assertTrue(texts(results.getAdapter().getView(1, null, results)).containsAll(List.of("￥50.00", "礼簿：满月", "关系：朋友")));

        // Once the account is closed the server's answer is no result, and the book's list empties.
        post("/user/logout", "");
        book.onRefresh();
        // After logout the server's answer carries no result, and the list empties.
        waitFor(() -> lv.getCount() == 0);
    }

    @Test
    public void theOlderGiftsScreenKeepsItsPlaceWhenAPageIsAddedAndSearchesByTheBookPicked() throws Exception {
        String older = addBook("满月", "2023-10-1"), wedding = addBook("婚礼", "2024-3-5");
        // 51 gifts in one book, more than this screen's page of 50, so a second page exists.
        for (int i = 1; i <= 51; i++) addGift(wedding, "亲友" + i, "朋友", "10");
        addGift(older, "张三", "朋友", "50");
        AppsDataSetting.getInstance().write("is_request_permission", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalActivityManager tabs = ReflectionHelpers.getField(main, "localActivityManager");
        // The screen runs as a tab inside MainActivity, so activities it starts for a result are
        // recorded on main.
        tabs.startActivity("gifts", new Intent(main, GiftsActivity.class));
        GiftsActivity gifts = (GiftsActivity) tabs.getCurrentActivity();
        // Refreshed by hand, as the inline note says.
        gifts.onRefresh(); // as MainActivity's resume does for the shown tab
        ListView lv = gifts.findViewById(R.id.lv_common);
        List<GiftsModel> rows = ReflectionHelpers.getField(gifts, "listGifts");
        waitFor(() -> rows.size() == 50);

        // Scrolls to row 20 and lays the list out 800 px high, so the first visible row is past
        // the top.
        lv.setSelection(20);
        layout(lv, 800);
        int top = lv.getFirstVisiblePosition();
        assertTrue(top > 0);
        lv.findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> rows.size() == 52);
        layout(lv, 800);
        // Loading the second page keeps the same first visible row.
        assertEquals(top, lv.getFirstVisiblePosition());

        gifts.findViewById(R.id.tv_head_right).performClick();
        Intent toSearch = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(GiftsSearchActivity.class.getName(), toSearch.getComponent().getClassName());
        GiftsSearchActivity search = Robolectric.buildActivity(GiftsSearchActivity.class, toSearch).setup().get();
        search.findViewById(R.id.ll_book).performClick();
        shadowOf(search).receiveResult(next(search), Activity.RESULT_OK, new Intent().putExtra("book_tag", new AccountBook(older, "满月")));
        search.findViewById(R.id.btn_search).performClick();
        // The search result goes to main; the title and rows that follow show it reached the tab,
        // which now lists only 满月's one gift.
        shadowOf(main).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("满月 ", ((TextView) gifts.findViewById(R.id.tv_head_title)).getText().toString());
        waitFor(() -> rows.size() == 1 && "张三".equals(rows.get(0).getFriendName()));

        tabs.startActivity("giftsBook", new Intent(main, GiftsBookActivity.class));
        tabs.getCurrentActivity().findViewById(R.id.tv_head_right).performClick();
        // The book-grouped gift screen also opens its search through main.
        assertEquals(GiftsSearchActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theBookPickerOffersTheBooksOfWhoeverIsLoggedIn() throws Exception {
        saveBook("b1", "婚礼", user);
        // Title and picker show only the logged-in user's book.
        assertEquals("婚礼  [婚礼]", pickerBooks());
        MyApplication.cleanLogin();
        // After cleanLogin and a new login, b1 belongs to a different userId and is no longer
        // offered.
        saveBook("b2", "满月", login());
        assertEquals("满月  [满月]", pickerBooks());
    }

    private static void saveBook(String id, String name, UserModel owner) {
        AccountBook book = new AccountBook(id, name, java.sql.Date.valueOf("2024-03-05"));
        book.setUserId(owner.getUserId());
        DbHelper.saveBook(book);
    }

    /** The 收礼 screen's title (the last book) and the books its title's picker lists. */
    private static String pickerBooks() {
        GiftsBookActivity screen = Robolectric.buildActivity(GiftsBookActivity.class).setup().get();
        screen.findViewById(R.id.tv_head_title).performClick();
        ListView picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        List<String> names = new ArrayList<>();
        // Each adapter item is an AccountBook; only its name is collected.
        for (int i = 0; i < picker.getAdapter().getCount(); i++) names.add(((AccountBook) picker.getAdapter().getItem(i)).getBookName());
        return ((TextView) screen.findViewById(R.id.tv_head_title)).getText() + " " + names;
    }

    @Test
    public void thePlusMenuTheBooksTabAndThePersonalCentreReachTheseScreens() throws Exception {
        AppsDataSetting.getInstance().write("is_request_permission", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.stv_gifts).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GiftsAddActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.ll_book).performClick();
        assertTrue(((android.app.LocalActivityManager) ReflectionHelpers.getField(main, "localActivityManager")).getCurrentActivity() instanceof AccountBookActivity);

        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        centre.findViewById(R.id.rl_book).performClick();
        assertEquals(BookActivity.class.getName(), next(centre).getComponent().getClassName());
    }

    @Test
    public void aBooksCountTotalAndPerTypeFiguresFollowAddsEditsAndDeletes() throws Exception {
        String id = addBook("婚礼", "2024-3-5"), other = addBook("满月", "2023-5-1");
        // addGift returns the saved gift as the server sent it, including the pinyin and initials
        // it derived from the name.
        JSONObject first = addGift(id, "张三", "朋友", "200");
        assertEquals("zhangsan zs", first.getString("FriendPinyin") + " " + first.getString("Abbreviation"));
        addGift(id, "李四", "同事", "100.5");
        addGift(id, "王五", "朋友", "300");
        addGift(other, "赵六", "朋友", "1000");
        String wang = array("/gifts?friendName=" + enc("王五")).getJSONObject(0).getString("giftsId");
        String li = array("/gifts?friendName=" + enc("李四")).getJSONObject(0).getString("giftsId");
        // 王五 moves to 亲戚 at 250 with JoinNumber 2, and 李四 is deleted, leaving 200 + 250 = 450 over
        // two gifts.
        post("/gifts/update", "GiftsId=" + wang + "&BookId=" + id + "&FriendName=" + enc("王五") + "&FriendType=" + typeId("亲戚")
                + "&Money=250&JoinNumber=2&GiftsTime=2024-03-05&Remark=");
        post("/gifts/delete/" + li, "");

        JSONObject card = array("/stats/book").getJSONObject(0);
        assertEquals("婚礼 2 450", card.getJSONObject("book").getString("bookName") + " "
                + card.getJSONObject("book").getString("giftsCount") + " " + card.getJSONObject("book").getString("totalMoney"));
        // 同事 has dropped out, since its only gift was deleted.
        assertEquals("[朋友 1 200.0, 亲戚 1 250.0]", typeStats(card.getJSONArray("friendTypeStats")));
        assertEquals("[朋友 1 200.0, 亲戚 1 250.0]", typeStats(array("/stats/gifts?bookId=" + id)));
        // The second card is the other book, untouched at 1000.
        assertEquals("满月 1000", array("/stats/book").getJSONObject(1).getJSONObject("book").getString("bookName") + " "
                + array("/stats/book").getJSONObject(1).getJSONObject("book").getString("totalMoney"));
        // Year 2024 matches only the wedding book; year 0 returns both books.
        assertEquals("1 2", array("/book/2024").size() + " " + array("/book/0").size());
    }

    @Test
    public void giftsComeInPagesOf20AndBadFormsAreRefused() throws Exception {
        String id = addBook("婚礼", "2024-3-5");
        for (int i = 1; i <= 21; i++) addGift(id, "亲友" + i, "朋友", "10");
        // Page 1 holds 20 rows; page 2 holds one row, numbered 21, and each page's totalMoney is
        // 21 × 10 = 210.
        JSONObject page1 = JSON.parseObject(get("/gifts?bookId=" + id + "&friendType=&pageIndex=1&pageSize=20"));
        JSONObject page2 = JSON.parseObject(get("/gifts?bookId=" + id + "&friendType=" + enc("朋友") + "&pageIndex=2&pageSize=20"));
        assertEquals("20 1 21 210 210 婚礼", page1.getJSONArray("data").size() + " " + page2.getJSONArray("data").size() + " "
                + page2.getJSONArray("data").getJSONObject(0).getString("number") + " " + page1.getString("totalMoney") + " "
                + page2.getString("totalMoney") + " " + page1.getString("bookName"));
        // A friend type with no gifts gives an empty page.
        assertEquals(0, JSON.parseObject(get("/gifts?bookId=" + id + "&friendType=" + enc("同事") + "&pageIndex=1&pageSize=20")).getJSONArray("data").size());

        // Form tail for the refused posts below; each differs from a valid form in one field.
        String form = "&FriendType=" + typeId("朋友") + "&JoinNumber=1&GiftsTime=&Remark=";
        assertEquals("请输入亲友姓名", MessageResult.parse(post("/gifts", "BookId=" + id + "&FriendName=&Money=1" + form)).getMsg());
        assertEquals("请选择礼簿", MessageResult.parse(post("/gifts", "BookId=x&FriendName=a&Money=1" + form)).getMsg());
        assertEquals("请正确输入金额", MessageResult.parse(post("/gifts", "BookId=" + id + "&FriendName=a&Money=abc" + form)).getMsg());
        assertEquals("请选择礼簿日期", MessageResult.parse(post("/book", "BookName=a&BookDate=&ProjectType=&ProjectName=&Remark=")).getMsg());
        assertEquals("礼簿不存在", MessageResult.parse(post("/book/update", "BookId=x&BookName=a&BookDate=2024-1-1")).getMsg());
        // The sum stays 21, so none of the refused forms added a gift.
        assertEquals(21, array("/gifts?friendName=").size() + JSON.parseObject(get("/gifts?bookId=" + id)).getJSONObject("data").getIntValue("totalCount"));
    }

    // ---- helpers ----

    private String addBook(String name, String date) throws Exception {
        // The server's MessageResult data is the new book's id.
        return MessageResult.parse(post("/book", "ProjectType=p&ProjectName=" + enc("结婚") + "&BookName=" + enc(name)
                + "&BookDate=" + date + "&Remark=")).getData();
    }

    private JSONObject addGift(String bookId, String name, String type, String money) throws Exception {
        // JoinNumber is left empty, and each gift is dated the wedding book's day.
        return JSON.parseObject(MessageResult.parse(post("/gifts", "BookId=" + bookId + "&FriendName=" + enc(name) + "&FriendType="
                + typeId(type) + "&Money=" + money + "&JoinNumber=&GiftsTime=2024-3-5&Remark=")).getData());
    }

    private String typeId(String name) throws Exception {
        // Friend type ids come from the server's base data and are looked up by name; an unknown
        // name gives null.
        JSONArray types = JSON.parseObject(get("/common/basedata")).getJSONObject("data").getJSONArray("friendTypes");
        for (int i = 0; i < types.size(); i++)
            if (name.equals(types.getJSONObject(i).getString("typeName"))) return types.getJSONObject(i).getString("typeId");
        return null;
    }

    private static JSONArray array(String path) throws Exception {
        // For endpoints that answer with a bare JSON array.
        return JSON.parseArray(get(path));
    }

    private static Intent next(Activity activity) {
        // Unlike AppTest's two-argument next, this returns the started intent without building the
        // activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void confirm(String message) {
        // Checks the latest dialog's message before pressing its right button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dbd_tv_message)).getText().toString());
        dialog.findViewById(R.id.dbd_btn_right).performClick();
    }

    /** Presses the list row down past the long-press timeout, then lets it go. */
    private static void longPress(ListView lv, View row) {
        // Aims 20 px into the row at half its height; holding for 1 s of looper time passes the
        // long-press timeout before the up event.
        float x = row.getLeft() + 20, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void layout(View v) {
        // 5000 px high, so every row of the short lists here is laid out.
        layout(v, 5000);
    }

    private static void layout(View v, int height) {
        // Exact specs at 1080 px wide, so rows get fixed bounds whatever the view asks for.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, height);
    }

    private static String typeStats(JSONArray stats) {
        List<String> out = new ArrayList<>();
        for (StatsModel m : JSON.parseArray(stats.toJSONString(), StatsModel.class))
            out.add(m.getTableName() + " " + m.getTotalCount() + " " + m.getTotalMoney());
        return out.toString();
    }

    private static List<String> titles(ViewPager pager) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) out.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        return out;
    }

    /** The texts of the shown TextViews under each view, in layout order. */
    private static List<String> texts(View... views) {
        List<String> out = new ArrayList<>();
        for (View v : views) {
            if (v.getVisibility() != View.VISIBLE) continue;
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
            else if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
