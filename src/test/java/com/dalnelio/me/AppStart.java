/*
 * Drives the app's launch path inside Robolectric from a plain main method and records what it
 * shows. main sets the shared static shot path, starts a StandInServer unless its port is taken,
 * runs the nested Start class through JUnitCore in the same JVM, prints failure traces, stops only
 * a server it started itself, and exits 0 on success and 1 otherwise. Start.start opens
 * StartActivity, lets the splash delay pass, opens the activity the splash started, then draws
 * that screen and any showing dialog into a PNG.
 */
package com.dalnelio.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a launcher would: StartActivity from the launcher
 * intent, the 2 s splash, then MainActivity. Saves a screenshot (target/start.png, or the path in
 * the first argument) and prints the visible texts. The stand-in server runs in the same JVM, unless
 * one already listens on its port.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.dalnelio.me.AppStart
 */
public class AppStart {
    /**
     * Static so that main can set it before JUnitCore runs Start, which reads it; a relative path
     * resolves against the working directory.
     */
    static String shot = "target/start.png";

    public static void main(String[] args) throws Exception {
        if (args.length > 0) shot = args[0];
        StandInServer server = null;
        try {
            // A BindException leaves server null, so the stop at the end never touches a server
            // this JVM did not start.
            server = StandInServer.start(StandInServer.DEFAULT_PORT);
        } catch (BindException e) {
            System.out.println("using the stand-in server already listening on its port");
        }
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        if (server != null) server.stop();
        // The exit code is how a caller of exec:java learns of failure; System.exit also ends any
        // threads the run left behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void start() throws Exception {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.dalnelio.me", StartActivity.class.getName());
            Activity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
            System.out.println("splash: " + texts(splash.getWindow().getDecorView()));
            // Advances the main looper's clock by 2 s so the splash's delayed start of the next
            // activity runs; without it getNextStartedActivity has nothing to return.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = main.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            List<String> texts = texts(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View top = dialog.getWindow().getDecorView();
                // 0x99000000 is black at alpha 153 of 255 and dims the screen behind the dialog;
                // the translate centres the dialog, so a 1080×1920 root and an 800×400 dialog give
                // an offset of (140, 760).
                canvas.drawColor(0x99000000);
                canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
                texts.addAll(texts(top));
            }
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(main.getClass().getSimpleName() + ": " + texts);
            System.out.println("screenshot: " + shot);
        }

        /**
         * Depth-first in child order, non-empty texts only; a view that is not shown cuts off its
         * whole subtree.
         */
        static List<String> texts(View view) {
            List<String> list = new ArrayList<>();
            if (!view.isShown()) return list;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                list.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            return list;
        }
    }
}
