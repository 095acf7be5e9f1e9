/*
 * A vertical A–Z plus "#" index strip that draws 27 evenly spaced letters, highlights the touched
 * one and reports each change of letter while a finger moves over it. The touch handler and onDraw
 * share the index in choose. A move that lands on a new letter updates choose, notifies the
 * listener, shows the letter in the optional TextView set with setTextView and redraws. Lifting or
 * cancelling the touch clears the highlight, the shaded background and the floating letter.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 注释: 右侧字母索引条, 触摸时通知当前字母并在浮动文字框中显示
 */
public class SideBarView extends View {

    /**
     * Order matters: onDraw and onTouchEvent both map a position to an array index, so the drawn
     * letter and the reported letter always match.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means nothing is touched; any value from 0 to 26 is highlighted on the next draw.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener listener;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal band; a 540 px tall strip gives bands of 20 px.
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#53cac3") : Color.parseColor("#666666"));
            // Places the baseline about half a text height below each band's middle, so the letter
            // sits roughly centred in its band.
            canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + (singleHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales the touch height to a band number: y = 100 on a 540 px strip gives 100 / 540 × 27
        // = 5, which is "F". A touch above or below the strip gives a value outside 0 to 26 that
        // the range check below skips.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Finger up or cancel resets everything whatever the position, so the highlight never
        // stays after the gesture.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (mTextDialog != null)
                mTextDialog.setVisibility(View.INVISIBLE);
            invalidate();
            return true;
        }
        setBackgroundColor(Color.parseColor("#20000000"));
        // The listener fires only when the band changes, not on every move inside the same letter,
        // and touches outside the strip are ignored.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            if (listener != null)
                listener.onTouchingLetterChanged(LETTERS[index]);
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = index;
            invalidate();
        }
        // Always consumes the event so the view keeps receiving the moves and the final up of the
        // gesture.
        return true;
    }

    public void setTextView(TextView textView) {
        this.mTextDialog = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
