package com.dalnelio.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.lidroid.xutils.HttpUtils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the stand-in server: one server for the whole run on the port
 * that base_api names, a fresh account per login, and a wait for the app's HTTP callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static StandInServer server;
    private static final AtomicInteger mobiles = new AtomicInteger();

    /** The port is base_api's; another test run on this machine may hold it for a while. */
    protected static StandInServer server() throws Exception {
        for (int i = 0; server == null; i++) {
            try {
                server = StandInServer.start(StandInServer.DEFAULT_PORT);
            } catch (BindException e) {
                if (i == 900) throw e;
                Thread.sleep(1000);
            }
        }
        return server;
    }

    /** A mobile number no earlier test has used. */
    protected static String newMobile() {
        return String.format("139%08d", mobiles.incrementAndGet() + (int) (System.nanoTime() % 1000) * 10000);
    }

    /** Logs a new account in on the stand-in server and keeps it as the app's user. */
    protected static UserModel login() throws Exception {
        String mobile = newMobile();
        post("/common/send_login_verifycode", "Mobile=" + mobile);
        MessageResult result = MessageResult.parse(post("/user/loginext",
                "Mobile=" + mobile + "&VerifyCode=" + server().lastCode(mobile)));
        UserModel user = UserModel.parse(result.getData());
        MyApplication.sharedLogin(user);
        return user;
    }

    /** The stand-in server's record of the logged-in user, for tests that read or seed it. */
    protected static Store.User account() throws Exception {
        Map<String, Store.User> byToken = ReflectionHelpers.getField(ReflectionHelpers.getField(server(), "store"), "byToken");
        return byToken.get(MyApplication.user.getToken());
    }

    /** A form POST to the stand-in server under /hn, as the logged-in user when there is one. */
    protected static String post(String path, String form) throws Exception {
        server();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/hn" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (MyApplication.user != null) c.setRequestProperty("Hn-Token", MyApplication.user.getToken());
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A GET of a whole URL, or of a path under the stand-in server's /hn, as the logged-in user. */
    protected static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path
                : "http://127.0.0.1:" + server().port() + "/hn" + path).openConnection();
        if (MyApplication.user != null) c.setRequestProperty("Hn-Token", MyApplication.user.getToken());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Starts the activity that from has just started, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the finished child's result back to the activity that started it for a result. */
    protected static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive there). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until every request the app has sent is answered and each screen thread has ended. */
    protected static void settled() throws InterruptedException {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(HttpUtils.class, "POOL");
        waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t != Thread.currentThread()
                        && Arrays.toString(t.getStackTrace()).contains("com.dalnelio.me.activity.")));
    }
}
