/*
 * RecyclerView holder whose getView and setText delegate to a ViewHolder, so both adapter kinds
 * share one child-view cache.
 */
package com.dalnelio.framework.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnelio.framework.adapter.ViewHolder;

/**
 * RecyclerAdapter 的 ViewHolder，子控件缓存同 CommonAdapter 的 ViewHolder
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final ViewHolder views;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        // Uses the public ViewHolder constructor, which does not set the item view's tag.
        views = new ViewHolder(itemView);
    }

    public <T extends View> T getView(int viewId) {
        return views.getView(viewId);
    }

    public void setText(int viewId, String text) {
        views.setText(viewId, text);
    }
}
