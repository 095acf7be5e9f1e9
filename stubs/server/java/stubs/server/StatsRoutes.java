/*
 * Each route takes the caller's records through gifts or withs, narrowed by the year parameter,
 * and turns them into count-and-money rows with stat; grouping goes through a LinkedHashMap, so
 * rows follow the order in which records were first met. The detail routes match the key parameter
 * exactly and the friendName parameter as a substring, and each row takes friendType and typeName
 * from that friend's last matching record. The in and out routes ignore year, merge both lists per
 * friend name, keep positive balances, sort largest first and page by a 1-based pageIndex.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StandInServer.sum;
import static stubs.server.StandInServer.Auth.LIST;
import static stubs.server.StandInServer.json;

/**
 * Stand-in server paths of the 统计 tab: every figure is computed from the user's
 * gift records (收礼, filtered by their book's year) and with records (随礼, by withDate's year);
 * year 0 means all years. The lists its drill-downs open (GET /book/{year},
 * /withceremony/withyear) are BookRoutes' and WithRoutes'.
 */
class StatsRoutes {

    static void register(StandInServer s) {
        s.route("GET", "/stats/summary", LIST, r -> json(List.of(
                stat("tableName", "收礼", gifts(r.user, year(r))), stat("tableName", "随礼", withs(r.user, year(r))))));
        s.route("GET", "/stats/project", LIST, r -> json(group(withs(r.user, year(r)), "projectName", "projectName")));
        s.route("GET", "/stats/friendtype", LIST, r -> json(group(withs(r.user, year(r)), "typeName", "tableName")));
        s.route("GET", "/stats/project/details", LIST, r -> json(details(r, "projectName")));
        s.route("GET", "/stats/friendtype/details", LIST, r -> json(details(r, "typeName")));
        s.route("GET", "/stats/in", LIST, r -> json(expenses(r, true)));
        s.route("GET", "/stats/out", LIST, r -> json(expenses(r, false)));
    }

    static int year(StandInServer.Req r) {
        return r.p("year").isEmpty() ? 0 : Integer.parseInt(r.p("year"));
    }

    static int year(JSONObject rec, String key) {
        Date d = rec.getDate(key);
        if (d == null) return 0;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.YEAR);
    }

    /** Gifts whose book falls in the year (the gift's own bookDate when its book is gone). */
    static List<JSONObject> gifts(Store.User u, int y) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : u.gifts) {
            JSONObject book = g;
            for (JSONObject b : u.books) if (b.getString("bookId").equals(g.getString("bookId"))) book = b;
            if (y == 0 || year(book, "bookDate") == y) out.add(g);
        }
        return out;
    }

    static List<JSONObject> withs(Store.User u, int y) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : u.withs) if (y == 0 || year(w, "withDate") == y) out.add(w);
        return out;
    }

    static JSONObject stat(String nameKey, String name, List<JSONObject> recs) {
        return new JSONObject(true).fluentPut(nameKey, name).fluentPut("totalCount", recs.size()).fluentPut("totalMoney", sum(recs));
    }

    static Map<String, List<JSONObject>> by(List<JSONObject> recs, String key) {
        Map<String, List<JSONObject>> by = new LinkedHashMap<>();
        for (JSONObject rec : recs) by.computeIfAbsent(rec.getString(key), k -> new ArrayList<>()).add(rec);
        return by;
    }

    /** Records grouped by one key, in first-met order: {nameKey, totalCount, totalMoney}. */
    static List<JSONObject> group(List<JSONObject> recs, String key, String nameKey) {
        List<JSONObject> out = new ArrayList<>();
        by(recs, key).forEach((name, list) -> out.add(stat(nameKey, name, list)));
        return out;
    }

    /** With records of one project or friend type and year, per friend whose name holds the filter. */
    static List<JSONObject> details(StandInServer.Req r, String key) {
        List<JSONObject> recs = new ArrayList<>(), out = new ArrayList<>();
        for (JSONObject w : withs(r.user, year(r)))
            if (r.p(key).equals(w.getString(key)) && w.getString("friendName").contains(r.p("friendName"))) recs.add(w);
        by(recs, "friendName").forEach((name, list) -> out.add(stat("friendName", name, list)
                .fluentPut("friendType", list.get(list.size() - 1).getString("friendType"))
                .fluentPut("typeName", list.get(list.size() - 1).getString("typeName"))));
        return out;
    }

    /** Per friend, all years: in = given more than received (they owe me), out = received more. */
    static List<JSONObject> expenses(StandInServer.Req r, boolean in) {
        Map<String, JSONObject> by = new LinkedHashMap<>();
        for (JSONObject g : r.user.gifts) add(by, g, "gifts", g.getString("giftsId"));
        for (JSONObject w : r.user.withs) add(by, w, "with", w.getString("id"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : by.values())
            if (owed(f, in).signum() > 0 && f.getString("friendName").contains(r.p("friendName"))) out.add(f);
        out.sort(Comparator.comparing((JSONObject f) -> owed(f, in)).reversed());
        int size = Integer.parseInt(r.p("pageSize"));
        int from = Math.min(out.size(), (Integer.parseInt(r.p("pageIndex")) - 1) * size);
        return out.subList(from, Math.min(out.size(), from + size));
    }

    static BigDecimal owed(JSONObject f, boolean in) {
        BigDecimal d = f.getBigDecimal("withMoney").subtract(f.getBigDecimal("giftsMoney"));
        return in ? d : d.negate();
    }

    private static void add(Map<String, JSONObject> by, JSONObject rec, String side, String id) {
        JSONObject f = by.computeIfAbsent(rec.getString("friendName"), n -> new JSONObject(true).fluentPut("friendName", n)
                .fluentPut("giftsCount", 0).fluentPut("giftsMoney", BigDecimal.ZERO).fluentPut("giftsId", "")
                .fluentPut("withCount", 0).fluentPut("withMoney", BigDecimal.ZERO).fluentPut("withId", ""));
        f.fluentPut("friendType", rec.getString("friendType")).fluentPut("typeName", rec.getString("typeName"))
                .fluentPut(side + "Count", f.getIntValue(side + "Count") + 1)
                .fluentPut(side + "Money", f.getBigDecimal(side + "Money").add(rec.getBigDecimal("money")))
                .fluentPut(side + "Id", id);
    }
}
