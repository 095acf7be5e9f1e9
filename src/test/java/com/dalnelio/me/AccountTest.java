/*
 * Robolectric tests that drive the account screens against a stub server: each test fills fields,
 * clicks buttons, waits for a toast or for the screen to finish, and then checks the server's
 * state by posting to its routes directly. Helpers inherited from AppTest (login, post, server,
 * waitFor, next, back, newMobile) supply sessions, requests and activity hand-offs, and the
 * private helpers at the end fill fields, click with toast checks and search view trees. Codes
 * sent by the server are read back through AccountRoutes.lastCode instead of a real inbox. Tests
 * that need a fresh click or an expiry change set static fields through ReflectionHelpers before
 * acting.
 */
package com.dalnelio.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.utils.ClickFilter;
import com.dalnelio.me.activity.AccountBindActivity;
import com.dalnelio.me.activity.ForgotPasswordActivity;
import com.dalnelio.me.activity.IdentityVerifyActivity;
import com.dalnelio.me.activity.InputVerifyCodeActivity;
import com.dalnelio.me.activity.LoginActivity;
import com.dalnelio.me.activity.PersonalCenterActivity;
import com.dalnelio.me.activity.RegisterActivity;
import com.dalnelio.me.activity.RelieveMobileActivity;
import com.dalnelio.me.activity.RelieveQQActivity;
import com.dalnelio.me.activity.RelieveSinaActivity;
import com.dalnelio.me.activity.RelieveWeixinActivity;
import com.dalnelio.me.activity.ResetPasswordActivity;
import com.dalnelio.me.activity.SettingActivity;
import com.dalnelio.me.activity.SettingEmailActivity;
import com.dalnelio.me.activity.SettingPasswordActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.server.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, passwords and e-mail by code, QQ/Weibo/WeChat sign-in and binding, account deletion. */
public class AccountTest extends AppTest {

