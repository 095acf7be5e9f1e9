/*
 * Adds account routes to the server, all working on its shared in-memory Store, where users are
 * found by scanning the values of byMobile. Each verification code is kept on the user as its step
 * name, a colon and six digits, with the time it was sent. Before a code is checked, the step name
 * is put in front of it, so a code sent for one step does not pass another.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.List;

import static com.dalnelio.me.common.SysStatusCode.ERROR;
import static com.dalnelio.me.common.SysStatusCode.SUCCESS;
import static stubs.server.StandInServer.env;

/**
 * Stand-in server paths for accounts: register with a password, the e-mail, password
 * reset and change by e-mail code, QQ/WeChat/Weibo sign-in and binding, unbinding (the mobile by
 * SMS code) and deleting the account. The e-mail and SMS gateways are not rebuilt: each code is
 * written to System.out and kept on the user for lastCode(); it serves once, for the step it was
 * made for, within codeLife ms, and a newer code replaces it.
 */
public final class AccountRoutes {
    private static final List<String> MODES = List.of("1", "2", "3");
    private static final SecureRandom random = new SecureRandom();
    private static long codeLife = 10 * 60 * 1000;

    static void register(StandInServer s) {
        Store st = s.store;
        s.route("POST", "/user/register", StandInServer.Auth.NONE, r -> {
            String login = r.p("Mobile").trim(), pwd = r.p("UserPwd").trim();
            if (login.isEmpty() || pwd.isEmpty()) return env(ERROR, "请输入账号和密码", "");
            if (st.byMobile.containsKey(login) || byEmail(st, login) != null) return env(ERROR, "该账号已注册", "");
            Store.User u = st.userFor(login);
            if (login.contains("@")) {
                u.mobile = "";
                u.email = login;
            }
            u.password = pwd;
            return env(SUCCESS, "注册成功", "");
        });
        s.route("POST", "/user/otherlogin", StandInServer.Auth.NONE, r -> {
            String mode = r.p("AuthMode"), openId = r.p("OpenId");
            if (!MODES.contains(mode) || openId.isEmpty()) return env(ERROR, "授权信息不完整", "");
            Store.User u = holder(st, mode, openId);
            if (u == null) {
                u = st.userFor(mode + ":" + openId);
                u.mobile = "";
                u.nickName = r.p("NickName");
                u.avatar = r.p("Avatar");
                u.bound.put(mode, new String[]{openId, r.p("NickName")});
            }
            st.newToken(u);
            return env(SUCCESS, "登录成功", u.toModel());
        });
        s.route("POST", "/user/bind", StandInServer.Auth.ENV, r -> {
            String mode = r.p("AuthMode"), openId = r.p("OpenId");
            if (!MODES.contains(mode) || openId.isEmpty()) return env(ERROR, "授权信息不完整", "");
            Store.User other = holder(st, mode, openId);
            if (other != null && other != r.user) return env(ERROR, "该账号已绑定其他用户", "");
            r.user.bound.put(mode, new String[]{openId, r.p("NickName")});
            return env(SUCCESS, "绑定成功", "");
        });
        s.route("POST", "/common/send_un_bindmobile_verifycode", StandInServer.Auth.ENV, r -> {
            if (r.user.mobile.isEmpty()) return env(ERROR, "未绑定手机号", "");
            newCode(r.user, "unbind", "SMS code for " + r.user.mobile);
            return env(SUCCESS, "发送成功", "");
        });
        s.route("POST", "/user/unbind", StandInServer.Auth.ENV, r -> {
            Store.User u = r.user;
            String mode = r.p("AuthMode");
            boolean mobile = "4".equals(mode);
            if (mobile ? u.mobile.isEmpty() : !u.bound.containsKey(mode)) return env(ERROR, "未绑定该账号", "");
            if ((u.mobile.isEmpty() ? 0 : 1) + u.bound.size() < 2) return env(ERROR, "请至少保留一种登录方式", "");
            if (mobile && !useCode(u, "unbind", r.p("VerifyCode"))) return env(ERROR, "验证码错误或已过期", "");
            if (mobile) {
                st.byMobile.remove(u.mobile, u);
                st.byMobile.put(u.userId, u);//the mobile no longer signs in to it
                u.mobile = "";
            } else u.bound.remove(mode);
            return env(SUCCESS, "解除绑定成功", "");
        });
        s.route("POST", "/user/modifyemail", StandInServer.Auth.ENV, r -> {
            String email = r.p("email").trim();
            if (!email.contains("@")) return env(ERROR, "请正确输入邮箱", "");
            Store.User other = byEmail(st, email);
            if (other != null && other != r.user) return env(ERROR, "该邮箱已被其他账号使用", "");
            r.user.email = email;
            return env(SUCCESS, "邮箱设置成功", "");
        });
        s.route("POST", "/common/sendemailcode", StandInServer.Auth.ENV, r -> {
            if (r.user.email.isEmpty()) return env(ERROR, "请先设置邮箱", "");
            newCode(r.user, "modify", "e-mail code for " + r.user.email);
            return env(SUCCESS, "发送成功", "");
        });
        s.route("POST", "/user/modifyuserpwd", StandInServer.Auth.ENV, r -> setPassword(r, r.user, "modify"));
        s.route("POST", "/common/send_forgot_password_verifycode", StandInServer.Auth.NONE, r -> {
            Store.User u = byEmail(st, r.p("Email").trim());
            if (u == null) return env(ERROR, "该邮箱未绑定账号", "");
            newCode(u, "forgot", "e-mail code for " + u.email);
            return env(SUCCESS, "发送成功", new JSONObject(true).fluentPut("userId", u.userId).fluentPut("mobile", u.mobile));
        });
        s.route("POST", "/user/forgotpassword", StandInServer.Auth.NONE, r -> {
            for (Store.User u : st.byMobile.values())
                if (u.userId.equals(r.p("UserId"))) return setPassword(r, u, "forgot");
            return env(ERROR, "用户不存在", "");
        });
        s.route("POST", "/user/logout", StandInServer.Auth.ENV, r -> {
            st.byMobile.values().removeIf(u -> u == r.user);
            st.byToken.values().removeIf(u -> u == r.user);
            st.codes.remove(r.user.mobile);
            return env(SUCCESS, "注销成功", "");
        });
    }

