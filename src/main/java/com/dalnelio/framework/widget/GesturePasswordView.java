/*
 * Draws a 3×3 grid of dot outlines, lets one finger stroke through them, and turns the stroke into
 * a string of dot indices. Touch events feed hitPoint, which appends to the shared selected list;
 * onDraw reads that list, the finger position and the error flag. On release, onPatternDone either
 * hands the string to the setup listener or compares it with the stored password, showing a
 * mismatch in the error colour until a delayed clear. clearPattern is the one place that resets
 * the gesture, and it also cancels that delayed clear.
 */
package com.dalnelio.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalnelio.framework.utils.CommonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码。手势为所连点序号（0-8，从左上起按行）组成的字符串；
 * 未设置原密码时松手回调 OnGesturePasswordListener，设置了原密码（setOldPwd）时比对后回调 OnGesturePasswordVerifyListener。
 */
public class GesturePasswordView extends View {

    public interface OnGesturePasswordListener {
        /**
         * Called in setup mode with the finished pattern, after the grid has already been cleared.
         */
        void onGesturePassword(String gesturePassword);
    }

    public interface OnGesturePasswordVerifyListener {
        /**
         * Called after every verify attempt; when result is false the error colour is still
         * showing and clears 800 ms later.
         */
        void onVerify(boolean result);
    }

    private static final int ERROR_COLOR = Color.rgb(0xF0, 0x50, 0x50);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Centres of the nine dots, indexed row by row; they are filled in by onSizeChanged and read
     * by both drawing and hit-testing.
     */
    private final float[] cx = new float[9];
    private final float[] cy = new float[9];
    private float radius;
    /**
     * Dot indices in the order they were hit. hitPoint skips dots already present, so the list has
     * no duplicates and at most nine entries.
     */
    private final List<Integer> selected = new ArrayList<>();
    private float touchX, touchY;
    private boolean touching;
    private boolean error;

    private int nomalBackgroundColor = Color.LTGRAY;
    private int nomalLineColor = Color.rgb(0x53, 0xca, 0xc3);

    /**
     * A non-empty oldPwd switches release handling from setup to verify. An empty string counts as
     * unset, because the check uses TextUtils.isEmpty.
     */
    private String oldPwd;
    private boolean isMD5;
    private OnGesturePasswordListener onGesturePasswordListener;
    private OnGesturePasswordVerifyListener onGesturePasswordVerifyListener;

    /**
     * Kept as a field so removeCallbacks in clearPattern can cancel the same pending delayed
     * clear.
     */
    private final Runnable clearRunnable = this::clearPattern;

    public GesturePasswordView(Context context) {
        this(context, null);
    }

    public GesturePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(CommonHelper.dp2px(context, 2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setNomalBackgroundColor(int color) {
        this.nomalBackgroundColor = color;
        invalidate();
    }

    public void setNomalLineColor(int color) {
        this.nomalLineColor = color;
        invalidate();
    }

    /**
     * @param oldPwd 要比对的手势
     * @param isMD5  oldPwd 是否为 CommonHelper.toMD5 之后的值
     */
    public void setOldPwd(String oldPwd, boolean isMD5) {
        this.oldPwd = oldPwd;
        this.isMD5 = isMD5;
        // Clearing here drops any half-drawn or error pattern from the previous mode.
        clearPattern();
    }

    /**
     * 清除原手势和当前图案，回到设置状态
     */
    public void clearPassword() {
        // isMD5 is left as it is; it only matters again after setOldPwd sets a new password.
        oldPwd = null;
        clearPattern();
    }

    public void setOnGesturePasswordListener(OnGesturePasswordListener listener) {
        this.onGesturePasswordListener = listener;
    }

    public void setOnGesturePasswordVerifyListener(OnGesturePasswordVerifyListener listener) {
        this.onGesturePasswordVerifyListener = listener;
    }

    private void clearPattern() {
        // Cancelling first stops a pending error clear from wiping a gesture the user has just
        // started.
        removeCallbacks(clearRunnable);
        selected.clear();
        touching = false;
        error = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For w=600, h=900: cell=200, left=0, top=150, so dot 4 (the centre) sits at (300, 450)
        // and the radius is 60.
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2, top = (h - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            // i % 3 gives the column and i / 3 the row.
            cx[i] = left + cell * (i % 3) + cell / 2;
            cy[i] = top + cell * (i / 3) + cell / 2;
        }
        radius = cell * 0.3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When error is set, the error colour replaces the line colour for every selected dot and
        // line together.
        int activeColor = error ? ERROR_COLOR : nomalLineColor;
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            paint.setColor(on ? activeColor : nomalBackgroundColor);
            canvas.drawCircle(cx[i], cy[i], radius, paint);
        }
        paint.setColor(activeColor);
        // Each line joins two consecutive selections, so the order of the list decides the shape
        // that is drawn.
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1), b = selected.get(i);
            canvas.drawLine(cx[a], cy[a], cx[b], cy[b], paint);
        }
        // While the finger is down, a line trails from the last hit dot to the current touch
        // point.
        if (touching && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(cx[last], cy[last], touchX, touchY, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int i : selected) {
            canvas.drawCircle(cx[i], cy[i], radius / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts a fresh gesture, so an error display still showing is
                // dropped at once.
                clearPattern();
                touching = true;
                hitPoint();
                break;
            case MotionEvent.ACTION_MOVE:
                hitPoint();
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // A release that hit no dot produces no callback.
                if (!selected.isEmpty()) {
                    onPatternDone();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        // Returning true for DOWN is what makes the view receive the MOVE and UP events that
        // follow.
        return true;
    }

    /**
     * At most one dot is added per event: the lowest-index unselected dot whose circle contains
     * the touch. A dot that the finger crosses between two events without a sample landing inside
     * it is not added.
     */
    private void hitPoint() {
        for (int i = 0; i < 9; i++) {
            float dx = touchX - cx[i], dy = touchY - cy[i];
            if (!selected.contains(i) && dx * dx + dy * dy <= radius * radius) {
                selected.add(i);
                return;
            }
        }
    }

    private void onPatternDone() {
        // Selections 0, 4, 8 give the pattern "048".
        StringBuilder sb = new StringBuilder();
        for (int i : selected) {
            sb.append(i);
        }
        String pattern = sb.toString();
        if (TextUtils.isEmpty(oldPwd)) {
            clearPattern();
            if (onGesturePasswordListener != null) {
                onGesturePasswordListener.onGesturePassword(pattern);
            }
            return;
        }
        // When isMD5 is set the pattern is hashed with CommonHelper.toMD5 before the comparison;
        // otherwise the strings are compared directly.
        boolean result = oldPwd.equals(isMD5 ? CommonHelper.toMD5(pattern) : pattern);
        if (result) {
            clearPattern();
        } else {
            error = true;
            // On a mismatch the pattern stays visible in the error colour for 800 ms, then
            // clearRunnable resets it.
            postDelayed(clearRunnable, 800);
        }
        if (onGesturePasswordVerifyListener != null) {
            onGesturePasswordVerifyListener.onVerify(result);
        }
    }
}
