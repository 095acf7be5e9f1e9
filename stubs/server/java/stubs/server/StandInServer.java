package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.dalnelio.me.common.SysStatusCode.ERROR;
import static com.dalnelio.me.common.SysStatusCode.SUCCESS;

/**
 * Stand-in for the app's own REST server, written from the app's callers (the contract read off
 * the client code), not the real server. Serves base_api + "/hn" on 127.0.0.1 from memory.
 * The SMS gateway is not rebuilt: a login code is written to System.out and kept for lastCode().
 * user/loginext also takes the password the account was registered with (AccountRoutes).
 * Run: java -cp <test class path> stubs.server.StandInServer [port]   (default 18080)
 */
public class StandInServer {

    /** What a route answers when the request has no valid Hn-Token. */
    enum Auth { NONE, ENV, LIST, OBJECT }

    interface Handler {
        String handle(Req r) throws Exception;
    }

    record Route(String method, String prefix, Auth auth, Handler h) {}

    /** One request: path below /hn, the rest after the matched prefix, query + form values, user. */
    static class Req {
        String method, path, rest = "";
        final Map<String, String> params = new HashMap<>();
        Store.User user;

        boolean has(String k) {
            return params.containsKey(k);
        }

        String p(String k) {
            return params.getOrDefault(k, "");
        }
    }

    public static final int DEFAULT_PORT = 18080;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("y-M-d");

    final Store store = new Store();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/hn", this::serve);
        http.createContext("/", CommonRoutes::page);
        routes();
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    HttpServer http() { return http; }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last login code made for this mobile, or null. */
    public String lastCode(String mobile) {
        return store.codes.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + s.port() + "/hn");
    }

    void route(String method, String prefix, Auth auth, Handler h) {
        routes.add(new Route(method, prefix, auth, h));
    }

    private void routes() {
        route("POST", "/common/send_login_verifycode", Auth.NONE, r -> {
            String mobile = r.p("Mobile");
            if (mobile.isEmpty()) return env(ERROR, "请输入手机号", "");
            String code = String.format("%06d", random.nextInt(1000000));
            store.codes.put(mobile, code);
            System.out.println("[stand-in] login code for " + mobile + ": " + code);
            return env(SUCCESS, "发送成功", "");
        });
        route("POST", "/user/loginext", Auth.NONE, r -> {
            String mobile = r.p("Mobile"), code = r.p("VerifyCode");
            Store.User known = store.byMobile.get(mobile);
            if (mobile.isEmpty() || code.isEmpty() || !code.equals(store.codes.get(mobile))
                    && (known == null || !code.equals(known.password)))
                return env(ERROR, "验证码错误", "");
            Store.User u = store.userFor(mobile);
            store.newToken(u);
            return env(SUCCESS, "登录成功", u.toModel());
        });
        route("GET", "/common/basedata", Auth.ENV, r -> env(SUCCESS, "", new JSONObject(true)
                .fluentPut("friendTypes", r.user.friendTypes).fluentPut("books", r.user.books)
                .fluentPut("projects", r.user.projects).fluentPut("remindTypes", r.user.remindTypes)));
        route("GET", "/friends/contacts", Auth.LIST, r -> json(contacts(r.user)));
        route("GET", "/stats/date", Auth.LIST, r -> {
            Map<String, Integer> days = new TreeMap<>();
            for (JSONObject w : r.user.withs) days.merge(day(w.getString("withDate")), 1, Integer::sum);
            List<JSONObject> out = new ArrayList<>();
            days.forEach((d, n) -> out.add(new JSONObject(true).fluentPut("date", d).fluentPut("totalRecord", n)
                    .fluentPut("userId", r.user.userId)));
            return json(out);
        });
        route("GET", "/remind", Auth.LIST, r -> json(r.user.reminds));
        BookRoutes.register(this);
        TypeRoutes.register(this);
        CommonRoutes.register(this);
        AccountRoutes.register(this);
        WithRoutes.register(this);
        RemindRoutes.register(this);
        FriendRoutes.register(this);
        StatsRoutes.register(this);
    }

    /** One contact per friend name met in the user's gift and with records; the latest wins. The app
     *  saves contacts and date counts as they come and reads them back by userId, so both carry it. */
    static List<JSONObject> contacts(Store.User u) {
        Map<String, JSONObject> byName = new LinkedHashMap<>();
        List<JSONObject> all = new ArrayList<>(u.gifts);
        all.addAll(u.withs);
        for (JSONObject rec : all) {
            String abbr = rec.getString("abbreviation");
            char c = abbr == null || abbr.isEmpty() ? '#' : Character.toUpperCase(abbr.charAt(0));
            byName.put(rec.getString("friendName"), new JSONObject(true)
                    .fluentPut("friendName", rec.getString("friendName"))
                    .fluentPut("friendPinyin", rec.getString("friendPinyin")).fluentPut("abbreviation", abbr)
                    .fluentPut("letters", c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#")
                    .fluentPut("friendType", rec.getString("friendType")).fluentPut("typeName", rec.getString("typeName"))
                    .fluentPut("userId", u.userId));
        }
        return new ArrayList<>(byName.values());
    }

    /** The first record whose key holds the value, or null. */
    static JSONObject find(List<JSONObject> records, String key, String value) {
        for (JSONObject rec : records) if (value.equals(rec.getString(key))) return rec;
        return null;
    }

    /** A record's money; one without counts 0. */
    static BigDecimal money(JSONObject rec) {
        BigDecimal m = rec.getBigDecimal("money");
        return m == null ? BigDecimal.ZERO : m;
    }

    static BigDecimal sum(List<JSONObject> records) {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject rec : records) total = total.add(money(rec));
        return total;
    }

    /** "2024-3-5" or "2024-03-05[ 00:00:00]" as "2024-03-05"; null if it is no date. */
    static String date(String text) {
        try {
            return LocalDate.parse(text.trim().split(" ")[0], DATE).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String day(String date) {
        return date == null || date.length() < 10 ? String.valueOf(date) : date.substring(0, 10);
    }

    /** Envelope {code,msg,data}; data may be an object/array (the app reads it back as JSON text). */
    static String env(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data == null ? "" : data);
        return JSON.toJSONString(m);
    }

    static String json(Object o) {
        return JSON.toJSONString(o);
    }

    private void serve(HttpExchange ex) throws IOException {
        String body;
        int status = 200;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().substring("/hn".length());
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.params);
            String token = ex.getRequestHeaders().getFirst("Hn-Token");
            r.user = token == null ? null : store.byToken.get(token);
            Route best = null;
            for (Route rt : routes)
                if (rt.method.equals(r.method) && (r.path.equals(rt.prefix) || r.path.startsWith(rt.prefix + "/"))
                        && (best == null || rt.prefix.length() > best.prefix.length())) best = rt;
            if (best == null) {
                status = 404;
                body = env(ERROR, "接口不存在", "");
            } else if (best.auth != Auth.NONE && r.user == null) {
                body = best.auth == Auth.ENV ? env(ERROR, "请先登录", "") : best.auth == Auth.LIST ? "[]" : "{}";
            } else {
                r.rest = r.path.length() > best.prefix.length() ? r.path.substring(best.prefix.length() + 1) : "";
                synchronized (store) {
                    body = best.h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = env(ERROR, String.valueOf(e.getMessage()), "");
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** UTF-8 form/query text; a bare key or the literal "null" reads as "". Later values win. */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, "null".equals(v) ? "" : v);
        }
    }
}