    /** The code last made for the account with this login name or e-mail, while it is unused. */
    public static String lastCode(StandInServer s, String login) {
        Store.User u = s.store.byMobile.containsKey(login) ? s.store.byMobile.get(login) : byEmail(s.store, login);
        return u == null || u.code.isEmpty() ? null : u.code.substring(u.code.indexOf(':') + 1);
    }

    private static String setPassword(StandInServer.Req r, Store.User u, String step) {
        String pwd = r.p("UserPwd").trim();
        if (pwd.isEmpty()) return env(ERROR, "请输入密码", "");
        if (!useCode(u, step, r.p("VerifyCode"))) return env(ERROR, "验证码错误或已过期", "");
        u.password = pwd;
        return env(SUCCESS, "密码设置成功", "");
    }

    private static void newCode(Store.User u, String step, String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        u.code = step + ":" + code;
        u.codeTime = System.currentTimeMillis();
        System.out.println("[stand-in] " + to + ": " + code);
    }

    private static boolean useCode(Store.User u, String step, String code) {
        boolean ok = u.code.equals(step + ":" + code) && System.currentTimeMillis() - u.codeTime < codeLife;
        if (ok) u.code = "";
        return ok;
    }

    private static Store.User byEmail(Store st, String email) {
        for (Store.User u : st.byMobile.values()) if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    /** The account this QQ/WeChat/Weibo id signs in to, or null. */
    private static Store.User holder(Store st, String mode, String openId) {
        for (Store.User u : st.byMobile.values()) if (openId.equals(u.bound(mode, 0))) return u;
        return null;
    }
}
