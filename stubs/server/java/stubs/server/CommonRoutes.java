package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.dalnelio.me.common.SysStatusCode.ERROR;
import static com.dalnelio.me.common.SysStatusCode.SUCCESS;
import static stubs.server.StandInServer.env;
import static stubs.server.StandInServer.json;

/**
 * Stand-in server paths of feedback, app update and upgrade log, the
 * update package it serves itself, and the plain web pages outside /hn (agreement, privacy, …).
 * Feedback of all users and the releases are kept here; the last release is the current one.
 */
class CommonRoutes {
    static final List<JSONObject> feedbacks = new ArrayList<>();
    static final List<JSONObject> releases = new ArrayList<>(List.of(
            release("V1.0.0", 1, "2024-01-15", "礼簿与收礼记录;随礼记录;统计与提醒"),
            release("V1.1.0", 2, "2024-06-01", "数据备份到Excel;建议反馈;修复已知问题")));
    private static final Map<String, String> pages = Map.of(
            "/", "人情笔记", "/agreement", "用户协议", "/privacy", "隐私政策", "/weibo", "人情笔记官方微博");

    private static JSONObject release(String appName, int versionCode, String date, String content) {
        return new JSONObject(true).fluentPut("appName", appName).fluentPut("versionCode", String.valueOf(versionCode))
                .fluentPut("isForced", false).fluentPut("createTime", date).fluentPut("releaseContent", content);
    }

    static void register(StandInServer s) {
        s.route("POST", "/common/feedback", StandInServer.Auth.NONE, r -> {
            if (r.p("Remark").trim().isEmpty()) return env(ERROR, "请输入内容", "");
            feedbacks.add(0, new JSONObject(true).fluentPut("userId", r.user == null ? "" : r.user.userId)
                    .fluentPut("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                    .fluentPut("remark", r.p("Remark").trim()).fluentPut("content", ""));
            return env(SUCCESS, "提交成功", "");
        });
        s.route("GET", "/feedback/myfeedback", StandInServer.Auth.LIST, r -> feedbackPage(r, true));
        s.route("GET", "/feedback/otherfeedback", StandInServer.Auth.NONE, r -> feedbackPage(r, false));
        s.route("GET", "/app/update", StandInServer.Auth.NONE, r -> {
            JSONObject last = releases.get(releases.size() - 1);
            return json(new JSONObject().fluentPut("data", new JSONObject(true).fluentPutAll(last).fluentPut("filePath",
                    "http://127.0.0.1:" + s.port() + "/hn/app/download/renqing_" + last.getString("appName") + ".apk")));
        });
        s.route("GET", "/app/upgradelog", StandInServer.Auth.NONE, r -> {
            List<JSONObject> out = new ArrayList<>(releases);
            Collections.reverse(out);
            return json(out);
        });
        s.route("GET", "/app/download", StandInServer.Auth.NONE, r -> {
            for (JSONObject rel : releases)
                if (r.rest.equals("renqing_" + rel.getString("appName") + ".apk"))
                    return "人情笔记 " + rel.getString("appName") + " (" + rel.getString("versionCode") + ")";
            return env(ERROR, "文件不存在", "");
        });
    }

    /** Mine: the user's own feedback; other: everyone else's. Newest first, one page. */
    private static String feedbackPage(StandInServer.Req r, boolean mine) {
        String me = r.user == null ? null : r.user.userId;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : feedbacks)
            if (f.getString("userId").equals(me) == mine) rows.add(f);
        int size = Integer.parseInt(r.p("pageSize")), from = Math.min(rows.size(), (Integer.parseInt(r.p("pageIndex")) - 1) * size);
        return json(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** The plain pages that the app's web links name, served outside /hn. */
    static void page(HttpExchange ex) throws IOException {
        String title = pages.get(ex.getRequestURI().getPath());
        byte[] out = (title == null ? "Not found" : "<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>人情笔记：记录收礼与随礼的个人礼簿。</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(title == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
