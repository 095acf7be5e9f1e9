package com.dalnelio.me.base;

import android.view.View;
import android.widget.TextView;

import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.xlstview.XListView;
import com.dalnelio.me.common.SysConstant;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView 基类
 * 
 */
public abstract class ListViewBase extends BaseActivity {
    protected XListView lv_common;
    protected TextView tv_tips;
    protected CommonAdapter adapter;
    /**
     * Pages are numbered from 1. Refresh resets the number to 1, and load more advances it before
     * fetching.
     */
    protected int pageIndex = 1;
    protected int totalRecord;
    protected int localRecord = 0;
    protected View empty_view;
    
    /*
     * 初始化列表
     */
	protected void initListView() {
		lv_common.setDividerHeight(10);
		lv_common.setPullLoadEnable(true);
        lv_common.setPullRefreshEnable(true);
        lv_common.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 刷新
				pageIndex = 1;
				getData();
			}
			@Override
			public void onInit() {
				// 初始化
                getData();
            }
			@Override
			public void onLoadMore() {
				// 加载更多
				pageIndex++;
				getData();
            }

        });
		// adapter must already be assigned, because it is attached here only once.
		lv_common.setAdapter(adapter);
	}
	    
	/*
     * 刷新列表
     */
	protected void refreshListView(int recordsReturned) {
		// The list shows empty only when this page and localRecord are both 0, so subclasses must
		// keep localRecord current. A page of fewer than 20 records marks the list full; for
		// example, 7 returned means no more loading. PAGE_SIZE must match the page size getData
		// requests. Scrolling back to the top happens only in state 0, the initial load.
		stopLoad();
        // 判断是否有数据
        // 完全没数据了
        if (recordsReturned == 0 && localRecord == 0)
        	lv_common.loadEmpty();
        // 本次获取数据少于约定数量
        else if (recordsReturned < SysConstant.PAGE_SIZE)
        	lv_common.loadFull();
        // 刷新列表后滚动到指定位置
        if (lv_common.getState() == 0)
        	lv_common.setSelectionFromTop(0, 0);
        // 刷新列表
        adapter.notifyDataSetChanged();
		// 刷新更新时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String refreshTime = dateFormat.format(new Date(System.currentTimeMillis()));
		lv_common.setRefreshTime(refreshTime);
	}
    
	/**
	 * message is not shown here; only the list's error state is set.
	 */
	protected void onError(String message) {
        stopLoad();
        lv_common.onError();
    }
    
	protected void stopLoad() {
    	// States are 0 for initial load, 1 for load more and 2 for refresh; any other value leaves
    	// nothing to stop.
    	switch (lv_common.getState()) {
		case 0:
			// 停止初始化
			lv_common.stopInit();
			break;
		case 1:
			// 停止加载更多
			lv_common.stopLoadMore();
			break;
		case 2:
			// 停止刷新
			lv_common.stopRefresh();
			break;
		default:
			break;
		}
	}
    
    protected abstract void getData();
}
