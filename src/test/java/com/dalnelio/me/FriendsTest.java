/*
 * Drives the friend screens under Robolectric: searching friends by name or type, one friend's
 * gift and "with" history with its totals, the contact directory with letter sorting and
 * filtering, pinyin conversion, and name autocomplete. Tests log in and then put records either
 * into the server's store through seed or into the local database through DbHelper.saveContacts
 * with contact. They then build screens and click through them, handing each started Intent to the
 * next built activity, because Robolectric does not launch it. Screens load in the background, so
 * assertions first poll with waitFor until adapters or texts reach the expected state.
 */
package com.dalnelio.me;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Contacts;
import com.dalnelio.database.domain.FriendType;
import com.dalnelio.me.activity.ContactsActivity;
import com.dalnelio.me.activity.FriendSearchActivity;
import com.dalnelio.me.activity.GiftsAddActivity;
import com.dalnelio.me.activity.GiftsEditActivity;
import com.dalnelio.me.activity.LoginActivity;
import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.activity.SearchActivity;
import com.dalnelio.me.activity.SearchResultActivity;
import com.dalnelio.me.activity.WithCeremonyAddActivity;
import com.dalnelio.me.common.CharacterParser;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.PinyinComparator;
import com.dalnelio.me.view.ContactsAutoCompleteView;
import com.dalnelio.me.view.NoteStatsView;
import com.dalnelio.me.view.RoundTextView;
import com.lidroid.xutils.DbUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends: search, one friend's history, the friend directory and name autocomplete. */
public class FriendsTest extends AppTest {

    /** The logged-in user's account on the stand-in server. */
    /** Puts a record straight into the server's store: no add path for gifts/withs in this issue. */
    static void seed(List<JSONObject> into, String name, String pinyin, String abbr, String typeName, float money) throws Exception {
        // The record goes into whichever list the caller passes as into, gifts or withs, so the
        // caller decides which side of the history it lands on.
        Store.User u = account();
        // The type id is looked up among the account's friend types by name; it stays null when no
        // type matches, and the last match wins if a name repeats.
        String typeId = null;
        for (JSONObject t : u.friendTypes) if (t.getString("typeName").equals(typeName)) typeId = t.getString("typeId");
        // Every record points at book b1, so a book with that id is added only when the account
        // has no books at all; an existing first book is not checked for that id.
        if (u.books.isEmpty())
            u.books.add(new JSONObject().fluentPut("bookId", "b1").fluentPut("bookName", "婚礼").fluentPut("bookDate", "2024-03-05"));
        // Fresh ids from Store.guid() make each call a separate record, so seeding the same friend
        // twice counts twice, e.g. gifts of 500 and 300 give two gifts totalling 800.
        into.add(new JSONObject().fluentPut("giftsId", Store.guid()).fluentPut("id", Store.guid()).fluentPut("bookId", "b1")
                .fluentPut("projectName", "结婚").fluentPut("friendName", name).fluentPut("friendPinyin", pinyin)
                .fluentPut("abbreviation", abbr).fluentPut("friendType", typeId).fluentPut("typeName", typeName)
                .fluentPut("money", money).fluentPut("giftsTime", "2024-03-05").fluentPut("withDate", "2024-04-01")
                .fluentPut("remark", "").fluentPut("createTime", "2024-03-05 10:00:00"));
    }

