/*
 * Seeds one account's books, gifts and with records straight into the Store, then builds
 * StatsActivity and its detail activities under Robolectric. It compares the rendered row texts
 * with the sums those records imply. Helpers flatten list rows into space-joined text, lay out and
 * click RecyclerView rows, fire pull-to-refresh through the layout's listener, and check which
 * activity an Intent starts. The last test reads the stats endpoints' JSON through get(...)
 * instead of the screens. The tests that need figures call seed() first, so every expected number
 * is traced from its seven records.
 */
package com.dalnelio.me;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnelio.framework.widget.viewpagerindicator.SimpleViewPagerIndicator;
import com.dalnelio.me.activity.FriendTypeStatsDetailsActivity;
import com.dalnelio.me.activity.GiftsAddActivity;
import com.dalnelio.me.activity.GiftsStatsActivity;
import com.dalnelio.me.activity.ProjectStatsDetailsActivity;
import com.dalnelio.me.activity.SearchResultActivity;
import com.dalnelio.me.activity.StatsActivity;
import com.dalnelio.me.activity.WithCeremonyAddActivity;
import com.dalnelio.me.activity.WithStatsActivity;
import com.dalnelio.me.fragment.stats.FriendTypeStatsFragment;
import com.dalnelio.me.fragment.stats.InStatsFragment;
import com.dalnelio.me.fragment.stats.OutStatsFragment;
import com.dalnelio.me.fragment.stats.ProjectStatsFragment;
import com.dalnelio.me.fragment.stats.SummaryStatsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 统计 tab: its five pages, the year summary and drill-downs, who owes whom, by project and by type. */
public class StatsTest extends AppTest {

    /**
     * Two books (2023, 2024) with three gifts and four with records (2023, 2024), put straight into
     * the stand-in's store: 李四 gave 800 and got 300 (I owe 500), 王五 gave 300 and got 500, 赵六 got
     * 1000 (they owe me 200 and 1000).
     */
    private static void seed() throws Exception {
        login();
        Store.User u = account();
        // A gift counts in its book's year. So 王五's 200, dated in 2024, still falls in 2023
        // through b23: the 2023 收礼 is 800 + 200 = 1000 in two gifts, and 2024 holds only the 100
        // in b24.
        JSONObject b23 = book(u, "张三婚礼", "2023-05-01"), b24 = book(u, "乔迁宴", "2024-02-01");
        gift(u, b23, "李四", "亲戚", 800, "2023-05-01");
        gift(u, b23, "王五", "朋友", 200, "2024-01-05");
        gift(u, b24, "王五", "朋友", 100, "2024-02-01");
        // With records count by their own withDate. 2023 has only 李四's 300, and 2024 has 500 + 600
        // + 400 = 1500 in three. Across all years 随礼 is 1800 in four records, 结婚 is 1200 in three
        // and 同学 is 1000 in two.
        with(u, "结婚", "李四", "亲戚", 300, "2023-06-01");
        with(u, "结婚", "王五", "朋友", 500, "2024-03-01");
        with(u, "满月", "赵六", "同学", 600, "2024-07-01");
        with(u, "结婚", "赵六", "同学", 400, "2024-08-01");
    }

    private static JSONObject book(Store.User u, String name, String date) {
        // Every book takes the account's first project as its type and copies that project's name.
        // JSONObject(true) keeps keys in insertion order.
        JSONObject b = new JSONObject(true).fluentPut("bookId", Store.guid()).fluentPut("projectType", u.projects.get(0).getString("projectId"))
                .fluentPut("projectName", u.projects.get(0).getString("projectName")).fluentPut("bookName", name)
                .fluentPut("bookDate", date).fluentPut("remark", "");
        u.books.add(b);
        return b;
    }

    private static void gift(Store.User u, JSONObject book, String friend, String type, double money, String time) {
        // The gift carries its book's id, name and date, and both the friend type's id and its
        // name. giftsTime and createTime share the given time, and joinNumber is fixed at 1.
        u.gifts.add(new JSONObject(true).fluentPut("giftsId", Store.guid()).fluentPut("bookId", book.getString("bookId"))
                .fluentPut("bookName", book.getString("bookName")).fluentPut("friendName", friend)
                .fluentPut("friendType", typeId(u, type)).fluentPut("typeName", type).fluentPut("money", money)
                .fluentPut("joinNumber", 1).fluentPut("giftsTime", time).fluentPut("remark", "")
                .fluentPut("bookDate", book.getString("bookDate")).fluentPut("createTime", time));
    }

