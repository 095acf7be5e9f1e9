/*
 * Shows a dialog with a date picker and a 24-hour time picker and reports the choice to a
 * SlideDateTimeListener. A Builder collects the FragmentManager, the listener and an optional
 * start date, and build copies them into a picker. show creates a new dialog fragment, hands it
 * the listener and the date (the current time if none was set) and shows it under TAG. Confirming
 * reports the chosen time with seconds and milliseconds set to zero. The negative button and
 * cancelling both call onDateTimeCancel.
 */
package com.dalnelio.me.slide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 注释: 日期时间选择对话框, 确定时把选中的日期时间交给 SlideDateTimeListener
 */
public class SlideDateTimePicker {

    public static final String TAG = "tagSlideDateTimeDialogFragment";

    private FragmentManager mFragmentManager;
    private SlideDateTimeListener mListener;
    private Date mInitialDate;

    private SlideDateTimePicker(FragmentManager fm) {
        this.mFragmentManager = fm;
    }

    public void show() {
        SlideDateTimeDialogFragment fragment = new SlideDateTimeDialogFragment();
        fragment.mListener = mListener;
        // Defaulting here means onCreateDialog never passes null to Calendar.setTime, which would
        // fail on it.
        fragment.mInitialDate = mInitialDate == null ? new Date() : mInitialDate;
        fragment.show(mFragmentManager, TAG);
    }

    public static class Builder {
        private FragmentManager fm;
        private SlideDateTimeListener listener;
        private Date initialDate;

        public Builder(FragmentManager fm) {
            this.fm = fm;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        /**
         * Each call to build makes a new picker, so setters called on the Builder afterwards do
         * not change pickers that were already built.
         */
        public SlideDateTimePicker build() {
            SlideDateTimePicker picker = new SlideDateTimePicker(fm);
            picker.mListener = listener;
            picker.mInitialDate = initialDate;
            return picker;
        }
    }

    public static class SlideDateTimeDialogFragment extends DialogFragment {
        private SlideDateTimeListener mListener;
        private Date mInitialDate;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mInitialDate);
            // Without a style the pickers use the compact spinner mode.
            DatePicker datePicker = new DatePicker(getActivity(), null, 0);
            datePicker.setCalendarViewShown(false);
            // Calendar.MONTH and DatePicker both count months from zero, so the value passes
            // straight through. The null change listener means the date is read only when the user
            // confirms.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
            TimePicker timePicker = new TimePicker(getActivity(), null, 0);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);

            // A tab's embedded activity has no window token of its own: show on its parent.
            Activity host = getActivity().getParent() != null ? getActivity().getParent() : getActivity();
            return new AlertDialog.Builder(host)
                    .setView(layout)
                    .setPositiveButton("确定", (dialog, which) -> {
                        // Overwrites the start calendar in place. Seconds are set to 0 here and
                        // milliseconds on the next line, so a start of 10:15:42.500 confirmed
                        // unchanged reports 10:15:00.000.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        mListener.onDateTimeSet(calendar.getTime());
                    })
                    .setNegativeButton("取消", (dialog, which) -> mListener.onDateTimeCancel())
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // A back press or a touch outside the dialog ends up here, so those also reach
            // onDateTimeCancel. mListener must be set, because it is called without a null check.
            mListener.onDateTimeCancel();
        }
    }
}