    /**
     * The confirmation is typed with surrounding spaces, so registration must treat " abc123 " as
     * equal to "abc123"; the sign-in then types the password into the verify-code field and
     * expects the cached user to carry the new mobile.
     */
    @Test
    public void registerThenSignInWithThatPassword() throws Exception {
        String mobile = newMobile();
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.et_mobile, mobile);
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_confirm_password, " abc123 ");
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_verify_code, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, MyApplication.getCacheUser().getMobile());
    }

    @Test
    public void registerChecksEachFieldAndRefusesATakenAccount() throws Exception {
        String mobile = newMobile();
        post("/user/register", "Mobile=" + mobile + "&UserPwd=x1");
        RegisterActivity reg = start(RegisterActivity.class);
        // Each row is mobile, password, confirmation, expected toast. The rows run in order on one
        // screen, and each overwrites all three fields; the last row hits the mobile already
        // registered just above.
        String[][] cases = {{"1380000", "a", "a", "请正确输入登录手机号或邮箱"}, {"a@b.cn", " ", "a", "请输入密码"},
                {mobile, "a", "", "请输入确认密码"}, {mobile, "a", "b", "两次密码输入不一致"}, {mobile, "a", "a", "该账号已注册"}};
        for (String[] c : cases) {
            type(reg, R.id.et_mobile, c[0]);
            type(reg, R.id.et_password, c[1]);
            type(reg, R.id.et_confirm_password, c[2]);
            reg.findViewById(R.id.btn_register).performClick();
            // Waits instead of asserting at once because the last case needs a server reply before
            // its toast appears.
            waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the refused attempts may close the register screen.
        assertFalse(reg.isFinishing());
        // "a" is not the stored password "x1", so the refused attempts left the account's password
        // unchanged.
        assertEquals("验证码错误", result("/user/loginext", "Mobile=" + mobile + "&VerifyCode=a").getMsg());
    }

    @Test
    public void forgottenPasswordIsResetByEmailCode() throws Exception {
        String email = "f" + newMobile() + "@example.com";
        post("/user/register", "Mobile=" + enc(email) + "&UserPwd=old");
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        type(forgot, R.id.et_email, email);
        forgot.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is taken from the stub server's record for this e-mail, so the reset screen
        // opens only with the code that was actually sent.
        type(forgot, R.id.et_verify_code, AccountRoutes.lastCode(server(), email));
        forgot.findViewById(R.id.btn_next).performClick();
        ResetPasswordActivity reset = next(forgot, ResetPasswordActivity.class);
        enterTwice(reset, "246810", "246810");
        waitFor(reset::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        back(forgot, reset);
        assertTrue(forgot.isFinishing());
        // Code 0 means the new password signs in; code 7 means the old one is now refused.
        assertEquals(0, result("/user/loginext", "Mobile=" + enc(email) + "&VerifyCode=246810").getCode());
        assertEquals(7, result("/user/loginext", "Mobile=" + enc(email) + "&VerifyCode=old").getCode());
    }

    @Test
    public void passwordIsChangedByEmailCode() throws Exception {
        UserModel user = login();
        // The account needs an e-mail before identity verification can send its code; the code is
        // then looked up under the account's mobile.
        post("/user/modifyemail", "email=c" + user.getMobile() + "@example.com");
        IdentityVerifyActivity verify = start(IdentityVerifyActivity.class);
        verify.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(verify, R.id.et_verify_code, AccountRoutes.lastCode(server(), user.getMobile()));
        verify.findViewById(R.id.btn_next).performClick();
        SettingPasswordActivity set = next(verify, SettingPasswordActivity.class);
        enterTwice(set, "135790", "135790");
        waitFor(set::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        back(verify, set);
        assertTrue(verify.isFinishing());
        assertEquals(0, result("/user/loginext", "Mobile=" + user.getMobile() + "&VerifyCode=135790").getCode());
    }

    @Test
    public void emailIsSetFromPersonalCenter() throws Exception {
        UserModel user = login();
        String email = "e" + user.getMobile() + "@example.com";
        ActivityController<PersonalCenterActivity> pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        pc.get().findViewById(R.id.rl_email).performClick();
        SettingEmailActivity set = next(pc.get(), SettingEmailActivity.class);
        type(set, R.id.et_email, email);
        set.findViewById(R.id.btn_save).performClick();
        waitFor(set::isFinishing);
        assertEquals("邮箱设置成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming lets the personal centre reload, so the e-mail row shows the value
        // just saved.
        pc.pause().resume();
        assertEquals(email, ((TextView) pc.get().findViewById(R.id.tv_email)).getText().toString());
        // The forgot-password route for the new e-mail returns this user's id, which proves the
        // server linked the e-mail to this account.
        MessageResult sent = result("/common/send_forgot_password_verifycode", "Email=" + email + "&CodeType=1");
        assertEquals(user.getUserId(), JSON.parseObject(sent.getData(), UserModel.class).getUserId());
    }

    @Test
    public void passwordAndEmailFormsCheckTheirFields() throws Exception {
        login();
        SettingEmailActivity email = start(SettingEmailActivity.class);
        type(email, R.id.et_email, " ");
        click(email, R.id.btn_save, "请输入您的邮箱");
        type(email, R.id.et_email, "a@b");
        click(email, R.id.btn_save, "请正确输入您的邮箱");
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        click(forgot, R.id.tv_send_code, "请输入邮箱");
        click(forgot, R.id.btn_next, "请先获取验证码");
        type(forgot, R.id.et_email, "nobody" + newMobile() + "@example.com");
        // No toast is named because the failure arrives only after the server answers, so it is
        // awaited on the next line.
        click(forgot, R.id.tv_send_code, null);
        waitFor(() -> "验证码发送失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Next on a blank identity screen is refused before any request.
        click(start(IdentityVerifyActivity.class), R.id.btn_next, "请正确输入验证码");
        InputVerifyCodeActivity input = start(InputVerifyCodeActivity.class);
        type(input, R.id.et_verify_code, "123");
        click(input, R.id.btn_submit, "请正确输入验证码");
        // Both password screens share the same grid and Next button ids, so one loop checks both.
        for (Class<? extends Activity> grid : new Class[]{ResetPasswordActivity.class, SettingPasswordActivity.class}) {
            Activity a = start(grid);
            click(a, R.id.btn_next, "请设置6位数字的密码");
            // Only the first entry is made, so Next must report the missing confirmation.
            enterTwice(a, "111111", null);
            click(a, R.id.btn_next, "请输入确认密码");
            enterTwice(a, null, "111112");
            // enterTwice has already clicked Next with a differing second entry, so the mismatch
            // toast is checked directly.
            assertEquals("密码不一致请重新输入", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aWrongUsedOrExpiredCodeIsRefused() throws Exception {
        UserModel user = login();
        post("/user/modifyemail", "email=x" + user.getMobile() + "@example.com");
        post("/common/sendemailcode/1", "");
        String code = AccountRoutes.lastCode(server(), user.getMobile());
        // Picks a value that is sure to differ from the real code, so this checks a wrong code and
        // not a lucky match.
        assertEquals("验证码错误或已过期", setPassword(code.equals("000000") ? "000001" : "000000"));
        // A code life of 0 makes the fresh code expire at once; finally restores 600000 ms so
        // later tests get the normal expiry even if the assertion fails.
        ReflectionHelpers.setStaticField(AccountRoutes.class, "codeLife", 0L);
        try {
            assertEquals("验证码错误或已过期", setPassword(code));
        } finally {
            ReflectionHelpers.setStaticField(AccountRoutes.class, "codeLife", 600000L);
        }
        // The same code then works once, and the next line shows it cannot be used a second time.
        assertEquals("密码设置成功", setPassword(code));
        assertEquals("验证码错误或已过期", setPassword(code));
        post("/common/sendemailcode/1", "");
        post("/common/send_un_bindmobile_verifycode", "");
        // The latest code is the mobile-unbind SMS one, and password setting refuses it even
        // though an e-mail code was sent just before.
        String sms = AccountRoutes.lastCode(server(), user.getMobile());
        assertEquals("验证码错误或已过期", setPassword(sms));
    }

    @Test
    public void signInWithWeChatQqAndWeibo() throws Exception {
        // QQ appears twice so the fourth sign-in can check that a repeat of the same provider
        // reaches the same account.
        int[] buttons = {R.id.iv_wx_login, R.id.iv_qq_login, R.id.iv_wb_login, R.id.iv_qq_login};
        UserModel[] users = new UserModel[4];
        for (int i = 0; i < 4; i++) {
            MyApplication.cleanLogin();
            LoginActivity login = start(LoginActivity.class);
            ((CheckBox) login.findViewById(R.id.checkbox_agreement)).setChecked(true);
            // Zeroing ClickFilter's last click time before each click keeps successive clicks in
            // this loop from being dropped.
            ReflectionHelpers.setStaticField(ClickFilter.class, "lastClickTime", 0L);
            login.findViewById(buttons[i]).performClick();
            waitFor(login::isFinishing);
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            users[i] = MyApplication.user;
        }
        // A WeChat-only account has an empty mobile, not a null one, since isEmpty is called on
        // it.
        assertTrue(users[0].getWxCode().startsWith("微信用户") && users[0].getMobile().isEmpty());
        assertTrue(users[1].getQQ().startsWith("QQ用户"));
        assertTrue(users[2].getSinaCode().startsWith("微博用户"));
        assertEquals(users[1].getUserId(), users[3].getUserId());
        // Three providers give three separate accounts.
        assertEquals(3, new HashSet<>(Arrays.asList(users[0].getUserId(), users[1].getUserId(), users[2].getUserId())).size());
        // The cached user is the one from the last sign-in.
        assertEquals(users[3].getUserId(), MyApplication.getCacheUser().getUserId());
    }

    @Test
    public void qqWeiboAndWeChatAreBoundAndUnbound() throws Exception {
        UserModel user = login();
        AccountBindActivity bind = start(AccountBindActivity.class);
        // The bind screen shows the signed-in mobile.
        assertEquals(user.getMobile(), text(bind, R.id.tv_mobile));
        for (int row : new int[]{R.id.rl_qq, R.id.rl_weibo, R.id.rl_weixin}) {
            // Each row's success toast is awaited separately, so the toast is reset first and the
            // previous "绑定成功" cannot satisfy the wait.
            ShadowToast.reset();
            ReflectionHelpers.setStaticField(ClickFilter.class, "lastClickTime", 0L);
            bind.findViewById(row).performClick();
            waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(text(bind, R.id.tv_weixin).startsWith("微信用户"));
        assertTrue(text(bind, R.id.tv_qq).startsWith("QQ用户") && text(bind, R.id.tv_weibo).startsWith("微博用户"));
        ReflectionHelpers.setStaticField(ClickFilter.class, "lastClickTime", 0L);
        bind.findViewById(R.id.rl_qq).performClick();
        // Once QQ is bound, its row opens the unbind screen instead of binding again.
        assertEquals(RelieveQQActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        // Signing in again by SMS shows the bindings were stored on the server under the same
        // account.
        UserModel bound = relogin(user.getMobile());
        assertEquals(user.getUserId(), bound.getUserId());
        assertTrue(bound.getQQ().startsWith("QQ用户") && bound.getSinaCode().startsWith("微博用户"));

        // The fresh session is cached so the new bind screen shows the stored QQ and Weibo names.
        MyApplication.sharedLogin(bound);
        bind = start(AccountBindActivity.class);
        assertEquals(bound.getQQ(), text(bind, R.id.tv_qq));
        assertEquals(bound.getSinaCode(), text(bind, R.id.tv_weibo));
        List<Class<? extends Activity>> screens = Arrays.asList(RelieveQQActivity.class, RelieveSinaActivity.class, RelieveWeixinActivity.class);
        int[] rows = {R.id.rl_qq, R.id.rl_weibo, R.id.rl_weixin};
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            ReflectionHelpers.setStaticField(ClickFilter.class, "lastClickTime", 0L);
            bind.findViewById(rows[i]).performClick();
            Activity relieve = next(bind, screens.get(i));
            relieve.findViewById(R.id.btn_unbind).performClick();
            waitFor(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        UserModel after = relogin(user.getMobile());
        // Concatenation makes one check of all three ids; a null id would add the text "null" and
        // fail, so each must be an empty string.
        assertEquals("", after.getQQOpenId() + after.getSinaOpenId() + after.getWxOpenId());
    }

    @Test
    public void mobileIsUnboundBySmsCodeWhileAnotherSignInRemains() throws Exception {
        // The first unbind is refused because the mobile is the account's only sign-in.
        UserModel user = login();
        RelieveMobileActivity relieve = start(RelieveMobileActivity.class);
        assertEquals(user.getMobile(), text(relieve, R.id.tv_mobile));
        relieve.findViewById(R.id.btn_unbind).performClick();
        InputVerifyCodeActivity input = nextWhenStarted(relieve, InputVerifyCodeActivity.class);
        type(input, R.id.et_verify_code, AccountRoutes.lastCode(server(), user.getMobile()));
        input.findViewById(R.id.btn_submit).performClick();
        back(relieve, input);
        waitFor(() -> "请至少保留一种登录方式".equals(ShadowToast.getTextOfLatestToast()));

        String openId = "wx" + user.getMobile();
        // Binding WeChat through the server gives the account a second sign-in, so the retried
        // unbind must succeed.
        post("/user/bind", "OpenId=" + openId + "&NickName=n&Avatar=&AuthMode=1");
        relieve.findViewById(R.id.btn_unbind).performClick();
        input = nextWhenStarted(relieve, InputVerifyCodeActivity.class);
        type(input, R.id.et_verify_code, AccountRoutes.lastCode(server(), user.getMobile()));
        input.findViewById(R.id.btn_submit).performClick();
        back(relieve, input);
        waitFor(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // Signing in with the same WeChat id still reaches this account, now with an empty mobile.
        UserModel wx = UserModel.parse(result("/user/otherlogin", "OpenId=" + openId + "&NickName=n&Avatar=&AuthMode=1").getData());
        assertEquals(user.getUserId(), wx.getUserId());
        assertEquals("", wx.getMobile());
        // The freed mobile signs in to a different, new account.
        assertNotEquals(user.getUserId(), relogin(user.getMobile()).getUserId());
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServer() throws Exception {
        UserModel user = login();
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.delete_user).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button is found by its text in the dialog's view tree, since the test refers
        // to it only by that text.
        find(dialog.getWindow().getDecorView(), "确认注销").performClick();
        waitFor(setting::isFinishing);
        assertNull(MyApplication.getCacheUser());
        // Restoring the deleted user locally lets the next request carry its session, which the
        // server must now answer with "请先登录".
        MyApplication.sharedLogin(user);
        assertEquals("请先登录", result("/user/modifyemail", "email=a@b.cn").getMsg());
        assertNotEquals(user.getUserId(), relogin(user.getMobile()).getUserId());
    }

    /** Posts the code to user/modifyuserpwd through SettingPasswordActivity; the toast it shows. */
    private static String setPassword(String code) throws Exception {
        // Cleared first so the wait below sees only a toast produced by this call.
        ShadowToast.reset();
        // The code reaches the screen as an intent extra, the same way the verify screens pass it
        // on.
        Intent intent = new Intent().putExtra(SettingPasswordActivity.SETTING_PASSWORD_VERIFY_CODE, code);
        SettingPasswordActivity set = Robolectric.buildActivity(SettingPasswordActivity.class, intent).setup().get();
        enterTwice(set, "123456", "123456");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the 6-digit grid: first entry, the 300 ms clear, then the confirmation and 下一步. */
    private static void enterTwice(Activity a, String first, String second) {
        TextView grid = a.findViewById(R.id.gpv_password);
        if (first != null) {
            grid.setText(first);
            // Advances the main looper 300 ms so the grid's clear after the first entry runs
            // before the confirmation is typed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        if (second != null) {
            grid.setText(second);
            // Next must be visible after the second entry; the click then submits, and the
            // mismatch or success toast follows.
            assertEquals(View.VISIBLE, a.findViewById(R.id.btn_next).getVisibility());
            a.findViewById(R.id.btn_next).performClick();
        }
    }

    /** The same mobile logged in again by SMS code: the server's account as it is now. */
    private static UserModel relogin(String mobile) throws Exception {
        post("/common/send_login_verifycode", "Mobile=" + mobile);
        // The code is read from the stub server's last code for this mobile, so the result is the
        // account as the server holds it now.
        return UserModel.parse(result("/user/loginext", "Mobile=" + mobile + "&VerifyCode=" + server().lastCode(mobile)).getData());
    }

    private static MessageResult result(String path, String form) throws Exception {
        return MessageResult.parse(post(path, form));
    }

    private static <T extends Activity> T start(Class<T> cls) {
        // setup runs the activity through create, start and resume, so its views are ready for
        // input.
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view; when a toast is named, it must show at once and keep the screen open. */
    private static void click(Activity a, int id, String toast) {
        // Reset first so an earlier toast cannot pass the assertion.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // null means the toast comes later from a server reply and the caller waits for it.
        if (toast == null) return;
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    private static View find(View v, String text) {
        // Depth-first: returns the first TextView whose whole text matches exactly, or null when
        // none does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends Activity> T nextWhenStarted(Activity from, Class<T> cls) throws InterruptedException {
        // Waits because the next activity is started only after the server replies, not during the
        // click.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

}
