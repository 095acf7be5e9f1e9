package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory data of the stand-in server (see StandInServer): users by mobile and by token, the
 * last login code sent to each mobile, and each user's records kept as JSON objects under the
 * camelCase keys the app reads, so handlers can emit them as they are.
 */
public class Store {

    /** One account and its records. */
    public static class User {
        public final String userId = guid();
        public String mobile, nickName, token, email = "", avatar = "", password = "", code = "";
        public long codeTime;
        /** Bound sign-ins by AuthMode ("1" WeChat, "2" QQ, "3" Weibo): {openId, nickName}. */
        public final Map<String, String[]> bound = new HashMap<>();
        public final List<JSONObject> friendTypes = new ArrayList<>(), projects = new ArrayList<>(),
                remindTypes = new ArrayList<>(), books = new ArrayList<>(), gifts = new ArrayList<>(),
                withs = new ArrayList<>(), reminds = new ArrayList<>();

        User(String mobile) {
            this.mobile = mobile;
            this.nickName = mobile;
        }

        /** The UserModel the app stores after login. */
        public JSONObject toModel() {
            return new JSONObject(true).fluentPut("userId", userId).fluentPut("mobile", mobile)
                    .fluentPut("nickName", nickName).fluentPut("token", token).fluentPut("email", email)
                    .fluentPut("avatar", avatar).fluentPut("wxOpenId", bound("1", 0)).fluentPut("wxCode", bound("1", 1))
                    .fluentPut("sinaOpenId", bound("3", 0)).fluentPut("sinaCode", bound("3", 1))
                    .fluentPut("qQOpenId", bound("2", 0)).fluentPut("qQ", bound("2", 1));
        }

        String bound(String mode, int i) {
            String[] b = bound.get(mode);
            return b == null ? "" : b[i];
        }
    }

    final Map<String, User> byMobile = new ConcurrentHashMap<>();
    final Map<String, User> byToken = new ConcurrentHashMap<>();
    final Map<String, String> codes = new ConcurrentHashMap<>();

    public static String guid() {
        return UUID.randomUUID().toString();
    }

    /** A new account starts with a few plain friend types, projects and remind types. */
    User userFor(String mobile) {
        return byMobile.computeIfAbsent(mobile, m -> {
            User u = new User(m);
            for (String n : new String[]{"亲戚", "朋友", "同学", "同事"})
                u.friendTypes.add(new JSONObject(true).fluentPut("typeId", guid()).fluentPut("typeName", n));
            for (String n : new String[]{"结婚", "满月", "乔迁", "升学", "寿宴"})
                u.projects.add(new JSONObject(true).fluentPut("projectId", guid()).fluentPut("projectName", n));
            for (String n : new String[]{"生日", "纪念日", "婚礼"})
                u.remindTypes.add(new JSONObject(true).fluentPut("typeId", guid()).fluentPut("typeName", n));
            return u;
        });
    }

    String newToken(User u) {
        u.token = guid().replace("-", "");
        byToken.put(u.token, u);
        return u.token;
    }
}
