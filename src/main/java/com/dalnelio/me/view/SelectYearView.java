/*
 * A tappable bar showing the chosen year. Each tap builds a new SelectYearPopupWindow and shows it
 * below view_split. Picking a year closes that popup, stores and displays the choice, and then
 * forwards it to an optional outside listener.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelio.me.R;
import com.dalnelio.me.model.SelectYearModel;

public class SelectYearView extends LinearLayout {

    private Context mContext;
    private SelectYearPopupWindow.OnSelectYearListener listener;

    private RelativeLayout rl_wrap;
    private View view_split;
    private TextView tv_year;
    /**
     * Starts on the 0 entry, which matches the top item of the popup list.
     */
    private SelectYearModel yearModel =new SelectYearModel(0);

    public SelectYearView(Context context) {
        this(context, null);
    }

    public SelectYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_select_year, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
        this.addView(view);
        this.rl_wrap = findViewById(R.id.rl_wrap);
        this.view_split = findViewById(R.id.view_split);
        this.tv_year = findViewById(R.id.tv_year);
        this.rl_wrap.setOnClickListener(v -> {
            showPopupWindow(this.view_split);
        });
    }

    private void showPopupWindow(View view_split) {
        // A fresh popup is built on every tap, so its year list is regenerated each time it opens.
        SelectYearPopupWindow window =new SelectYearPopupWindow(mContext);
        window.setSelectYearListener(selectYearModel -> {
            // The popup is closed before the state is updated, and the outside listener is called
            // last, so it already sees the new yearModel and text.
            window.dismiss();
            this.yearModel =selectYearModel;
            this.tv_year.setText(selectYearModel.getText());
            if(listener!=null)
                listener.onSelect(this.yearModel);
        });
        window.showAsDropDown(view_split);
    }

    public void setSelectYearListener(SelectYearPopupWindow.OnSelectYearListener listener) {
        this.listener = listener;
    }
}
