/*
 * A three-item plus menu built on BasePlusMenuView. fillViews inflates the items, adds them to the
 * inherited mViews list and subscribes this view to each item's animation-finished event.
 * openAction runs the base handling first and then passes the tapped view to an optional
 * OnMenuActionListener.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalnelio.me.R;

public class PlusMenuView extends BasePlusMenuView implements ScalableTextView.AnimationFinishedListener {

    private Context mContext;
    private ScalableTextView stv_with;
    private ScalableTextView stv_gifts;
    private ScalableTextView stv_remind;
    private OnMenuActionListener listener;

    public PlusMenuView(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void fillViews(Context context) {
        // attachToRoot is true, so the layout is added directly under this view and mRootView
        // refers to this view.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_plus_menu, this, true);

        stv_with = (ScalableTextView) findViewById(R.id.stv_with);
        stv_gifts = (ScalableTextView) findViewById(R.id.stv_gifts);
        stv_remind = (ScalableTextView) findViewById(R.id.stv_remind);
        mViews.add(stv_with);
        mViews.add(stv_gifts);
        mViews.add(stv_remind);

        stv_with.setAnimationFinishedListener(this);
        stv_gifts.setAnimationFinishedListener(this);
        stv_remind.setAnimationFinishedListener(this);
    }

    @Override
    public void openAction(View view) {
        // The base action runs before the listener, which receives the same view that was tapped.
        super.openAction(view);
        if (listener != null)
            listener.onAction(view);
    }

    public void setOnMenuActionListener(OnMenuActionListener listener) {
        this.listener = listener;
    }

    public interface OnMenuActionListener {
        void onAction(View view);
    }
}