    /**
     * Reads the shown friend names in adapter order, so the result reflects the screen's sorting
     * and filtering.
     */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_friend_name)).getText().toString());
        return out;
    }

    /**
     * Builds an unsaved contact for the logged-in user, so MyApplication.user must already be set
     * by login().
     */
    static Contacts contact(String name, String abbr, String typeName) {
        Contacts c = new Contacts();
        c.setFriendName(name);
        c.setAbbreviation(abbr);
        // The index letter is the upper-cased first character of the abbreviation, e.g. "zs" gives
        // "Z"; an empty abbreviation would throw.
        c.setLetters(abbr.substring(0, 1).toUpperCase());
        c.setTypeName(typeName);
        c.setUserId(MyApplication.user.getUserId());
        return c;
    }

    /** Until closed, every request of the app gets a 200 answer with an empty body. */
    static AutoCloseable emptyAnswers() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 asks for the system default.
        HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        blank.createContext("/", ex -> {
            // A length of -1 sends a 200 with no body at all, and close ends the exchange.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        blank.start();
        // The current selector is kept so the returned closer can put it back.
        ProxySelector before = ProxySelector.getDefault();
        // ProxySelector.of sends every URI to the local server as its proxy, so requests that
        // consult the default selector all get the empty answer.
        ProxySelector.setDefault(ProxySelector.of(blank.getAddress()));
        // Meant for try-with-resources: closing restores the old selector first and then stops the
        // server with no delay.
        return () -> {
            ProxySelector.setDefault(before);
            blank.stop(0);
        };
    }

    @Test
    public void searchListsFriendsByNameOrTypeWithAddButtons() throws Exception {
        // Before login the search screen starts LoginActivity and finishes itself.
        SearchActivity gate = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
        login();
        seed(account().gifts, "张三", "zhangsan", "zs", "朋友", 500);
        seed(account().withs, "张伟", "zhangwei", "zw", "同事", 200);
        seed(account().withs, "李四", "lisi", "ls", "朋友", 100);
        // Search opens from the head-right button of the tab that MainActivity currently hosts in
        // its LocalActivityManager.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LocalActivityManager) ReflectionHelpers.getField(main, "localActivityManager")).getCurrentActivity()
                .findViewById(R.id.tv_head_right).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // With neither a name nor a type, searching shows a prompt toast and starts nothing.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((ContactsAutoCompleteView) search.findViewById(R.id.ccv_friend)).setText("张");
        search.findViewById(R.id.btn_search).performClick();
        FriendSearchActivity found = Robolectric.buildActivity(FriendSearchActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        ListView list = found.findViewById(R.id.lv_friends);
        // "张" matches 张三 from the gifts and 张伟 from the withs, in that order, and leaves out 李四.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("张三", "张伟"), names(list));
        // The tv_with button of the second row, 张伟, opens the add screen with that friend's name
        // and type as extras.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_with).performClick();
        Intent add = shadowOf(found).getNextStartedActivity();
        assertEquals(WithCeremonyAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("张伟", add.getStringExtra("with_friend_name_tag"));
        assertEquals("同事", add.getStringExtra("with_friend_type_name_tag"));

        // The type picked alone narrows to that type; with the name as well, to both.
        search.findViewById(R.id.ll_friendtype).performClick();
        // The type picker's answer is simulated by feeding a result holding a FriendType to the
        // search screen.
        FriendType type = new FriendType();
        type.setTypeName("朋友");
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("friend_type_tag", type));
        View close = search.findViewById(R.id.iv_close);
        // Once a type is chosen, the close icon shows.
        assertEquals(View.VISIBLE, close.getVisibility());
        ((ContactsAutoCompleteView) search.findViewById(R.id.ccv_friend)).setText("");
        // With the name cleared, only the type filters: 张三 and 李四 share it, and 张伟 does not.
        search.findViewById(R.id.btn_search).performClick();
        found = Robolectric.buildActivity(FriendSearchActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ListView byType = found.findViewById(R.id.lv_friends);
        waitFor(() -> byType.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("张三", "李四"), names(byType));
        // Clicking the second row opens the history of 李四.
        shadowOf(byType).performItemClick(1);
        Intent result = shadowOf(found).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("李四", result.getStringExtra("search_result_friend_name_tag"));

        ((ContactsAutoCompleteView) search.findViewById(R.id.ccv_friend)).setText("张伟");
        // 张伟 was seeded with a different type, so name and type together match nothing and the
        // empty view appears with its tip.
        search.findViewById(R.id.btn_search).performClick();
        found = Robolectric.buildActivity(FriendSearchActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        View empty = found.findViewById(R.id.view_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无该亲友人情往来记录", ((TextView) empty.findViewById(R.id.tv_tips)).getText().toString());
        // The close icon clears the chosen type and hides itself.
        close.performClick();
        assertEquals("", ((TextView) search.findViewById(R.id.tv_friendtype)).getText().toString());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void searchResultShowsBothTabsTheTotalsAndTheAddPopup() throws Exception {
        login();
        seed(account().gifts, "张三", "zhangsan", "zs", "朋友", 500);
        seed(account().gifts, "张三", "zhangsan", "zs", "朋友", 300);
        seed(account().withs, "张三", "zhangsan", "zs", "朋友", 1000);
        seed(account().withs, "李四", "lisi", "ls", "朋友", 100);
        // The type extra travels with the name, as the contact screen also sends it.
        Intent intent = new Intent().putExtra("search_result_friend_name_tag", "张三")
                .putExtra("search_result_friend_type_name_tag", "朋友");
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        assertEquals("【张三】人情往来", result.tv_head_title.getText().toString());
        ListView gifts = result.findViewById(R.id.lv_gifts), withs = result.findViewById(R.id.lv_with);
        View stats = result.findViewById(R.id.nsv_bottom);
        TextView remark = stats.findViewById(R.id.tv_remark);
        // The remark line ends with the unit only once the totals have loaded, so the wait covers
        // both lists and the stats.
        waitFor(() -> gifts.getAdapter().getCount() == 2 && withs.getAdapter().getCount() == 1 && remark.getText().toString().endsWith("元"));
        View row = gifts.getAdapter().getView(0, null, gifts);
        // Money shows with two decimals after the currency sign, and the book name comes from the
        // b1 book that seed adds.
        assertEquals("￥500.00", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("礼簿：婚礼", ((TextView) row.findViewById(R.id.tv_book_name)).getText().toString());
        row = withs.getAdapter().getView(0, null, withs);
        assertEquals("事由：结婚", ((TextView) row.findViewById(R.id.tv_project_name)).getText().toString());
        // 张三 has two gifts, 500 + 300 = 800, and one with of 1000; 李四's record is not counted.
        assertEquals("收礼总次数: 2 次", ((TextView) stats.findViewById(R.id.tv_gifts_number)).getText().toString());
        assertEquals("随礼总金额: 1000.00 元", ((TextView) stats.findViewById(R.id.tv_with_money)).getText().toString());
        // The balance is received less given: 800 - 1000 = -200.00.
        assertEquals("人情往来情况: -200.00 元", remark.getText().toString());
        // On this screen the stats content is expanded.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.ll_bottom_content).getVisibility());

        // Clicking a gift row opens the gift editor.
        shadowOf(gifts).performItemClick(1);
        assertEquals(GiftsEditActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // The head-right button opens a popup; its add-gift entry starts GiftsAddActivity with the
        // friend's name and closes the popup.
        result.btn_head_right.performClick();
        PopupWindow popup = shadowOf(result.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_add_gifts).performClick();
        Intent add = shadowOf(result).getNextStartedActivity();
        assertEquals(GiftsAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("张三", add.getStringExtra("gifts_friend_name_tag"));
        assertEquals(false, popup.isShowing());
    }

    @Test
    public void searchResultListsTheGiftsOfANameWithASpace() throws Exception {
        login();
        // A name with a space must still reach the server and match its single record.
        seed(account().gifts, "Tom Lee", "tomlee", "tl", "朋友", 500);
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search_result_friend_name_tag", "Tom Lee")).setup().get();
        ListView gifts = result.findViewById(R.id.lv_gifts);
        waitFor(() -> gifts.getAdapter().getCount() == 1);
    }

    @Test
    public void balanceIsReceivedLessGivenBlueOnlyWhenNegative() throws Exception {
        login();
        // Worked balances: 张三 300 - 100 = 200.00; 李四 0 - 100.5 = -100.50; 王五 has no records,
        // giving 0.00.
        seed(account().gifts, "张三", "zhangsan", "zs", "朋友", 300);
        seed(account().withs, "张三", "zhangsan", "zs", "朋友", 100);
        seed(account().withs, "李四", "lisi", "ls", "朋友", 100.5f);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NoteStatsView owed = new NoteStatsView(host), owing = new NoteStatsView(host), none = new NoteStatsView(host);
        // With false as the last argument the content stays collapsed, as asserted further down.
        owed.setFriendData("张三", null, "朋友", false);
        owing.setFriendData("李四", null, "朋友", false);
        none.setFriendData("王五", null, null, false);
        TextView[] remarks = {owed.findViewById(R.id.tv_remark), owing.findViewById(R.id.tv_remark), none.findViewById(R.id.tv_remark)};
        waitFor(() -> Arrays.stream(remarks).allMatch(t -> t.getText().toString().endsWith("元")));
        String[] texts = {"人情往来情况: 200.00 元", "人情往来情况: -100.50 元", "人情往来情况: 0.00 元"};
        // Zero and positive balances share the first colour; only the negative one gets the
        // second.
        int[] colors = {0xfff36b41, 0xff00a5eb, 0xfff36b41};
        for (int i = 0; i < 3; i++) {
            Spanned text = (Spanned) remarks[i].getText();
            assertEquals(texts[i], text.toString());
            // The colour is read from the first ForegroundColorSpan over the remark text.
            assertEquals(colors[i], text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        }
        // Collapsed when the caller asks for it, with the details link to the full history.
        assertEquals(View.GONE, owed.findViewById(R.id.ll_bottom_content).getVisibility());
        // The details link starts the history screen with the friend's name as its extra.
        owed.findViewById(R.id.tv_details).performClick();
        assertEquals("张三", shadowOf(host).getNextStartedActivity().getStringExtra("search_result_friend_name_tag"));
    }

    @Test
    public void totalsReachAFriendWhoseNameHasASpace() throws Exception {
        login();
        // Totals must also match a name that contains a space, giving exactly one gift.
        seed(account().gifts, "Tom Lee", "tomlee", "tl", "朋友", 300);
        NoteStatsView stats = new NoteStatsView(Robolectric.buildActivity(Activity.class).setup().get());
        stats.setFriendData("Tom Lee", null, "朋友", false);
        TextView number = stats.findViewById(R.id.tv_gifts_number);
        waitFor(() -> number.getText().toString().endsWith("次"));
        assertEquals("收礼总次数: 1 次", number.getText().toString());
    }

    @Test
    public void contactsComeFromTheServerSortedByLetterAndFilter() throws Exception {
        login();
        // Five friends spread over both lists with distinct types, one of them starting with a
        // digit.
        seed(account().gifts, "张三", "zhangsan", "zs", "朋友", 500);
        seed(account().withs, "李四", "lisi", "ls", "同事", 100);
        seed(account().withs, "8哥", "8ge", "8g", "同学", 100);
        seed(account().gifts, "Amy", "amy", "amy", "同学", 100);
        seed(account().withs, "王五", "wangwu", "ww", "亲戚", 100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_contacts).performClick();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = contacts.findViewById(R.id.lv_contacts);
        // Contacts are gathered from both gifts and withs, one row per friend.
        waitFor(() -> list.getAdapter().getCount() == 5);
        // Sorted by index letter: Amy (A), 李四 (L), 王五 (W), 张三 (Z), and the digit-led 8哥 last.
        assertEquals(Arrays.asList("Amy", "李四", "王五", "张三", "8哥"), names(list));
        TextView filter = contacts.findViewById(R.id.et_filter);
        // The filter hint states how many friends were loaded.
        assertEquals("从5位亲友中搜索", filter.getHint().toString());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.sbv_right).getVisibility());
        // Loaded contacts are also saved into the local database for the user.
        assertEquals(5, DbHelper.getContacts(MyApplication.user.getUserId()).size());
        View first = list.getAdapter().getView(0, null, list);
        // The first row of a letter group shows that letter as its catalog header.
        assertEquals("A", ((TextView) first.findViewById(R.id.tv_catalog)).getText().toString());

        // Position 3 is 张三; the history intent carries both name and type.
        shadowOf(list).performItemClick(3);
        Intent result = shadowOf(contacts).getNextStartedActivity();
        assertEquals("张三", result.getStringExtra("search_result_friend_name_tag"));
        assertEquals("朋友", result.getStringExtra("search_result_friend_type_name_tag"));

        // The avatar circle keeps its colour on every redraw, and the one it is given.
        RoundTextView tag = first.findViewById(R.id.rtv_tag);
        // The circle's paint is read directly so its colour can be checked across redraws.
        Paint circle = ReflectionHelpers.getField(tag, "mPaint");
        int colour = circle.getColor();
        tag.draw(new Canvas());
        assertEquals(colour, circle.getColor());
        // After setBackgroundColor, the next draw uses the new colour for the circle.
        tag.setBackgroundColor(Color.RED);
        tag.draw(new Canvas());
        assertEquals(Color.RED, circle.getColor());

        // A refresh answered with an empty body empties the list view too.
        try (AutoCloseable blank = emptyAnswers()) {
            // The refresh listener is fetched by reflection and fired directly, with every request
            // getting an empty body.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(contacts.findViewById(R.id.srl_contacts), "mListener").onRefresh();
            waitFor(() -> contacts.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        }
        // After the empty answer the list holds no rows, not the five from before.
        assertEquals(0, list.getCount());
    }

    @Test
    public void filterMatchesPartOfTheNameOrTheStartOfItsPinyin() throws Exception {
        login();
        // Only local contacts with abbreviations are saved; no server records are seeded here.
        List<Contacts> saved = Arrays.asList(contact("张三", "zs", "朋友"), contact("张伟", "zw", "同事"),
                contact("李四", "ls", "朋友"), contact("王三", "ws", "亲戚"));
        DbHelper.saveContacts(MyApplication.user.getUserId(), saved);
        // The screen's worker thread waits for the database until the screen is up; the list view
        // and its adapter then agree on the count until the main thread hands the rows over.
        SQLiteDatabase db = ReflectionHelpers.<DbUtils>getStaticField(DbHelper.class, "dbUtils").getDatabase();
        db.beginTransaction();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        db.endTransaction();
        ListView list = contacts.findViewById(R.id.lv_contacts);
        // Polls for up to 500 × 10 ms, about 5 s, until the handler holds a message with what
        // 1001.
        for (int i = 0; i < 500 && !contacts.handler.hasMessages(1001); i++) Thread.sleep(10);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        waitFor(() -> list.getAdapter().getCount() == 4);
        TextView filter = contacts.findViewById(R.id.et_filter);
        // In each case the first entry is the filter text and the rest are the expected names: "三"
        // matches inside the name, "zhang" matches 张伟 whose abbreviation is zw, so the match uses
        // pinyin, and capitalised "Zhang" matches nothing.
        String[][] cases = {{"三", "张三", "王三"}, {"zhang", "张三", "张伟"}, {"li", "李四"}, {"Zhang"}, {"", "张三", "张伟", "李四", "王三"}};
        for (String[] c : cases) {
            filter.setText(c[0]);
            waitFor(() -> true);
            // Sets ignore row order, and the filter text labels any failure.
            assertEquals(c[0], new TreeSet<>(Arrays.asList(c).subList(1, c.length)), new TreeSet<>(names(list)));
        }
    }

    @Test
    public void pinyinOfChineseNamesAndTheLetterOrder() {
        CharacterParser parser = CharacterParser.getInstance();
        // Chinese characters become lower-case pinyin joined with no separators, and 吕 gives "lv".
        assertEquals("zhangsan", parser.getSelling("张三"));
        assertEquals("lvxiaoming", parser.getSelling("吕小明"));
        // Latin letters and digits pass through unchanged.
        assertEquals("Amy8ge", parser.getSelling("Amy8哥"));
        List<Contacts> list = new ArrayList<>();
        for (String l : new String[]{"#", "Z", "@", "B", "A"}) {
            Contacts c = new Contacts();
            c.setLetters(l);
            list.add(c);
        }
        // The comparator puts "@" first, the letters from A to Z next, and "#" last.
        Collections.sort(list, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (Contacts c : list) order.append(c.getLetters());
        assertEquals("@ABZ#", order.toString());
        // Equal letters compare as 0, including the "@" and "#" ends.
        for (Contacts c : list) {
            Contacts same = new Contacts();
            same.setLetters(c.getLetters());
            assertEquals(c.getLetters(), 0, new PinyinComparator().compare(c, same));
        }
    }

    @Test
    public void autocompleteSuggestsLocalContactsByNameOrInitials() throws Exception {
        login();
        // Autocomplete works only from these local contacts; nothing is seeded on the server.
        DbHelper.saveContacts(MyApplication.user.getUserId(), Arrays.asList(contact("张三", "zs", "朋友"),
                contact("张伟", "zw", "同事"), contact("李四", "ls", "朋友")));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ContactsAutoCompleteView field = search.findViewById(R.id.ccv_friend);
        field.setText("张");
        // "张" matches by name and suggests both 张三 and 张伟.
        waitFor(() -> field.getAdapter().getCount() == 2);
        field.showDropDown(); // the platform's part: Robolectric keeps the window GONE, where no list opens
        // "ls" matches 李四 by its initials; the row shows the name and type.
        field.setText("ls");
        waitFor(() -> field.getAdapter().getCount() == 1);
        View row = field.getAdapter().getView(0, null, null);
        assertEquals("李四", ((TextView) row.findViewById(R.id.tv_friend_name)).getText().toString());
        assertEquals("朋友", ((TextView) row.findViewById(R.id.tv_friend_type_name)).getText().toString());
        // Selecting and completing the first suggestion sets the field's friend name.
        field.setListSelection(0);
        field.performCompletion();
        assertEquals("李四", field.getFriendName());
        field.setText("zz");
        // Text that matches no name and no initials leaves no suggestions.
        waitFor(() -> field.getAdapter().getCount() == 0);
    }
}
