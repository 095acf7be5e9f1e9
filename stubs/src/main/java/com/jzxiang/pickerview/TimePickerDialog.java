// Stand-in for the jzxiang pickerview library (not served by any registry), written from the app's callers.
// Only Type.HOURS_MINS is used: the dialog shows a platform TimePicker (pre-API-23 accessors, minSdk 19) and reports the chosen time on the same day.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * 时间选择对话框（时:分）
 */
public class TimePickerDialog extends DialogFragment {
    private int mThemeColor;
    private String mTitle;
    /**
     * Left unset, this stays 0, so the dialog opens at the epoch's local time and reports a time
     * on that day; the library starts from the current time.
     */
    private long mCurrentMillseconds;
    private OnDateSetListener mCallBack;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrentMillseconds);
        final TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(true);
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        TextView title = new TextView(getActivity());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(mThemeColor);
        title.setText(mTitle);

        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(title)
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
                    calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    mCallBack.onDateSet(TimePickerDialog.this, calendar.getTimeInMillis());
                })
                .create();
    }

    public static class Builder {
        private final TimePickerDialog mDialog = new TimePickerDialog();

        /**
         * The type is ignored here, so the dialog always shows hours and minutes; in the library
         * the type chooses which wheels appear.
         */
        public Builder setType(Type type) {//仅有 HOURS_MINS
            return this;
        }

        public Builder setThemeColor(int color) {
            mDialog.mThemeColor = color;
            return this;
        }

        public Builder setTitleStringId(String title) {
            mDialog.mTitle = title;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            mDialog.mCurrentMillseconds = millseconds;
            return this;
        }

        public Builder setCallBack(OnDateSetListener callBack) {
            mDialog.mCallBack = callBack;
            return this;
        }

        public TimePickerDialog build() {
            return mDialog;
        }
    }
}
