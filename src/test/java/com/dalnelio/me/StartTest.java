/*
 * Drives the app's launch path and its first-run consent dialog under Robolectric. The launch test
 * checks that the splash activity starts MainActivity only after its delay. It then checks that
 * MainActivity hosts HomeActivity through a LocalActivityManager whose child is destroyed along
 * with it. The two consent tests click one of the dialog's buttons and check the stored
 * "is_request_permission" value ("1" accept, "2" decline), whether the activity finishes, and
 * whether the dialog comes back on the next launch.
 */
package com.dalnelio.me;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;

import com.dalnelio.me.activity.HomeActivity;
import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.activity.StartActivity;
import com.dalnelio.me.utill.AppsDataSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentReachesMainActivityWithTheHomeTab() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dalnelio.me", StartActivity.class.getName());
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // Idling 1900 ms and then another 100 ms pins the start between those marks: the null
        // check in between fails if MainActivity starts too early, and the lookup after it fails
        // if it starts late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The tab host is a private field, so it is read by name through reflection; renaming that
        // field breaks the lookup.
        LocalActivityManager tabs = ReflectionHelpers.getField(main.get(), "localActivityManager");
        Activity home = tabs.getCurrentActivity();
        assertTrue(home instanceof HomeActivity);
        // Driving the controller through destroy checks that the hosted tab activity is torn down
        // along with its host.
        main.pause().stop().destroy();
        assertTrue(home.isDestroyed());
    }

    @Test
    public void acceptingTheConsentStoresOneAndKeepsTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_user_sure).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertEquals("1", AppsDataSetting.getInstance().read("is_request_permission", ""));

        // With "1" stored, a second MainActivity must not open a new dialog, so the latest dialog
        // is still the first one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningTheConsentStoresTwoClosesTheAppAndAsksAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_user_cancel).performClick();
        assertTrue(main.isFinishing());
        assertEquals("2", AppsDataSetting.getInstance().read("is_request_permission", ""));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Declining only finishes the activity, so the next launch must show a new dialog that is
        // visible.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
