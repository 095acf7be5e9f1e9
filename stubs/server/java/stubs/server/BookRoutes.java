/*
 * Adds book and gift routes that keep their records as insertion-ordered JSONObjects in the
 * request user's lists. Deleting a book also drops its gifts. GET /gifts chooses its reply by
 * which parameters are present, checked in this order: a filtered page when pageIndex is given,
 * one book's summary when bookId is given, one friend's gifts when friendName is given, and
 * otherwise every book with its gifts.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dalnelio.me.common.SysStatusCode.ERROR;
import static com.dalnelio.me.common.SysStatusCode.SUCCESS;
import static stubs.server.StandInServer.date;
import static stubs.server.StandInServer.find;
import static stubs.server.StandInServer.sum;
import static stubs.server.StandInServer.env;
import static stubs.server.StandInServer.json;

/**
 * Stand-in server paths of 礼簿 (books) and 收礼 (gifts received), and
 * stats/book, stats/gifts. Books and gifts live in Store.User; a gift keeps its book's id and its
 * friend type's id and name, and the lists and figures are computed from them on each request.
 */
class BookRoutes {

    static void register(StandInServer s) {
        s.route("GET", "/book", StandInServer.Auth.LIST, r -> {
            int year = r.rest.isEmpty() ? 0 : Integer.parseInt(r.rest);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : books(r.user))
                if (year == 0 || b.getString("bookDate").startsWith(year + "-")) out.add(withTotals(r.user, b));
            return json(out);
        });
        s.route("POST", "/book", StandInServer.Auth.ENV, r -> {
            JSONObject b = new JSONObject(true).fluentPut("bookId", Store.guid());
            String error = fillBook(r, b);
            if (error != null) return env(ERROR, error, "");
            r.user.books.add(b.fluentPut("createTime", now()));
            return env(SUCCESS, "保存成功", b.getString("bookId"));
        });
        s.route("POST", "/book/update", StandInServer.Auth.ENV, r -> {
            JSONObject b = find(r.user.books, "bookId", r.p("BookId"));
            if (b == null) return env(ERROR, "礼簿不存在", "");
            JSONObject changed = new JSONObject(true);
            String error = fillBook(r, changed);
            if (error != null) return env(ERROR, error, "");
            b.putAll(changed);
            return env(SUCCESS, "保存成功", "");
        });
        s.route("POST", "/book/delete", StandInServer.Auth.ENV, r -> {
            JSONObject b = find(r.user.books, "bookId", r.rest);
            if (b == null) return env(ERROR, "礼簿不存在", "");
            r.user.books.remove(b);
            r.user.gifts.removeIf(g -> r.rest.equals(g.getString("bookId")));
            return env(SUCCESS, "删除成功", "");
        });

