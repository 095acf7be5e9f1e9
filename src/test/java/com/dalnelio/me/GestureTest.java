/*
 * Drives the gesture-lock screens under Robolectric and checks on-screen tips, toasts, view
 * visibility and the value kept under KEY in SharedHelper. Each test either logs in through
 * AppTest or seeds KEY with the MD5 of a pattern, then opens a screen. Patterns go in through
 * draw, which turns a digit string into one touch stroke over the gesture view and then runs the
 * main looper so the screen's reaction is in place before the asserts. tips reads the prompt the
 * set screen shows. The last test stores a raw pattern under KEY to show that only its MD5 form
 * unlocks.
 */
package com.dalnelio.me;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.SharedHelper;
import com.dalnelio.me.activity.CloseGesturePasswordActivity;
import com.dalnelio.me.activity.GesturePasswordActivity;
import com.dalnelio.me.activity.LoginActivity;
import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.activity.ModifyGesturePasswordActivity;
import com.dalnelio.me.activity.PasswordActivity;
import com.dalnelio.me.activity.PersonalCenterActivity;
import com.dalnelio.me.activity.WithActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.utill.AppsDataSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gesture lock: set, change, turn off, unlock in MainActivity, and "forgot". */
public class GestureTest extends AppTest {
    /**
     * Preference key that holds the MD5 of the gesture pattern; an empty string means no gesture
     * is set, which the turn-off and forgot paths both leave behind.
     */
    private static final String KEY = "is_gesture_password";

    @Test
    public void gestureIsSetFromPersonalCenter() throws Exception {
        login();
        PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // With no gesture yet the reset row is hidden; after a gesture is set the rows swap, reset
        // shown and set hidden, as the end of the test checks.
        assertEquals(View.GONE, pc.findViewById(R.id.ll_reset_gesture_password).getVisibility());
        pc.findViewById(R.id.rl_gesture_password).performClick();
        GesturePasswordActivity set = next(pc, GesturePasswordActivity.class);
        // The set screen takes the pattern twice: the first stroke only changes the tip to ask for
        // a second drawing, and nothing is stored until the second one matches.
        draw(set, "0125");
        assertEquals("请再次绘制手势图案", tips(set));
        draw(set, "0125");
        assertTrue(set.isFinishing());
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // The stored value is the MD5 of the digit string, so the order of the dots 0, 1, 2, 5 is
        // what counts.
        assertEquals(CommonHelper.toMD5("0125"), SharedHelper.get(KEY, ""));
        back(pc, set);
        assertEquals(View.VISIBLE, pc.findViewById(R.id.ll_reset_gesture_password).getVisibility());
        assertEquals(View.GONE, pc.findViewById(R.id.rl_gesture_password).getVisibility());
    }

