/*
 * Base adapter for a ListView: it counts and indexes a caller-owned list, and routes each getView
 * through ViewHolder.get to recycle rows before handing the holder, item and position to the
 * subclass's convert. The list is held by reference, so changes to it show up after
 * notifyDataSetChanged.
 */
package com.dalnelio.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用 ListView 适配器：子类只需实现 convert 绑定一行数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be created before data arrives, and
        // getItem is then never reached.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row when convertView is null and otherwise reuses the holder from its
        // tag, so convert must set every child view on each call or recycled rows show old values.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
