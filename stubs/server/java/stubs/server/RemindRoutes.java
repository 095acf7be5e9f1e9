package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import static com.dalnelio.me.common.SysStatusCode.ERROR;
import static com.dalnelio.me.common.SysStatusCode.SUCCESS;
import static stubs.server.StandInServer.find;

/**
 * Stand-in server paths for reminders (GET /remind is in StandInServer), kept per
 * user, and a stand-in for the outside almanac (老黄历) service at /laohuangli/d: for the date
 * asked it names the day's 建除 officer (day branch against the solar month's branch, the month
 * starting on the usual 节 day) and answers that officer's 宜/忌 in the shape AlmanacView reads.
 */
class RemindRoutes {
    private static final int[] JIE_DAY = {6, 4, 6, 5, 6, 6, 7, 8, 8, 8, 7, 7};
    private static final String[] YI = {"出行 上任 祈福", "祭祀 解除 沐浴 扫舍", "祭祀 祈福 开市 纳财",
            "修饰垣墙 平治道涂", "嫁娶 祭祀 纳畜 立券", "捕捉 祭祀 纳财", "求医 破屋 坏垣", "祭祀 安床",
            "嫁娶 开市 入学 入宅", "纳财 收割 纳畜", "开市 入学 嫁娶 出行", "筑堤 补垣 塞穴"};
    private static final String[] JI = {"动土 开仓 嫁娶", "嫁娶 出行", "栽种 安葬 上任", "祈福 嫁娶 开市",
            "诉讼 出行", "开市 出行 移徙", "嫁娶 开市 出行 动土", "登高 行船 出行", "诉讼", "出行 安葬 放债",
            "安葬 动土", "开市 出行 嫁娶 求医"};

    static void register(StandInServer s) {
        s.route("POST", "/remind", StandInServer.Auth.ENV, r -> {
            JSONObject remind = new JSONObject(true).fluentPut("remindId", Store.guid());
            String error = fill(remind, r);
            if (error != null) return StandInServer.env(ERROR, error, "");
            r.user.reminds.add(remind);
            return StandInServer.env(SUCCESS, "保存成功", remind.getString("remindId"));
        });
        s.route("POST", "/remind/update", StandInServer.Auth.ENV, r -> {
            JSONObject remind = find(r.user.reminds, "remindId", r.p("RemindId")), copy = new JSONObject(true);
            if (remind == null) return StandInServer.env(ERROR, "提醒不存在", "");
            String error = fill(copy, r);
            if (error != null) return StandInServer.env(ERROR, error, "");
            remind.putAll(copy);
            return StandInServer.env(SUCCESS, "保存成功", "");
        });
        s.route("POST", "/remind/delete", StandInServer.Auth.ENV, r -> {
            JSONObject remind = find(r.user.reminds, "remindId", r.rest);
            if (remind == null) return StandInServer.env(ERROR, "提醒不存在", "");
            r.user.reminds.remove(remind);
            return StandInServer.env(SUCCESS, "删除成功", "");
        });
        s.http().createContext("/laohuangli", ex -> {
            Map<String, String> q = new HashMap<>();
            StandInServer.parseForm(ex.getRequestURI().getRawQuery(), q);
            byte[] out = StandInServer.json(almanac(q.get("date"))).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
    }

    /** Copies the form into the remind (date zero-padded); the first rule broken, or null. */
    private static String fill(JSONObject remind, StandInServer.Req r) {
        LocalDate date = date(r.p("RemindDate"));
        int repeat = num(r.p("RepeatMode")), mode = num(r.p("RemindMode"));
        if (r.p("Content").isEmpty()) return "请输入提醒内容";
        if (r.p("TypeId").isEmpty()) return "请选择提醒类型";
        if (date == null) return "请选择提醒日期";
        if (!r.p("RemindTime").matches("\\d{1,2}:\\d{1,2}")) return "请选择提醒时间";
        if (repeat < 0 || repeat > 4 || mode < 0 || mode > 3) return "提醒方式不正确";
        remind.fluentPut("typeId", r.p("TypeId")).fluentPut("typeName", r.p("TypeName"))
                .fluentPut("content", r.p("Content")).fluentPut("remindDate", date.toString())
                .fluentPut("lunarCalendar", r.p("LunarCalendar")).fluentPut("isRemind", Boolean.parseBoolean(r.p("IsRemind")))
                .fluentPut("repeatMode", repeat).fluentPut("remindMode", mode).fluentPut("remindTime", r.p("RemindTime"))
                .fluentPut("isExpire", Boolean.parseBoolean(r.p("IsExpire")));
        return null;
    }

    private static int num(String s) {
        return s.matches("\\d{1,2}") ? Integer.parseInt(s) : -1;
    }

    /** yyyy-M-d or yyyy-MM-dd, else null. */
    static LocalDate date(String s) {
        String[] p = s.split("-");
        try {
            return p.length == 3 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The almanac answer for one day: {reason, result:{yangli, yi, ji}, error_code}. */
    static JSONObject almanac(String day) {
        LocalDate d = date(day == null ? "" : day);
        if (d == null) return new JSONObject(true).fluentPut("reason", "日期格式不正确").fluentPut("error_code", 1);
        // 1970-01-01 was a 辛巳 day (index 17 of the sixty); 子 = 0.
        int dayBranch = (int) Math.floorMod(d.toEpochDay() + 17, 60L) % 12;
        int m = d.getMonthValue(), monthBranch = (d.getDayOfMonth() >= JIE_DAY[m - 1] ? m : m - 1) % 12;
        int officer = Math.floorMod(dayBranch - monthBranch, 12);
        return new JSONObject(true).fluentPut("reason", "successed").fluentPut("result", new JSONObject(true)
                .fluentPut("yangli", d.toString()).fluentPut("yi", YI[officer]).fluentPut("ji", JI[officer]))
                .fluentPut("error_code", 0);
    }
}
