/*
 * A full-screen, focusable popup that holds one ListView inflated from view_tab_popupwindow.
 * Subclasses fill lv and then call limitListHeight to cap how tall it can grow. A click that
 * reaches the root content view dismisses the popup. On Android 7.0 (API 24 only), showAsDropDown
 * first sizes the popup to the space below the anchor.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalnelio.me.R;
import com.dalnelio.me.common.Common;
import com.dalnelio.me.common.MyApplication;

/**
 * 注释: 列表弹出窗口（事由、账簿）的共用部分
 */
abstract class TabPopupWindow extends PopupWindow {

    protected Context mContext;
    protected ListView lv;

    TabPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_tab_popupwindow, null);
        setContentView(view);
        lv = (ListView) view.findViewById(R.id.lv);

        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setBackgroundDrawable(new BitmapDrawable());

        // The listener sits on the root view, so a tap on the area around the list closes the
        // popup.
        getContentView().setOnClickListener(v -> dismiss());
    }

    /**
     * Called once the list is filled: the list is capped at 40% of the window height, so a
     * 2000 px window allows 800 px. The ListView's parent must be a RelativeLayout for this cast.
     */
    protected void limitListHeight() {
        int heightListView = Common.getTotalHeightofListView(lv);
        int height = (int) (MyApplication.WINDOW_HEIGHT * 0.4);
        // The list is only ever shrunk, never stretched: a list shorter than the cap keeps the
        // height its layout gives it.
        if (heightListView > height) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lv.getLayoutParams();
            params.height = height;
            lv.setLayoutParams(params);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Example: on a 1920 px tall display with the anchor's visible bottom at 300 px, the popup
        // height becomes 1620 px.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels-visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }
}
