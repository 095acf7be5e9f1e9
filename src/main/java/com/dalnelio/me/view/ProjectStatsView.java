/*
 * Lays out StatsModel entries two per row. setData clears the old children and inflates one row
 * layout per pair, and each cell shows a table name and its total count.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelio.me.R;
import com.dalnelio.me.model.StatsModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectStatsView extends LinearLayout {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<StatsModel> listStats = new ArrayList<>();


    public ProjectStatsView(Context context) {
        this(context, null);
    }


    public ProjectStatsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProjectStatsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<StatsModel> list){
        // list must not be null, since its size is read straight away.
        this.removeAllViews();
        listStats = list;
        // The row count rounds up: 5 entries give 5/2 = 2, plus 1 for the remainder, so 3 rows. An
        // empty list gives no rows.
        int line = listStats.size() / 2;
        if (listStats.size() % 2 > 0)
            line ++;
        for (int i = 0; i < line; i++) {
            View view = layoutInflater.inflate(R.layout.view_project_stats, null);
            this.addView(view);
            // Row i shows entry 2i on the left and entry 2i+1 on the right.
            StatsModel statsModel = list.get(i * 2);
            TextView tv_left = (TextView) view.findViewById(R.id.tv_left);
            tv_left.setText(MessageFormat.format("{0}：{1}", statsModel.getTableName(), statsModel.getTotalCount()));
            TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
            // The right cell is cleared first so an odd last row stays blank there. With 5
            // entries, row 2 holds only entry 4.
            tv_right.setText("");
            if((i * 2 + 1) <= (list.size() - 1)){
                statsModel = list.get(i * 2 + 1);
                tv_right.setText(MessageFormat.format("{0}：{1}", statsModel.getTableName(), statsModel.getTotalCount()));
            }
        }
    }
}