    private static void with(Store.User u, String project, String friend, String type, double money, String date) {
        // Finds the project by name; findFirst().get() throws NoSuchElementException if no project
        // has that name, which fails the seed.
        String projectId = u.projects.stream().filter(p -> p.getString("projectName").equals(project)).findFirst().get().getString("projectId");
        u.withs.add(new JSONObject(true).fluentPut("id", Store.guid()).fluentPut("friendName", friend)
                .fluentPut("friendType", typeId(u, type)).fluentPut("typeName", type).fluentPut("projectType", projectId)
                .fluentPut("projectName", project).fluentPut("money", money).fluentPut("withDate", date)
                .fluentPut("remark", "").fluentPut("createTime", date));
    }

    private static String typeId(Store.User u, String type) {
        // Same by-name lookup for friend types; an unknown type name throws
        // NoSuchElementException.
        return u.friendTypes.stream().filter(t -> t.getString("typeName").equals(type)).findFirst().get().getString("typeId");
    }

    private static <T extends Fragment> T page(StatsActivity a, Class<T> c) {
        // Returns the first attached fragment of class c. If the pager has not created that page
        // yet, the AssertionError names the missing class.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c.getSimpleName());
    }

    /** The texts of each bound row of a list (RecyclerView or ListView, header rows left out). */
    private static List<String> rows(View list) {
        List<String> out = new ArrayList<>();
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                // A fresh holder is created with view type 0 and bound for every position, so rows
                // that are off screen are included too.
                RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
                rv.getAdapter().bindViewHolder(h, i);
                out.add(texts(h.itemView));
            }
        } else {
            ListView lv = (ListView) list;
            // getCount includes header and footer rows, so the loop skips both ends; each row is
            // built with no convertView.
            for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
                out.add(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }

    private static String texts(View v) {
        // A TextView gives its text. A group joins the non-empty texts of its children depth-first
        // with single spaces, so "收礼", "3笔" and "￥1100.00" become "收礼 3笔 ￥1100.00". Any other view
        // gives "".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) b.append(b.length() > 0 ? " " : "").append(t);
            }
        return b.toString();
    }

    /** Row i of a RecyclerView once it is laid out. */
    private static View row(RecyclerView rv, int i) {
        // Lays the list out 480 px wide and at most 2000 px tall so holders exist for the visible
        // positions. A row outside that height has no holder, and reading it throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Clicks row i of a RecyclerView once it is laid out. */
    private static void clickRow(RecyclerView rv, int i) {
        row(rv, i).performClick();
    }

    /** Pulls a page down to refresh it. */
    private static void refresh(View srl) {
        // Calls the listener kept in SwipeRefreshLayout's private mListener field, as a pull
        // gesture would, without any touch events.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
    }

    private static Intent started(StatsActivity a, Class<?> c) {
        // Takes the next started intent off the shadow's queue, so each call consumes one start
        // and the checks must follow the order of the clicks.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void statsTabHasFivePagesUnderItsIndicator() {
        StatsActivity a = Robolectric.buildActivity(StatsActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.view_pager);
        SimpleViewPagerIndicator indicator = a.findViewById(R.id.line_tab_indicator);
        assertEquals("统计", ((TextView) a.findViewById(R.id.tv_head_title)).getText().toString());
        // texts() joins the tabs in order, so the five titles appear in page order. Clicking child
        // 3 must move the pager to the fourth page, make ProjectStatsFragment visible and give
        // that tab the app color.
        assertEquals("收/随礼汇总 我差别人礼 别人差我礼 按事由统计 按亲友类型统计", texts(indicator));
        indicator.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(page(a, ProjectStatsFragment.class).getUserVisibleHint());
        assertEquals(a.getResources().getColor(R.color.app_color), ((TextView) indicator.getChildAt(3)).getCurrentTextColor());
    }

    @Test
    public void summaryFollowsThePickedYearAndOpensReceivedAndGiven() throws Exception {
        seed();
        StatsActivity a = Robolectric.buildActivity(StatsActivity.class).setup().get();
        View v = page(a, SummaryStatsFragment.class).getView();
        RecyclerView rv = v.findViewById(R.id.rv_summary_stats);
        // Rows load asynchronously, so the test waits on the adapter count before reading them.
        // The all-years figures come to 1100 in three gifts and 1800 in four with records.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("[收礼 3笔 ￥1100.00, 随礼 4笔 ￥1800.00]", rows(rv).toString());

        v.findViewById(R.id.rl_wrap).performClick();
        PopupWindow years = shadowOf(a.getApplication()).getLatestPopupWindow();
        ListView lv = years.getContentView().findViewById(R.id.lv);
        // The index is the number of years from 2023 to now, plus one. The test thus treats the
        // list as one entry ahead of the current year, then years counting down.
        int y2023 = Calendar.getInstance().get(Calendar.YEAR) - 2023 + 1;
        lv.performItemClick(lv.getAdapter().getView(y2023, null, lv), y2023, y2023);
        assertEquals("2023年", ((TextView) v.findViewById(R.id.tv_year)).getText().toString());
        waitFor(() -> rows(rv).toString().equals("[收礼 2笔 ￥1000.00, 随礼 1笔 ￥300.00]"));

        // Clicking the 收礼 row passes the picked year on. Only 张三婚礼 has a 2023 book date, so
        // GiftsStatsActivity shows one tab with the name and the date on two lines.
        clickRow(rv, 0);
        Intent gifts = started(a, GiftsStatsActivity.class);
        assertEquals(2023, gifts.getIntExtra(SummaryStatsFragment.STATS_YEAR_TAG, 0));
        GiftsStatsActivity g = Robolectric.buildActivity(GiftsStatsActivity.class, gifts).setup().get();
        SimpleViewPagerIndicator bookTabs = g.findViewById(R.id.line_tab_indicator);
        waitFor(() -> bookTabs.getChildCount() == 1);
        assertEquals("张三婚礼\n2023-05-01", texts(bookTabs));
        assertEquals("2023年收礼统计", ((TextView) g.findViewById(R.id.tv_head_title)).getText().toString());

        clickRow(rv, 1);
        assertEquals(2023, started(a, WithStatsActivity.class).getIntExtra(SummaryStatsFragment.STATS_YEAR_TAG, 0));
        // Year 0 (all years): one tab per year of the with records.
        WithStatsActivity w = Robolectric.buildActivity(WithStatsActivity.class).setup().get();
        SimpleViewPagerIndicator yearTabs = w.findViewById(R.id.line_tab_indicator);
        waitFor(() -> yearTabs.getChildCount() == 2);
        assertEquals("2024年 2023年", texts(yearTabs));
    }

    @Test
    public void outAndInListWhoOwesWhomAndOpenTheFriend() throws Exception {
        seed();
        StatsActivity a = Robolectric.buildActivity(StatsActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2);
        View out = page(a, OutStatsFragment.class).getView(), in = page(a, InStatsFragment.class).getView();
        ListView outList = out.findViewById(R.id.lv_common), inList = in.findViewById(R.id.lv_common);
        // Out holds only 李四: 300 given against 800 received is -500. In lists 赵六 (1000 given,
        // nothing received) before 王五 (500 given against 300 received, so 200), the larger
        // difference first.
        waitFor(() -> rows(outList).size() == 1 && rows(inList).size() == 2);
        assertTrue(rows(outList).get(0).startsWith("李四 -500.00"));
        assertTrue(rows(inList).get(0).startsWith("赵六 1000.00") && rows(inList).get(1).startsWith("王五 200.00"));

        // The click goes through the list's item listener at position 1 with no view, and must
        // open SearchResultActivity carrying 李四's name and type.
        outList.performItemClick(null, 1, 0);
        Intent friend = started(a, SearchResultActivity.class);
        assertEquals("李四", friend.getStringExtra("search_result_friend_name_tag"));
        assertEquals("亲戚", friend.getStringExtra("search_result_friend_type_name_tag"));
        // The rows are built through the adapters and their buttons clicked directly. Position 1
        // is 赵六 in the in list and 李四 in the out list, and each button opens its add screen
        // prefilled with that friend.
        inList.getAdapter().getView(1, null, inList).findViewById(R.id.tv_with).performClick();
        assertEquals("赵六", started(a, WithCeremonyAddActivity.class).getStringExtra("with_friend_name_tag"));
        outList.getAdapter().getView(1, null, outList).findViewById(R.id.tv_gifts).performClick();
        assertEquals("李四", started(a, GiftsAddActivity.class).getStringExtra("gifts_friend_name_tag"));

        ((TextView) in.findViewById(R.id.et_filter)).setText("王");
        // The filter narrows the in list to names containing 王, so only 王五 remains.
        waitFor(() -> rows(inList).size() == 1);
        assertTrue(rows(inList).get(0).startsWith("王五 200.00"));
    }

    @Test
    public void projectAndFriendTypePagesOpenTheirPerFriendDetails() throws Exception {
        seed();
        StatsActivity a = Robolectric.buildActivity(StatsActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(4);
        RecyclerView projects = page(a, ProjectStatsFragment.class).getView().findViewById(R.id.rv_stats);
        RecyclerView types = page(a, FriendTypeStatsFragment.class).getView().findViewById(R.id.rv_friend_type_stats);
        // With no year picked, both pages sum every year: 结婚 = 300 + 500 + 400 in three records,
        // and 同学 = 600 + 400 in two.
        waitFor(() -> projects.getAdapter().getItemCount() == 2 && types.getAdapter().getItemCount() == 3);
        assertEquals("[结婚 3笔 ￥1200.00, 满月 1笔 ￥600.00]", rows(projects).toString());
        assertEquals("[亲戚 1笔 ￥300.00, 朋友 1笔 ￥500.00, 同学 2笔 ￥1000.00]", rows(types).toString());

        clickRow(projects, 0);
        Intent pi = started(a, ProjectStatsDetailsActivity.class);
        assertEquals("结婚", pi.getStringExtra(ProjectStatsDetailsActivity.STATS_PROJECT_NAME_TAG));
        ProjectStatsDetailsActivity p = Robolectric.buildActivity(ProjectStatsDetailsActivity.class, pi).setup().get();
        ListView friends = p.findViewById(R.id.lv_stats);
        // The 结婚 details list one row per friend. Typing 赵 leaves one row, and clicking it opens
        // 赵六's search result.
        waitFor(() -> friends.getCount() == 3);
        assertEquals("[李四 1笔 ￥300.00, 王五 1笔 ￥500.00, 赵六 1笔 ￥400.00]", rows(friends).toString());
        ((TextView) p.findViewById(R.id.et_filter)).setText("赵");
        waitFor(() -> friends.getCount() == 1);
        friends.performItemClick(null, 0, 0);
        assertEquals("赵六", shadowOf(p).getNextStartedActivity().getStringExtra("search_result_friend_name_tag"));

        // Row 2 of the type page is 同学, so its details list only 赵六, with both of his records.
        clickRow(types, 2);
        ActivityController<FriendTypeStatsDetailsActivity> t = Robolectric.buildActivity(FriendTypeStatsDetailsActivity.class, started(a, FriendTypeStatsDetailsActivity.class)).setup();
        ListView typeFriends = t.get().findViewById(R.id.lv_stats);
        waitFor(() -> typeFriends.getCount() == 1);
        assertEquals("[赵六 2笔 ￥1000.00]", rows(typeFriends).toString());
    }

    @Test
    public void rowsTappedDuringAReloadStillOpenTheirDetails() throws Exception {
        seed();
        StatsActivity a = Robolectric.buildActivity(StatsActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(4);
        View pv = page(a, ProjectStatsFragment.class).getView(), tv = page(a, FriendTypeStatsFragment.class).getView();
        RecyclerView projects = pv.findViewById(R.id.rv_stats), types = tv.findViewById(R.id.rv_friend_type_stats);
        waitFor(() -> projects.getAdapter().getItemCount() == 2 && types.getAdapter().getItemCount() == 3);
        // The rows are laid out and held before the refreshes, so the clicks land on views bound
        // to the earlier data while the reloads are pending. They must still open 结婚 and 同学.
        View project = row(projects, 0), type = row(types, 2);
        // Both pages are pulled to refresh, and their rows are tapped before the answers arrive.
        refresh(pv.findViewById(R.id.srl_stats));
        refresh(tv.findViewById(R.id.srl_stats));
        project.performClick();
        assertEquals("结婚", started(a, ProjectStatsDetailsActivity.class).getStringExtra(ProjectStatsDetailsActivity.STATS_PROJECT_NAME_TAG));
        type.performClick();
        assertEquals("同学", started(a, FriendTypeStatsDetailsActivity.class).getStringExtra(FriendTypeStatsDetailsActivity.STATS_FRIEND_TYPE_NAME_TAG));
    }

    @Test
    public void detailsShowEachFriendOnceWhenReloadsOverlap() throws Exception {
        seed();
        ProjectStatsDetailsActivity p = Robolectric.buildActivity(ProjectStatsDetailsActivity.class,
                new Intent().putExtra(ProjectStatsDetailsActivity.STATS_PROJECT_NAME_TAG, "结婚")).setup().get();
        FriendTypeStatsDetailsActivity t = Robolectric.buildActivity(FriendTypeStatsDetailsActivity.class,
                new Intent().putExtra(FriendTypeStatsDetailsActivity.STATS_FRIEND_TYPE_NAME_TAG, "同学")).setup().get();
        ListView friends = p.findViewById(R.id.lv_stats), typeFriends = t.findViewById(R.id.lv_stats);
        // A typed letter and a pull-to-refresh, then two pulls, while the first loads are in flight.
        ((TextView) p.findViewById(R.id.et_filter)).setText("赵");
        refresh(p.findViewById(R.id.srl_stats));
        refresh(t.findViewById(R.id.srl_stats));
        refresh(t.findViewById(R.id.srl_stats));
        // The lists are read only after settled(). Despite the filter and three overlapping
        // reloads, each friend must appear once with their full sums.
        waitFor(() -> friends.getCount() > 0 && typeFriends.getCount() > 0);
        settled();
        assertEquals("[赵六 1笔 ￥400.00]", rows(friends).toString());
        assertEquals("[赵六 2笔 ￥1000.00]", rows(typeFriends).toString());
    }

    @Test
    public void figuresFollowTheYearTheSideProjectAndType() throws Exception {
        seed();
        // A gift counts in its book's year; year 0 sums every year.
        assertEquals("[收礼 2 1000.0, 随礼 1 300.0]", stats(get("/stats/summary?year=2023"), "tableName"));
        // In 2024 收礼 is one gift (王五's 100 in 乔迁宴) and 随礼 is three records; year 0 gives 3 and 4.
        assertEquals(List.of(1, 3, 3, 4), counts(get("/stats/summary?year=2024"), get("/stats/summary?year=0")));
        // A year with no records still returns both entries, each with a count of 0.
        assertEquals(List.of(0, 0), counts(get("/stats/summary?year=2022")));
        // Per project and per type: with records of the year only.
        assertEquals("[结婚 2 900.0, 满月 1 600.0]", stats(get("/stats/project?year=2024"), "projectName"));
        assertEquals("[朋友 1 500.0, 同学 2 1000.0]", stats(get("/stats/friendtype?year=2024"), "tableName"));
        // An empty friendName applies no filter. 李四's 结婚 record is dated 2023, so only 王五 and 赵六
        // remain for 2024.
        assertEquals("[王五 1 500.0, 赵六 1 400.0]", stats(get("/stats/project/details?projectName=" + enc("结婚") + "&friendName=&year=2024"), "friendName"));
        assertEquals("[赵六 2 1000.0]", stats(get("/stats/friendtype/details?typeName=" + enc("同学") + "&friendName=" + enc("六") + "&year=0"), "friendName"));
        // In versus out over all years, the largest difference first; one who is even is in neither.
        Store.User u = account();
        // Adding 500 to 李四's 300 given matches the 800 he gave, so he drops out of both lists and
        // out comes back empty.
        with(u, "结婚", "李四", "亲戚", 500, "2025-01-01");
        assertEquals("[]", get("/stats/out?friendName=&pageIndex=1&pageSize=20"));
        JSONObject first = JSON.parseArray(get("/stats/in?friendName=&pageIndex=1&pageSize=20")).getJSONObject(0);
        assertEquals("赵六 0 0 2 1000", first.getString("friendName") + " " + first.getIntValue("giftsCount") + " "
                + first.getIntValue("giftsMoney") + " " + first.getIntValue("withCount") + " " + first.getIntValue("withMoney"));
        // Pages of pageSize, 1-based.
        for (int i = 0; i < 20; i++) with(u, "满月", "朋友" + i, "朋友", 10 + i, "2024-01-01");
        assertEquals(20, JSON.parseArray(get("/stats/in?friendName=&pageIndex=1&pageSize=20")).size());
        assertEquals(2, JSON.parseArray(get("/stats/in?friendName=&pageIndex=2&pageSize=20")).size());
        // The drill-down lists: books of a year (0: all, newest first) and the with records' years.
        assertEquals("[张三婚礼]", stats(get("/book/2023"), "bookName"));
        assertEquals("[乔迁宴, 张三婚礼]", stats(get("/book/0"), "bookName"));
        assertEquals("[2025, 2024, 2023]", JSON.parseArray(get("/withceremony/withyear"), Integer.class).toString());
    }

    /**
     * Flattens each summary's totalCount values in order. The 2024 summary and then year 0 give
     * [1, 3, 3, 4].
     */
    private static List<Integer> counts(String... summaries) {
        List<Integer> out = new ArrayList<>();
        for (String s : summaries) for (Object o : JSON.parseArray(s)) out.add(((JSONObject) o).getIntValue("totalCount"));
        return out;
    }

    /**
     * Entries with a totalCount become "name count money", with money printed as a double such as
     * 1000.0. Other entries, such as books, give just the name.
     */
    private static String stats(String body, String nameKey) {
        List<String> out = new ArrayList<>();
        for (Object o : JSONArray.parseArray(body)) {
            JSONObject s = (JSONObject) o;
            out.add(s.containsKey("totalCount") ? s.getString(nameKey) + " " + s.getIntValue("totalCount") + " " + s.getDoubleValue("totalMoney") : s.getString(nameKey));
        }
        return out.toString();
    }
}
