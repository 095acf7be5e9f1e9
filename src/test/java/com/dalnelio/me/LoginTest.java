/*
 * Exercises login and logout under Robolectric against the stub server that AppTest's server, post
 * and waitFor helpers reach. loginScreen builds LoginActivity with mobile, code and agreement box
 * filled in, toast reads the newest toast as a String, and serverUser reaches by reflection into
 * the server's private store for the record of a mobile. Tests that need a logged-in user call
 * login first; the rest send a code and submit the form themselves, then wait for the asynchronous
 * reply before checking toasts, the cached user and what the screen started.
 */
package com.dalnelio.me;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.me.activity.LoginActivity;
import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.activity.SettingActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysEnums;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.services.SyncDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Each call builds a new LoginActivity, so a test that needs a second form gets a fresh screen
     * instead of reusing the first.
     */
    private static LoginActivity loginScreen(String mobile, String code, boolean agreed) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.et_mobile)).setText(mobile);
        ((TextView) a.findViewById(R.id.et_verify_code)).setText(code);
        ((CheckBox) a.findViewById(R.id.checkbox_agreement)).setChecked(agreed);
        return a;
    }

    /**
     * Passes null through when no toast was shown, so waitFor conditions written as
     * constant.equals(toast()) never throw.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void sendCodeMakesACodeForTheMobileAndCountsDownSixtySeconds() throws Exception {
        // A mobile of its own keeps this test's code and user apart from others on the shared
        // server.
        String mobile = newMobile();
        LoginActivity a = loginScreen(mobile, "", true);
        TextView send = a.findViewById(R.id.tv_send_code);
        send.performClick();
        // The send request is answered off the main thread, so the test waits for the success
        // toast before asking the server for the code.
        waitFor(() -> "发送成功".equals(toast()));
        assertNotNull(server().lastCode(mobile));
        // The button shows the seconds left; stripping non-digits from its text leaves that count,
        // which is at least 58 right after a countdown from 60 starts.
        assertTrue(Integer.parseInt(send.getText().toString().replaceAll("\\D", "")) >= 58);
        assertFalse(send.isEnabled());
        // After 57 more seconds the button is still disabled; 3 more make 60 in all and bring back
        // the idle label and enabled state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void loginWithTheSmsCodeKeepsTheUserAndStartsTheFullSync() throws Exception {
        String mobile = newMobile();
        // Asks the server for a code directly and reads it back, so the form gets the valid code.
        post("/common/send_login_verifycode", "Mobile=" + mobile);
        LoginActivity a = loginScreen(mobile, server().lastCode(mobile), true);
        a.findViewById(R.id.btn_login).performClick();
        // The screen finishes with RESULT_OK once the server has answered; waitFor polls until
        // then.
        waitFor(a::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        UserModel user = MyApplication.getCacheUser();
        assertEquals(mobile, user.getMobile());
        // The cached user carries the token the server holds for this mobile.
        assertEquals(serverUser(mobile).token, user.getToken());
        // Login starts SyncDataService with the All flag, asking for a full sync.
        Intent sync = shadowOf(a).getNextStartedService();
        assertEquals(SyncDataService.class.getName(), sync.getComponent().getClassName());
        assertEquals(SysEnums.EnumSyncData.All.getValue(), sync.getIntExtra(SyncDataService.SYNC_DATA_SERVICE_FLAG, 0));
    }

    @Test
    public void syncAfterLoginStoresBaseDataContactsDatesAndReminds() throws Exception {
        // Adds two contacts on one day and one remind with a future date to the server's record
        // before syncing, so each table gets known rows.
        UserModel user = login();
        Store.User u = serverUser(user.getMobile());
        u.withs.add(new JSONObject().fluentPut("friendName", "王芳").fluentPut("friendPinyin", "wangfang")
                .fluentPut("abbreviation", "wf").fluentPut("withDate", "2026-05-01 10:00"));
        u.withs.add(new JSONObject().fluentPut("friendName", "李雷").fluentPut("friendPinyin", "lilei")
                .fluentPut("abbreviation", "ll").fluentPut("withDate", "2026-05-01 18:00"));
        u.reminds.add(new JSONObject().fluentPut("remindId", Store.guid()).fluentPut("typeName", "生日")
                .fluentPut("content", "妈妈生日").fluentPut("remindDate", "2099-03-08").fluentPut("isRemind", true)
                .fluentPut("repeatMode", 4).fluentPut("remindMode", 1).fluentPut("remindTime", "09:00"));
        Intent intent = new Intent().putExtra(SyncDataService.SYNC_DATA_SERVICE_FLAG, SysEnums.EnumSyncData.All.getValue());
        // Runs the service by hand with the All flag, as login would start it.
        Robolectric.buildService(SyncDataService.class, intent).create().startCommand(0, 1);

        String id = user.getUserId();
        // The sync writes in background work, so the test waits until every table has its expected
        // count.
        waitFor(() -> DbHelper.getReminds(id).size() == 1 && DbHelper.getDateData(id).size() == 1
                && DbHelper.getContacts(id).size() == 2 && DbHelper.getProjects(id).size() == u.projects.size());
        assertEquals(u.friendTypes.stream().map(t -> t.getString("typeName")).sorted().collect(Collectors.toList()),
                DbHelper.getFriendTypes(id).stream().map(t -> t.getTypeName()).sorted().collect(Collectors.toList()));
        assertEquals(u.remindTypes.size(), DbHelper.getRemindType(id).size());
        assertEquals("[李雷, 王芳]", DbHelper.getContacts(id).stream().map(c -> c.getFriendName()).sorted().collect(Collectors.toList()).toString());
        // Both contacts fall on the same day, so one date row carries a total of 2.
        assertEquals("2026-05-01", DbHelper.getDateData(id).get(0).getDate());
        assertEquals(2, DbHelper.getDateData(id).get(0).getTotalRecord());
        assertEquals("妈妈生日", DbHelper.getReminds(id).get(0).getContent());
        // A remind that comes down from the server is stored with record status 2.
        assertEquals(2, DbHelper.getReminds(id).get(0).getRecordStatus());
        // The synced remind, reminding on and dated ahead, gets exactly one scheduled alarm.
        assertEquals(1, shadowOf(MyApplication.getInstance().getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void menuShowsTheLoggedInUsersNickname() throws Exception {
        UserModel user = login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(user.getNickName(), ((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString());
        // Logout is offered only while someone is logged in.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_logout).getVisibility());
    }

    @Test
    public void logoutFromTheMenuClearsTheLoginAndShowsNobody() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_logout).performClick();
        // Confirms through the dialog's right button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dbd_btn_right).performClick();
        assertNull(MyApplication.getCacheUser());
        // The menu shows the not-logged-in text and hides logout without the activity being
        // rebuilt.
        assertEquals("您还未登录", ((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_logout).getVisibility());
    }

    @Test
    public void logoutFromSettingsClearsTheLoginAndCloses() throws Exception {
        login();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.rl_logout).getVisibility());
        s.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dbd_btn_right).performClick();
        assertNull(MyApplication.getCacheUser());
        // Both the cached user and the static user field are cleared, and the screen closes with
        // RESULT_OK.
        assertNull(MyApplication.user);
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }

    @Test
    public void formChecksStopBadMobilesEmptyCodesAndUnagreedSends() throws Exception {
        // A seven-digit mobile fails the format check on both buttons, before any request is made.
        LoginActivity a = loginScreen("1391234", "123456", true);
        a.findViewById(R.id.tv_send_code).performClick();
        assertEquals("请正确输入登录手机号", toast());
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请正确输入登录手机号", toast());

        String mobile = newMobile();
        a = loginScreen(mobile, "", false);
        // With a valid mobile, an empty code is refused before anything is sent.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入登录密码", toast());
        TextView send = a.findViewById(R.id.tv_send_code);
        // With the agreement box unticked, send does nothing visible: no countdown starts and no
        // dialog opens.
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取验证码", send.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        String mobile = newMobile();
        post("/common/send_login_verifycode", "Mobile=" + mobile);
        String code = server().lastCode(mobile);
        // Changes only the first digit, to 2 if it was 1 and to 1 otherwise, so the code always
        // differs from the real one; 123456 becomes 223456.
        LoginActivity a = loginScreen(mobile, code.startsWith("1") ? "2" + code.substring(1) : "1" + code.substring(1), true);
        a.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "验证码错误".equals(toast()));
        // The refused login keeps the screen open, enables the button again and caches no user.
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.btn_login).isEnabled());
        assertNull(MyApplication.getCacheUser());
    }

    /**
     * base_api is fixed and the shared server stays up, so the failure is made on the way: for this
     * test the JVM's proxy selector sends HTTP through a closed loopback port, and every request of
     * the app's HTTP stand-in fails to connect, as with no network.
     */
    @Test
    public void aNetworkFailureShowsTheNetworkAnomaly() throws Exception {
        String mobile = newMobile();
        server();
        LoginActivity a = loginScreen(mobile, "123456", true);
        TextView send = a.findViewById(R.id.tv_send_code);
        ProxySelector before = ProxySelector.getDefault();
        int closed;
        // Binding to port 0 gets a free port from the system; closing the socket at once leaves a
        // port with nothing listening.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Every URI now selects that proxy, so each connection is refused.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closed)));
        // The finally puts the JVM-wide selector back even when an assert fails, so later tests
        // reach the server again.
        try {
            a.findViewById(R.id.btn_login).performClick();
            waitFor(() -> a.getString(R.string.network_anomaly).equals(toast()));
            assertTrue(a.findViewById(R.id.btn_login).isEnabled());
            send.performClick();
            // The send attempt shows a dialog while it waits; the dialog closing marks the failed
            // request as done.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ProxySelector.setDefault(before);
        }
        // Five seconds of main-looper time pass; the send button must still show its idle label,
        // so no countdown began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
        assertNull(MyApplication.getCacheUser());
        // No code reached the server for this mobile.
        assertNull(server().lastCode(mobile));
    }

    private static Store.User serverUser(String mobile) {
        // Reads the stub server's private map keyed by mobile through reflection; the result is
        // null for a mobile the server never saw.
        Map<String, Store.User> users = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "byMobile");
        return users.get(mobile);
    }
}
