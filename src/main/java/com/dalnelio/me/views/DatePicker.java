/*
 * A month calendar view that draws a title row, a weekday row and a 6×7 grid of days for the month
 * stored in mMonth, and handles taps and horizontal flings through one GestureDetector. Touches go
 * through onTouchEvent to the detector: taps reach onTap and flings change the month, and both
 * then redraw. onTap maps a tap back to a day by reversing the grid arithmetic of onDraw, replaces
 * the selection and sends every selected date to OnDateSelected as formatted strings. Selection,
 * colour and lunar display are also set from outside through the IPick methods, and each change
 * triggers a redraw. Lunar day names are computed only when the lunar row is on, then cached for
 * the month until another month is drawn.
 */
package com.dalnelio.me.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.me.bizs.LunarCalendar;
import com.dalnelio.me.interfaces.IPick;
import com.dalnelio.me.interfaces.OnDateSelected;
import com.dalnelio.me.interfaces.OnDrawDayListener;
import com.dalnelio.me.interfaces.OnTitleClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 注释: 月历控件. 标题行"yyyy年MM月"(两侧箭头切换月份, 点击标题回调), 星期行, 6x7 日期格;
 * 左右滑动切换月份, 点击日期选中并回调, 可在日期下显示农历
 */
public class DatePicker extends View implements IPick {

