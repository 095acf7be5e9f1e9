/*
 * Scroll listener that turns a SwipeRefreshLayout's pull-to-refresh on only while the list is at
 * its very top.
 */
package com.dalnelio.framework.extended;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

/**
 * 列表滚动到顶部时才允许 SwipeRefreshLayout 下拉刷新
 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
    private final SwipeRefreshLayout mSwipeView;

    public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
        this.mSwipeView = swipeView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list counts as at the top. Otherwise the first item must be visible, with its
        // top edge not above the list's top padding.
        boolean atTop = view.getChildCount() == 0
                || (firstVisibleItem == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
        mSwipeView.setEnabled(atTop);
    }
}