    @Test
    public void gestureIsChangedAndTurnedOffFromPasswordActivity() throws Exception {
        login();
        // Seeds an existing gesture directly and skips the set screen; the modify and close
        // screens check drawings against this hash.
        SharedHelper.put(KEY, CommonHelper.toMD5("0246"));
        PasswordActivity rows = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertEquals(View.GONE, rows.findViewById(R.id.ll_setting_password).getVisibility());
        rows.findViewById(R.id.tv_modify_gesture_password).performClick();
        ModifyGesturePasswordActivity modify = next(rows, ModifyGesturePasswordActivity.class);
        // A wrong old pattern gives the error toast and keeps the modify screen open; the right
        // one closes it and opens the set screen for the new pattern.
        draw(modify, "0124");
        assertEquals("您输入的原始手势密码有误，请重新输入", ShadowToast.getTextOfLatestToast());
        draw(modify, "0246");
        assertTrue(modify.isFinishing());
        GesturePasswordActivity set = next(modify, GesturePasswordActivity.class);
        // A stroke of only three dots is accepted as a new pattern.
        draw(set, "852");
        draw(set, "852");
        assertEquals(CommonHelper.toMD5("852"), SharedHelper.get(KEY, ""));

        rows.findViewById(R.id.tv_close_gesture_password).performClick();
        CloseGesturePasswordActivity close = next(rows, CloseGesturePasswordActivity.class);
        // Clears the last toast so the next assert can't pass on the identical message left over
        // from the modify screen.
        ShadowToast.reset();
        draw(close, "0246");
        assertEquals("您输入的原始手势密码有误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The close screen now checks against the new pattern, so the old one fails; the right one
        // empties KEY, which turns the lock off.
        draw(close, "852");
        assertTrue(close.isFinishing());
        assertEquals("", SharedHelper.get(KEY, ""));
        back(rows, close);
        assertEquals(View.VISIBLE, rows.findViewById(R.id.ll_setting_password).getVisibility());
        assertEquals(View.GONE, rows.findViewById(R.id.ll_close_gesture_password).getVisibility());
    }

    @Test
    public void mainActivityUnlocksWithTheGestureAndForgotLeadsToANewLogin() throws Exception {
        login();
        SharedHelper.put(KEY, CommonHelper.toMD5("3456"));
        AppsDataSetting.getInstance().write("is_request_permission", "1");
        MyApplication.cleanUserCache();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_with).performClick();
        // Runs the posted work from the tab click so the lock overlay is up before drawing on it.
        shadowOf(Looper.getMainLooper()).idle();
        // A pattern that is only a prefix of the stored one is refused and the overlay fl_wrap
        // stays visible.
        draw(main, "345");
        assertEquals("您输入的手势密码有误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_wrap).getVisibility());
        draw(main, "3456");
        assertEquals(View.GONE, main.findViewById(R.id.fl_wrap).getVisibility());
        // MainActivity keeps its tab activities in a private LocalActivityManager, read by
        // reflection to check that the tab clicked before unlocking is the one now shown.
        LocalActivityManager tabs = ReflectionHelpers.getField(main, "localActivityManager");
        assertTrue(tabs.getCurrentActivity() instanceof WithActivity);

        MyApplication.cleanUserCache();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.ll_book).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Forgot, once confirmed with the dialog's right button, clears the cached user and the
        // gesture, starts LoginActivity and finishes MainActivity.
        again.findViewById(R.id.tv_forget).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("忘记手势密码,需要重新登录,且重新设置手势密码", ((TextView) d.findViewById(R.id.dbd_tv_message)).getText().toString());
        d.findViewById(R.id.dbd_btn_right).performClick();
        assertNull(MyApplication.getCacheUser());
        assertEquals("", SharedHelper.get(KEY, ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void twoDrawingsMustMatchAndTheStoredMd5IsWhatUnlocks() throws Exception {
        login();
        // Built directly instead of from a menu, so only the set screen's own matching is under
        // test.
        GesturePasswordActivity set = Robolectric.buildActivity(GesturePasswordActivity.class).setup().get();
        draw(set, "036");
        draw(set, "038");
        // A differing second drawing shows the mismatch tip and the reset button and stores
        // nothing.
        assertEquals("两次图案不一致，请重试", tips(set));
        assertEquals(View.VISIBLE, set.findViewById(R.id.tv_reset).getVisibility());
        assertEquals("", SharedHelper.get(KEY, ""));
        // Reset goes back to the first-drawing prompt, so the next two strokes form a fresh pair.
        set.findViewById(R.id.tv_reset).performClick();
        assertEquals("请绘制手势图案", tips(set));
        draw(set, "038");
        draw(set, "038");
        assertEquals(CommonHelper.toMD5("038"), SharedHelper.get(KEY, ""));

        // Stores the pattern in plain form instead of its hash: the close screen compares against
        // the MD5 of the drawing, so the right digits fail, the screen stays open and KEY is
        // untouched.
        SharedHelper.put(KEY, "038");
        CloseGesturePasswordActivity close = Robolectric.buildActivity(CloseGesturePasswordActivity.class).setup().get();
        draw(close, "038");
        assertFalse(close.isFinishing());
        assertEquals("038", SharedHelper.get(KEY, ""));
    }

    /** Draws the pattern (dots 0-8, row by row) on the screen's gesture view as a finger would. */
    private static void draw(Activity a, String pattern) {
        View v = a.findViewById(R.id.gpv_password);
        // A view not yet laid out has zero width; it is then measured and laid out at 900 by 900
        // pixels so the dot grid has real coordinates.
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 900, 900);
        }
        // The grid is a centred square of three by three cells sized by the shorter side; at 900
        // by 900 each cell is 300 and both offsets are 0.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        float left = (v.getWidth() - cell * 3) / 2, top = (v.getHeight() - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < pattern.length(); i++) {
            // Dots are numbered row by row: dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so with
            // 300-pixel cells its centre is (750, 450).
            int dot = pattern.charAt(i) - '0';
            x = left + cell * (dot % 3) + cell / 2;
            y = top + cell * (dot / 3) + cell / 2;
            // The first dot opens the stroke with DOWN and each later dot is a MOVE to its centre,
            // all with one timestamp.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP at the last dot's position ends the stroke; an empty pattern would send only this UP,
        // at (0, 0).
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs whatever the view posted on UP, so tips, toasts and
        // finishing are visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the prompt line of the screen, which changes between first drawing, second drawing and
     * mismatch.
     */
    private static String tips(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_tips)).getText().toString();
    }

}
