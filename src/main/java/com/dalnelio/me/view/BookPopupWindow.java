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

import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.me.R;
import com.dalnelio.me.common.Common;
import com.dalnelio.me.common.DataCache;
import com.dalnelio.me.common.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 注释: 账簿列表弹出窗口
 */
public class BookPopupWindow extends PopupWindow {

    private Context mContext;
    private ListView lv;
    private CommonAdapter<AccountBook> adapter;
    private List<AccountBook> listBook;
    private OnBookListener listener;

    public BookPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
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

        // Tapping the content outside the list rows dismisses the window.
        getContentView().setOnClickListener(v -> dismiss());
        initAdapter();
        initData();
    }

    private void initAdapter() {
        listBook = new ArrayList<>();
        adapter = new CommonAdapter<AccountBook>(mContext,
                listBook, R.layout.view_project_popupwindow_item) {
            @Override
            public void convert(ViewHolder holder, AccountBook book, int i) {
                holder.setText(R.id.tv_project_name, book.getBookName());
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            AccountBook book = listBook.get(position);
            if (listener != null)
                listener.onBook(book);
        });
    }

    private void initData() {
        listBook.clear();
        List<AccountBook> list = DataCache.getAllBook();
        if (list != null)
            listBook.addAll(list);
        adapter.notifyDataSetChanged();

        // The list is capped at 40% of the window height.
        int heightListView = Common.getTotalHeightofListView(lv);
        int height = (int) (MyApplication.WINDOW_HEIGHT * 0.4);
        if (heightListView > height) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lv.getLayoutParams();
            params.height = height;
            lv.setLayoutParams(params);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 a MATCH_PARENT drop-down covers the whole screen, so it is limited to the
        // space below the anchor.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    public void setBookListener(OnBookListener listener) {
        this.listener = listener;
    }

    public interface OnBookListener {
        void onBook(AccountBook book);
    }
}