    /**
     * Begins with Sunday to match Calendar.DAY_OF_WEEK, where Sunday is 1, so DAY_OF_WEEK − 1 is
     * the column.
     */
    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
    private final SimpleDateFormat mTitleFormat = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
    // 当前显示月份的1号
    private final Calendar mMonth = Calendar.getInstance();
    /**
     * Dates are compared by day only (see dayKey), so the time of day in a stored Date does not
     * affect the highlight.
     */
    private List<Date> mSelectDates = new ArrayList<>();
    private boolean mLunarDisplay;
    private int mColor = 0xFF53CAC3;
    private OnDateSelected mOnDateSelected;
    private OnTitleClickListener mOnTitleClickListener;
    private OnDrawDayListener mOnDrawDayListener;
    // 农历日名, 以当月日期为下标; mLunarMonth 为其所属月份
    private final String[] mLunarDays = new String[32];
    /**
     * Holds the year × 12 + month key of the month that mLunarDays was filled for; -1 forces a
     * fill on the first lunar draw.
     */
    private int mLunarMonth = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    /**
     * mCellHeight only sets the preferred height in onMeasure; drawing and tapping use
     * cellHeight(), which divides the real height.
     */
    private final float mTitleHeight, mWeekHeight, mCellHeight;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTitleHeight = dp(44);
        mWeekHeight = dp(28);
        mCellHeight = dp(50);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Must run before the first draw so mMonth already points at day 1 of the current month.
        setMonth(new Date());
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down event makes the view keep the gesture, without which the
                // detector would never see the tap or the fling.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The starting event can be null when the detector did not see the down, so there
                // is nothing to measure against.
                if (e1 == null)
                    return false;
                float dx = e2.getX() - e1.getX();
                // A fling counts only if it is more horizontal than vertical and longer than 40
                // dp; a rightward swipe (dx > 0) goes to the previous month.
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > dp(40)) {
                    changeMonth(dx > 0 ? -1 : 1);
                    return true;
                }
                return false;
            }
        });
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private void setMonth(Date date) {
        // Time fields are zeroed and the day set to 1 so that adding months never clamps the day
        // (31 January plus one month would otherwise land in March) and the month keys stay
        // stable.
        mMonth.setTime(date);
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mMonth.set(Calendar.HOUR_OF_DAY, 0);
        mMonth.set(Calendar.MINUTE, 0);
        mMonth.set(Calendar.SECOND, 0);
        mMonth.set(Calendar.MILLISECOND, 0);
    }

    private void changeMonth(int amount) {
        mMonth.add(Calendar.MONTH, amount);
        invalidate();
    }

    /**
     * Month is 0-based, so 5 March 2024 gives 2024 × 10000 + 2 × 100 + 5 = 20240205; months below
     * 100 and days below 100 keep keys unique.
     */
    private static int dayKey(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A linear scan; the selection list is rebuilt by each setter, so its size is what the caller
     * passed.
     */
    private boolean isSelected(int key) {
        for (Date date : mSelectDates) {
            if (dayKey(date) == key)
                return true;
        }
        return false;
    }

    private float cellHeight() {
        // Six equal rows fill whatever height is left under the title and weekday rows.
        return (getHeight() - mTitleHeight - mWeekHeight) / 6f;
    }

    /**
     * Baseline that centres the current paint's text on centerY.
     */
    private float baseline(float centerY) {
        // Ascent is negative and descent positive, so subtracting their half-sum pushes the
        // baseline down until the text's visual middle sits on centerY.
        return centerY - (mPaint.ascent() + mPaint.descent()) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Asks for title + weekday row + six 50 dp rows, but resolveSize lets an exact or smaller
        // parent height win; the width is taken from the spec as given.
        int height = resolveSize((int) (mTitleHeight + mWeekHeight + 6 * mCellHeight), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float cellHeight = cellHeight();

        // 标题与切换箭头
        mPaint.setColor(Color.parseColor("#333333"));
        mPaint.setTextSize(sp(17));
        // Text size and colour are set on the shared paint before each group, since every later
        // drawText uses whatever was set last.
        canvas.drawText(mTitleFormat.format(mMonth.getTime()), getWidth() / 2f, baseline(mTitleHeight / 2), mPaint);
        mPaint.setTextSize(sp(24));
        // The arrows sit in the middle of the first and last column widths, the same zones onTap
        // treats as previous and next.
        canvas.drawText("‹", cellWidth / 2, baseline(mTitleHeight / 2), mPaint);
        canvas.drawText("›", getWidth() - cellWidth / 2, baseline(mTitleHeight / 2), mPaint);

        // 星期
        mPaint.setColor(Color.parseColor("#999999"));
        mPaint.setTextSize(sp(13));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEKS[i], cellWidth * (i + 0.5f), baseline(mTitleHeight + mWeekHeight / 2), mPaint);
        }

        // 日期
        int firstWeekDay = mMonth.get(Calendar.DAY_OF_WEEK) - 1;
        // getActualMaximum gives the real length of this month, including 29 in a leap-year
        // February.
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Single-number month key, so a cached lunar table from another month or year is never
        // reused.
        int monthKey = mMonth.get(Calendar.YEAR) * 12 + mMonth.get(Calendar.MONTH);
        // A copy, so setting its day leaves mMonth on day 1.
        Calendar day = (Calendar) mMonth.clone();
        // Fills the lunar table only when it is shown and belongs to another month; redraws of the
        // same month reuse it.
        if (mLunarDisplay && mLunarMonth != monthKey) {
            for (int d = 1; d <= days; d++) {
                day.set(Calendar.DAY_OF_MONTH, d);
                // The day name is the last two characters of the lunar text, e.g. "初五".
                String lunar = new LunarCalendar(day.getTime()).toString();
                // Entries are indexed by day, 1 to 31, which is why the array has 32 slots and
                // index 0 is never used.
                mLunarDays[d] = lunar.length() > 2 ? lunar.substring(lunar.length() - 2) : lunar;
            }
            mLunarMonth = monthKey;
        }
        int todayKey = dayKey(new Date());
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            Date date = day.getTime();
            int key = dayKey(date);
            boolean selected = isSelected(key);
            // Grid position counts from the first weekday; if the 1st is a Wednesday (firstWeekDay
            // 3), day 10 is index 12, column 5 of row 1.
            int index = firstWeekDay + d - 1;
            float centerX = cellWidth * (index % 7 + 0.5f);
            float top = mTitleHeight + mWeekHeight + index / 7 * cellHeight;
            if (selected) {
                mPaint.setColor(mColor);
                // The circle radius uses the smaller side of the cell less 3 dp, so it fits both
                // wide and tall cells.
                canvas.drawCircle(centerX, top + cellHeight / 2, Math.min(cellWidth, cellHeight) / 2 - dp(3), mPaint);
            }
            mPaint.setTextSize(sp(16));
            // Selected days draw white on the circle, today draws in the theme colour, and other
            // days draw in the default text colour.
            mPaint.setColor(selected ? Color.WHITE : key == todayKey ? mColor : Color.parseColor("#333333"));
            // With lunar on, the number sits at 45% of the cell and the lunar name 17 dp below;
            // without it, the number is centred.
            float numberY = mLunarDisplay ? top + cellHeight * 0.45f : baseline(top + cellHeight / 2);
            canvas.drawText(String.valueOf(d), centerX, numberY, mPaint);
            if (mLunarDisplay) {
                mPaint.setTextSize(sp(10));
                mPaint.setColor(selected ? Color.WHITE : Color.parseColor("#999999"));
                canvas.drawText(mLunarDays[d], centerX, numberY + dp(17), mPaint);
            }
            // Called after the built-in drawing so the listener can draw on top, at the day's
            // centre x and number baseline.
            if (mOnDrawDayListener != null)
                mOnDrawDayListener.onDrawDay(canvas, centerX, numberY, date);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        float cellWidth = getWidth() / 7f;
        // Title row: the outer column widths step the month, and any other spot goes to the title
        // listener.
        if (y < mTitleHeight) {
            if (x < cellWidth)
                changeMonth(-1);
            else if (x > getWidth() - cellWidth)
                changeMonth(1);
            else if (mOnTitleClickListener != null)
                mOnTitleClickListener.onClick();
            return;
        }
        // Taps on the weekday row do nothing.
        if (y < mTitleHeight + mWeekHeight)
            return;
        // Clamped to 6 so a tap on the very right edge, where x equals the width, still maps to
        // the last column.
        int column = Math.min((int) (x / cellWidth), 6);
        int row = (int) ((y - mTitleHeight - mWeekHeight) / cellHeight());
        // Reverses onDraw's index = firstWeekDay + d − 1: with the 1st on a Wednesday, row 1
        // column 5 gives 7 + 5 − 3 + 1 = 10.
        int d = row * 7 + column - (mMonth.get(Calendar.DAY_OF_WEEK) - 1) + 1;
        // Cells before the 1st or after the last day are blank, so taps there are ignored.
        if (d < 1 || d > mMonth.getActualMaximum(Calendar.DAY_OF_MONTH))
            return;
        Calendar day = (Calendar) mMonth.clone();
        day.set(Calendar.DAY_OF_MONTH, d);
        // Replaces any previous selection, so a tap always leaves exactly one selected day.
        setSelectDate(day.getTime());
        if (mOnDateSelected != null) {
            List<String> list = new ArrayList<>();
            for (Date date : mSelectDates)
                list.add(DateHelper.getYYYYMMDD(date));
            mOnDateSelected.selected(list);
        }
    }

    /**
     * 显示日期所在月份并选中该日期
     */
    public void initDatepicker(Date date) {
        // setMonth first so the chosen date's month is the one shown.
        setMonth(date);
        setSelectDate(date);
    }

    public Date getSelectDate() {
        // With more than one date selected, this gives only the first one in list order.
        return mSelectDates.isEmpty() ? null : mSelectDates.get(0);
    }

    @Override
    public void setSelectDate(Date selectDate) {
        // A fresh list with one entry, which drops any earlier multi-date selection.
        mSelectDates = new ArrayList<>();
        mSelectDates.add(selectDate);
        invalidate();
    }

    @Override
    public void setSelectDate(List<Date> selectedDate) {
        // Copies into a new list, so changes the caller makes to its own list later do not alter
        // the highlight.
        mSelectDates = new ArrayList<>(selectedDate);
        invalidate();
    }

    @Override
    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    public void isLunarDisplay(boolean isLunarDisplay) {
        mLunarDisplay = isLunarDisplay;
        invalidate();
    }

    @Override
    public void isSelectToday(boolean isSelectToday) {
        // false changes nothing: the displayed month and the selection stay as they were.
        if (isSelectToday)
            initDatepicker(new Date());
    }

    @Override
    public void setOnDateSelected(OnDateSelected onDateSelected) {
        mOnDateSelected = onDateSelected;
    }

    @Override
    public void setOnTitleClick(OnTitleClickListener onTitleClickListener) {
        mOnTitleClickListener = onTitleClickListener;
    }

    public void setOnDrawDayListener(OnDrawDayListener onDrawDayListener) {
        mOnDrawDayListener = onDrawDayListener;
    }
}
