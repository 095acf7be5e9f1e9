/*
 * Popup list of account books taken from DataCache, with one row per book showing its name.
 * Tapping a row passes that book to the OnBookListener. It relies on mContext, lv and
 * limitListHeight inherited from TabPopupWindow.
 */
package com.dalnelio.me.view;

import android.content.Context;

import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.me.R;
import com.dalnelio.me.common.DataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 注释: 账簿列表弹出窗口
 */
public class BookPopupWindow extends TabPopupWindow {

    private CommonAdapter<AccountBook> adapter;
    private List<AccountBook> listBook;
    private OnBookListener listener;

    public BookPopupWindow(Context context) {
        super(context);
        initAdapter();
        // The adapter must already exist, because initData fills the list the adapter wraps and
        // then notifies it.
        initData();
    }

    private void initAdapter() {
        listBook = new ArrayList<>();
        adapter = new CommonAdapter<AccountBook>(mContext,
                listBook, R.layout.view_project_popupwindow_item) {
            @Override
            public void convert(ViewHolder holder, AccountBook book, int position) {
                holder.setText(R.id.tv_project_name, book.getBookName());
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // Using position as an index into listBook works because the adapter was built on this
            // same list object.
            AccountBook book = listBook.get(position);
            if (listener != null)
                listener.onBook(book);
        });
    }

    private void initData() {
        listBook.clear();
        List<AccountBook> list = DataCache.getAllBook();
        // A null result from the cache leaves the list empty instead of causing an error.
        if (list != null)
            listBook.addAll(list);
        adapter.notifyDataSetChanged();

        limitListHeight();
    }

    public void setBookListener(OnBookListener listener) {
        this.listener = listener;
    }

    public interface OnBookListener {
        void onBook(AccountBook book);
    }
}
