/*
 * Hands out chart colors from a fixed ten-entry palette in rotation and makes darker shades of
 * them.
 */
package com.dalnelio.framework.utils;

import android.graphics.Color;

/**
 * 功能描述：图表配色
 */
public class ColorUtils {
    private static final int[] COLORS = {
            Color.parseColor("#33B5E5"), Color.parseColor("#AA66CC"), Color.parseColor("#99CC00"),
            Color.parseColor("#FFBB33"), Color.parseColor("#FF4444"), Color.parseColor("#0099CC"),
            Color.parseColor("#9933CC"), Color.parseColor("#669900"), Color.parseColor("#FF8800"),
            Color.parseColor("#CC0000")};
    private static final float DARKEN_FACTOR = 0.8f;
    /**
     * Shared static cursor, so every caller advances the same rotation.
     */
    private static int index = 0;

    /**
     * 依次循环取调色板中的颜色
     */
    public static int nextColor() {
        int color = COLORS[index];
        // Wraps after the tenth color back to the first.
        index = (index + 1) % COLORS.length;
        return color;
    }

    public static int darkenColor(int color) {
        // Keeps alpha and scales each channel by 0.8, truncating, so a red of 255 becomes 204.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * DARKEN_FACTOR),
                (int) (Color.green(color) * DARKEN_FACTOR), (int) (Color.blue(color) * DARKEN_FACTOR));
    }
}
