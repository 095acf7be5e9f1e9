/*
 * Caches a row view and its child views by id. CommonAdapter builds it through get(), which
 * inflates the layout and stores the holder in the view's tag. RecyclerViewHolder wraps an already
 * inflated item view through the public constructor, which leaves the tag unset.
 */
package com.dalnelio.framework.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter 的行缓存：保存行视图及其子控件
 */
public class ViewHolder {
    /**
     * Keyed by view id. An id that findViewById cannot find is stored as null, which reads back as
     * absent, so it is looked up again on every call.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this(LayoutInflater.from(context).inflate(layoutId, parent, false));
        // The tag is what lets get() recover this holder from a recycled convertView.
        mConvertView.setTag(this);
    }

    /** The child-view cache over a row view made elsewhere (RecyclerViewHolder's item view). */
    public ViewHolder(View convertView) {
        mConvertView = convertView;
    }

    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Assumes every non-null convertView came from the private constructor above, with its tag
        // set to this holder.
        return (ViewHolder) convertView.getTag();
    }

    View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public void setText(int viewId, String text) {
        // The id must name a TextView or a subclass of it.
        TextView tv = getView(viewId);
        tv.setText(text);
    }
}
