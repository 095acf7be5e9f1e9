/*
 * A text view drawn on a filled circle. onMeasure makes the view square, and onDraw paints a
 * circle in mPaint's colour before drawing the text. The colour starts as a random pick from ten
 * fixed colours and can be replaced through setBackgroundColor.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

public class RoundTextView extends TextView {

    public static final int COLOR_F7B566 = Color.parseColor("#f7b566");
    public static final int COLOR_4597D2 = Color.parseColor("#4597d2");
    public static final int COLOR_AC715A = Color.parseColor("#ac715a");
    public static final int COLOR_60756C = Color.parseColor("#60756c");
    public static final int COLOR_6485AA = Color.parseColor("#6485aa");
    public static final int COLOR_8C7120 = Color.parseColor("#8c7120");
    public static final int COLOR_BB663C = Color.parseColor("#bb663c");
    public static final int COLOR_1FCEA0 = Color.parseColor("#1fcea0");
    public static final int COLOR_9A9A9A = Color.parseColor("#9a9a9a");
    public static final int COLOR_185C72 = Color.parseColor("#185c72");
    private static int[] COLORS = {COLOR_F7B566, COLOR_4597D2, COLOR_AC715A, COLOR_60756C, COLOR_6485AA
            , COLOR_8C7120, COLOR_BB663C, COLOR_1FCEA0, COLOR_9A9A9A, COLOR_185C72};
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Context mContext;

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // One random colour per view, kept on every redraw until setBackgroundColor replaces it.
        mPaint.setColor(randomColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setAntiAlias(true);
        // The radius is half the larger side. With the square size from onMeasure, for example
        // 80x80, the circle has radius 40 and fills the view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.max(getWidth(), getHeight()) / 2, mPaint);
        // The circle is painted first so the text is drawn on top of it.
        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only the circle's paint is recoloured; super is not called, so the view's own background
        // stays unchanged.
        mPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // Uses the larger side for both sizes, so a measured 60x40 becomes 60x60.
        int size = Math.max(width, height);
        setMeasuredDimension(size, size);
    }

    public int randomColor() {
        Random random = new Random();
        // nextInt(100) gives 0 to 99 and %10 keeps the last digit, so 57 gives index 7
        // (COLOR_1FCEA0). The index always falls inside the ten-entry array.
        int index = random.nextInt(100) %10;

        return COLORS[index];
    }
}
