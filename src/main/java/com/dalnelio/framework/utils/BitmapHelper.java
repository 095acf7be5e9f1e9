/*
 * Renders a laid-out View into a new bitmap.
 */
package com.dalnelio.framework.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 功能描述：位图工具
 */
public class BitmapHelper {

    /**
     * 把已布局的 View 绘制成 Bitmap
     */
    public static Bitmap getViewBitmap(View view) {
        // Before layout the width or height is 0, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
