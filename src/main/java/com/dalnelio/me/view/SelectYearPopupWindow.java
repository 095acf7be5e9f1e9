/*
 * A full-screen popup that lists years from the current one down to 1980, with one extra entry
 * built from 0 at the top, and reports a tapped entry to a listener. The constructor inflates the
 * layout and configures the window, then builds the adapter over listYear before filling that
 * list. The list view's height is capped at 40% of MyApplication.WINDOW_HEIGHT. A click on the
 * content view dismisses the popup; picking an item does not close it by itself, which leaves that
 * to the listener.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.me.R;
import com.dalnelio.me.common.Common;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.model.SelectYearModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择年份
 */

public class SelectYearPopupWindow extends PopupWindow {
    private static final String TAG = "SelectYearPopupWindow";

    private Context mContext;
    private ListView lv;
    /**
     * The same list instance backs the adapter and the item click lookup, so positions in the two
     * always match.
     */
    private List<SelectYearModel> listYear;
    private CommonAdapter<SelectYearModel> adapter;
    private OnSelectYearListener listener;

    public SelectYearPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_tab_popupwindow, null);
        setContentView(view);

        lv = (ListView) view.findViewById(R.id.lv);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Focusable plus outside-touchable lets touches outside the popup close it. On older
        // platform versions this only works when a background drawable is set, which is done
        // below.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new BitmapDrawable());

        getContentView().setOnClickListener(v -> this.dismiss());

        initAdapter();
        initData();
    }

    private void initAdapter() {
        listYear = new ArrayList<>();
        this.adapter = new CommonAdapter<SelectYearModel>(this.mContext, listYear, R.layout.item_select_year_popupwindow) {
            @Override
            public void convert(ViewHolder holder, SelectYearModel selectYearModel, int position) {
                holder.setText(R.id.tv_year, selectYearModel.getText());
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes listYear directly; index 0 is the entry built from 0.
            SelectYearModel model = listYear.get(position);
            if (listener != null)
                listener.onSelect(model);
        });
    }

    private void initData() {
        listYear.clear();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        // If the current year is Y, this adds Y down to 1980, which is Y − 1979 entries. The 0
        // entry is then put in front of them.
        for (; year >= 1980; year--) {
            listYear.add(new SelectYearModel(year));
        }
        listYear.add(0, new SelectYearModel(0));
        // The adapter must be notified before the list height is measured, or the measured height
        // would not include the new rows.
        this.adapter.notifyDataSetChanged();
        int height = Common.getTotalHeightofListView(lv);
        // For example, with WINDOW_HEIGHT 1920 the cap is 768 pixels. The cast below requires the
        // list's parent in the layout to be a RelativeLayout.
        int maxHeight = (int) (MyApplication.WINDOW_HEIGHT * 0.4);
        if (height > maxHeight) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.lv.getLayoutParams();
            params.height = maxHeight;
            lv.setLayoutParams(params);
        }

    }

    @Override
    public void showAsDropDown(View anchor) {
        // Only on API 24 is the height reduced to the space below the anchor's visible bottom:
        // with a screen 1920 pixels high and an anchor bottom at 300, the height becomes 1620.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.N){
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels-rect.bottom);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * Receives the tapped entry; SelectYearView uses it to close the popup and show the choice.
     */
    public interface OnSelectYearListener {
        void onSelect(SelectYearModel selectYearModel);
    }

    public void setSelectYearListener(OnSelectYearListener listener) {
        this.listener = listener;
    }

}