        s.route("GET", "/gifts", StandInServer.Auth.LIST, r -> {
            Store.User u = r.user;
            if (r.has("pageIndex")) {
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject g : gifts(u, r.p("bookId")))
                    if (r.p("friendType").isEmpty() || r.p("friendType").equals(g.getString("typeName"))
                            || r.p("friendType").equals(g.getString("friendType")))
                        if (g.getString("friendName").contains(r.p("friendName"))) all.add(g);
                int size = Integer.parseInt(r.p("pageSize")), from = (Integer.parseInt(r.p("pageIndex")) - 1) * size;
                JSONObject book = find(u.books, "bookId", r.p("bookId"));
                return json(new JSONObject(true).fluentPut("data", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())))
                        .fluentPut("bookName", book == null ? "" : book.getString("bookName"))
                        .fluentPut("bookDate", book == null ? "" : book.getString("bookDate")).fluentPut("totalMoney", sum(all)));
            }
            if (r.has("bookId")) {
                List<JSONObject> list = gifts(u, r.p("bookId"));
                JSONObject book = find(u.books, "bookId", r.p("bookId"));
                return env(SUCCESS, "", new JSONObject(true).fluentPut("bookName", book == null ? "" : book.getString("bookName"))
                        .fluentPut("bookDate", book == null ? "" : book.getString("bookDate"))
                        .fluentPut("totalCount", list.size()).fluentPut("totalMoney", sum(list)).fluentPut("list", list));
            }
            if (r.has("friendName")) {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject g : gifts(u, "")) if (g.getString("friendName").equals(r.p("friendName"))) out.add(g);
                return json(out);
            }
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : books(u))
                out.add(new JSONObject(true).fluentPut("bookId", b.getString("bookId")).fluentPut("bookName", b.getString("bookName"))
                        .fluentPut("bookDate", b.getString("bookDate")).fluentPut("data", gifts(u, b.getString("bookId"))));
            return json(out);
        });
        s.route("POST", "/gifts", StandInServer.Auth.ENV, r -> {
            JSONObject g = new JSONObject(true).fluentPut("giftsId", Store.guid());
            String error = fillGift(r, g);
            if (error != null) return env(ERROR, error, "");
            r.user.gifts.add(g.fluentPut("createTime", now()));
            return env(SUCCESS, "保存成功", pinyin(g));
        });
        s.route("POST", "/gifts/update", StandInServer.Auth.ENV, r -> {
            JSONObject g = find(r.user.gifts, "giftsId", r.p("GiftsId"));
            if (g == null) return env(ERROR, "收礼信息不存在", "");
            JSONObject changed = new JSONObject(true);
            String error = fillGift(r, changed);
            if (error != null) return env(ERROR, error, "");
            g.putAll(changed);
            return env(SUCCESS, "保存成功", pinyin(g));
        });
        s.route("POST", "/gifts/delete", StandInServer.Auth.ENV, r -> {
            JSONObject g = find(r.user.gifts, "giftsId", r.rest);
            if (g == null) return env(ERROR, "收礼信息不存在", "");
            r.user.gifts.remove(g);
            return env(SUCCESS, "删除成功", "");
        });

        s.route("GET", "/stats/book", StandInServer.Auth.LIST, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : books(r.user))
                out.add(new JSONObject(true).fluentPut("book", withTotals(r.user, b))
                        .fluentPut("friendTypeStats", typeStats(gifts(r.user, b.getString("bookId")))));
            return json(out);
        });
        s.route("GET", "/stats/gifts", StandInServer.Auth.LIST, r -> json(typeStats(gifts(r.user, r.p("bookId")))));
    }

    /** Reads and checks the book form into b; returns the error message or null. */
    private static String fillBook(StandInServer.Req r, JSONObject b) {
        if (r.p("BookName").trim().isEmpty()) return "请输入礼簿名称";
        String date = date(r.p("BookDate"));
        if (date == null) return "请选择礼簿日期";
        b.fluentPut("projectType", r.p("ProjectType")).fluentPut("projectName", r.p("ProjectName"))
                .fluentPut("bookName", r.p("BookName").trim()).fluentPut("bookDate", date).put("remark", r.p("Remark"));
        return null;
    }

    /** Reads and checks the gift form into g; the type name comes from the user's friend types. */
    private static String fillGift(StandInServer.Req r, JSONObject g) {
        String name = r.p("FriendName").trim();
        if (name.isEmpty()) return "请输入亲友姓名";
        if (find(r.user.books, "bookId", r.p("BookId")) == null) return "请选择礼簿";
        BigDecimal money;
        try {
            money = new BigDecimal(r.p("Money").trim());
        } catch (NumberFormatException e) {
            return "请正确输入金额";
        }
        String date = r.p("GiftsTime").isEmpty() ? LocalDate.now().toString() : date(r.p("GiftsTime"));
        if (date == null) return "请选择收礼日期";
        JSONObject type = find(r.user.friendTypes, "typeId", r.p("FriendType"));
        g.fluentPut("bookId", r.p("BookId")).fluentPut("friendName", name).fluentPut("friendType", r.p("FriendType"))
                .fluentPut("typeName", type == null ? "" : type.getString("typeName")).fluentPut("money", money)
                .fluentPut("joinNumber", r.p("JoinNumber").isEmpty() ? 1 : Integer.parseInt(r.p("JoinNumber").trim()))
                .fluentPut("giftsTime", date).fluentPut("remark", r.p("Remark"))
                .fluentPut("friendPinyin", Pinyin.full(name)).put("abbreviation", Pinyin.initials(name));
        return null;
    }

    private static Map<String, String> pinyin(JSONObject g) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("FriendPinyin", g.getString("friendPinyin"));
        m.put("Abbreviation", g.getString("abbreviation"));
        return m;
    }

    /** The user's books, newest bookDate first. */
    private static List<JSONObject> books(Store.User u) {
        List<JSONObject> list = new ArrayList<>(u.books);
        list.sort(Comparator.comparing((JSONObject b) -> b.getString("bookDate")).reversed());
        return list;
    }

    private static JSONObject withTotals(Store.User u, JSONObject b) {
        List<JSONObject> list = gifts(u, b.getString("bookId"));
        return new JSONObject(true).fluentPutAll(b).fluentPut("giftsCount", list.size()).fluentPut("totalMoney", sum(list));
    }

    /**
     * Copies of the gifts of one book (all books when bookId is ""), in the order entered, each with
     * its book's name and date and its 1-based number within the book.
     */
    private static List<JSONObject> gifts(Store.User u, String bookId) {
        List<JSONObject> out = new ArrayList<>();
        Map<String, Integer> numbers = new LinkedHashMap<>();
        for (JSONObject g : u.gifts) {
            int number = numbers.merge(g.getString("bookId"), 1, Integer::sum);
            if (!bookId.isEmpty() && !bookId.equals(g.getString("bookId"))) continue;
            JSONObject book = find(u.books, "bookId", g.getString("bookId"));
            out.add(new JSONObject(true).fluentPutAll(g).fluentPut("bookName", book.getString("bookName"))
                    .fluentPut("bookDate", book.getString("bookDate")).fluentPut("number", number));
        }
        return out;
    }

    /** Gifts grouped by friend type name: {tableName, totalCount, totalMoney}. */
    private static List<JSONObject> typeStats(List<JSONObject> gifts) {
        Map<String, List<JSONObject>> byType = new LinkedHashMap<>();
        for (JSONObject g : gifts) byType.computeIfAbsent(g.getString("typeName"), k -> new ArrayList<>()).add(g);
        List<JSONObject> out = new ArrayList<>();
        byType.forEach((name, list) -> out.add(new JSONObject(true).fluentPut("tableName", name)
                .fluentPut("totalCount", list.size()).fluentPut("totalMoney", sum(list))));
        return out;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
