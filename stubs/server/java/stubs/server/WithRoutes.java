/*
 * GET /withceremony picks its answer by which parameters are present. Any of projectType, minMomey
 * or maxMomey gives per-year groups, newest year first, after filtering by friend-name substring,
 * project and money range. Otherwise pageIndex gives one page (20 by default, with an empty year
 * or 0 meaning all years), and failing both, exact friendName and withDate filters apply. Every
 * list starts from sorted's copy, so removeIf never shrinks the stored list. A year is the first
 * four characters of withDate, compared as text. save serves both add and update: an empty
 * JSONObject marks a new record, which gets an id and createTime and is appended before its fields
 * are written.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import static com.dalnelio.me.common.SysStatusCode.ERROR;
import static com.dalnelio.me.common.SysStatusCode.SUCCESS;
import static stubs.server.StandInServer.date;
import static stubs.server.StandInServer.find;
import static stubs.server.StandInServer.money;
import static stubs.server.StandInServer.sum;
import static stubs.server.StandInServer.env;
import static stubs.server.StandInServer.json;

/**
 * Paths of the stand-in server for gifts given (随礼): the with records of each user and
 * their year and project figures (/stats/with).
 * Records are kept in Store.User.withs under the WithDataModel keys plus friendPinyin/abbreviation.
 */
final class WithRoutes {

    private WithRoutes() {
    }

    static void register(StandInServer s) {
        s.route("GET", "/withceremony", StandInServer.Auth.LIST, r -> {
            List<JSONObject> all = sorted(r.user.withs);
            if (r.has("projectType") || r.has("minMomey") || r.has("maxMomey")) {
                String name = r.p("friendName"), project = r.p("projectType");
                BigDecimal min = num(r.p("minMomey")), max = num(r.p("maxMomey"));
                all.removeIf(w -> !w.getString("friendName").contains(name)
                        || !project.isEmpty() && !project.equals(w.getString("projectType"))
                        || min != null && money(w).compareTo(min) < 0 || max != null && money(w).compareTo(max) > 0);
                List<JSONObject> years = new ArrayList<>();
                group(all, w -> year(w)).forEach((y, list) -> years.add(0, new JSONObject(true)
                        .fluentPut("year", y).fluentPut("totalCount", list.size())
                        .fluentPut("totalMoney", sum(list)).fluentPut("listData", list)));
                return json(years);
            }
            if (r.has("pageIndex")) {
                String year = r.p("year"), project = r.p("projectName");
                all.removeIf(w -> !year.isEmpty() && !"0".equals(year) && !year.equals(year(w))
                        || !project.isEmpty() && !project.equals(w.getString("projectName")));
                int size = r.p("pageSize").isEmpty() ? 20 : Integer.parseInt(r.p("pageSize"));
                int from = Math.min(all.size(), (Math.max(1, Integer.parseInt(r.p("pageIndex"))) - 1) * size);
                return json(all.subList(from, Math.min(all.size(), from + size)));
            }
            String name = r.p("friendName"), day = r.p("withDate");
            if (!name.isEmpty()) all.removeIf(w -> !name.equals(w.getString("friendName")));
            if (!day.isEmpty()) all.removeIf(w -> !w.getString("withDate").equals(date(day)));
            return json(all);
        });
        s.route("GET", "/withceremony/withyear", StandInServer.Auth.LIST, r ->
                json(new ArrayList<>(group(sorted(r.user.withs), WithRoutes::year).descendingKeySet())));
        s.route("POST", "/withceremony", StandInServer.Auth.ENV, r -> save(r, new JSONObject(true)));
        s.route("POST", "/withceremony/update", StandInServer.Auth.ENV, r -> {
            JSONObject w = find(r.user.withs, "id", r.p("Id"));
            return w == null ? env(ERROR, "随礼信息不存在", "") : save(r, w);
        });
        s.route("POST", "/withceremony/delete", StandInServer.Auth.ENV, r -> {
            JSONObject w = find(r.user.withs, "id", r.rest);
            if (w == null) return env(ERROR, "随礼信息不存在", "");
            r.user.withs.remove(w);
            return env(SUCCESS, "删除成功", "");
        });
        s.route("GET", "/stats/with", StandInServer.Auth.LIST, r -> {
            List<JSONObject> all = sorted(r.user.withs);
            String year = r.p("year");
            if (!year.isEmpty()) {
                all.removeIf(w -> !year.equals(year(w)));
                return json(byProject(all));
            }
            List<JSONObject> out = new ArrayList<>();
            group(all, WithRoutes::year).forEach((y, list) -> out.add(0, new JSONObject(true)
                    .fluentPut("stats", stats(y, list)).fluentPut("projectStats", byProject(list))));
            return json(out);
        });
    }

    /** Add (w new) or update: checks the form, stores it and answers the friend's pinyin. */
    private static String save(StandInServer.Req r, JSONObject w) {
        String name = r.p("FriendName").trim(), day = date(r.p("WithDate"));
        BigDecimal money = num(r.p("Money"));
        if (name.isEmpty()) return env(ERROR, "请输入亲友姓名", "");
        if (money == null || money.signum() < 0) return env(ERROR, "请正确输入金额", "");
        if (day == null) return env(ERROR, "请选择随礼日期", "");
        if (w.isEmpty()) {
            w.fluentPut("id", Store.guid()).fluentPut("createTime",
                    LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            r.user.withs.add(w);
        }
        w.fluentPut("friendName", name).fluentPut("friendType", r.p("FriendType")).fluentPut("typeName", r.p("TypeName"))
                .fluentPut("projectType", r.p("ProjectType")).fluentPut("projectName", r.p("ProjectName"))
                .fluentPut("money", money).fluentPut("withDate", day).fluentPut("remark", r.p("Remark"))
                .fluentPut("friendPinyin", Pinyin.full(name)).fluentPut("abbreviation", Pinyin.initials(name));
        return env(SUCCESS, "保存成功", new JSONObject(true).fluentPut("FriendPinyin", w.getString("friendPinyin"))
                .fluentPut("Abbreviation", w.getString("abbreviation")));
    }

    /** Newest withDate first, then newest created. */
    private static List<JSONObject> sorted(List<JSONObject> withs) {
        List<JSONObject> list = new ArrayList<>(withs);
        list.sort(Comparator.comparing((JSONObject w) -> w.getString("withDate"))
                .thenComparing(w -> w.getString("createTime")).reversed());
        return list;
    }

    /** Groups in the given order; the keys (years) sort ascending. */
    private static TreeMap<String, List<JSONObject>> group(List<JSONObject> list, Function<JSONObject, String> key) {
        TreeMap<String, List<JSONObject>> map = new TreeMap<>();
        for (JSONObject w : list) map.computeIfAbsent(key.apply(w), k -> new ArrayList<>()).add(w);
        return map;
    }

    private static List<JSONObject> byProject(List<JSONObject> list) {
        Map<String, List<JSONObject>> map = new LinkedHashMap<>();
        for (JSONObject w : list) map.computeIfAbsent(w.getString("projectName"), k -> new ArrayList<>()).add(w);
        List<JSONObject> out = new ArrayList<>();
        map.forEach((p, ws) -> out.add(stats(p, ws)));
        return out;
    }

    private static JSONObject stats(String name, List<JSONObject> list) {
        return new JSONObject(true).fluentPut("tableName", name).fluentPut("totalCount", list.size())
                .fluentPut("totalMoney", sum(list));
    }

    private static String year(JSONObject w) {
        return w.getString("withDate").substring(0, 4);
    }

    private static BigDecimal num(String text) {
        try {
            return text.isBlank() ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
