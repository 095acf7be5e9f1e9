/*
 * Base RecyclerView adapter: it inflates one layout per holder and gives each item view a click
 * listener that reports the item's current position. On bind it hands the item at that position to
 * the subclass's convert. The data list is held by reference.
 */
package com.dalnelio.framework.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用 RecyclerView 适配器：子类只需实现 convert 绑定一项数据
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;
    private OnItemClickListener onItemClickListener;

    public RecyclerAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    /**
     * Can be set after holders exist, because each click handler reads this field when the click
     * happens.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(view);
        // Reads the position at click time instead of capturing it here, so moved items report
        // where they are now. NO_POSITION, which is returned for a removed item or one awaiting
        // layout, is ignored.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Reached only for positions below getItemCount, which is 0 when the list is null.
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract void convert(RecyclerViewHolder holder, T item, int position);
}
