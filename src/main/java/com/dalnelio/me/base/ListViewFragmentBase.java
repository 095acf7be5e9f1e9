package com.dalnelio.me.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.xlstview.XListView;
import com.dalnelio.me.common.SysConstant;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView 基类
 * 
 */
public abstract class ListViewFragmentBase extends Fragment {
    protected XListView lv_common;
    protected TextView tv_tips;
    protected CommonAdapter adapter;
    /**
     * Pages start at 1. onInit and onRefresh reset the number to 1, and onLoadMore increments it
     * before getData runs.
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
				// 初始化（页面重建视图时也从第一页加载）
				pageIndex = 1;
                getData();
            }
			@Override
			public void onLoadMore() {
				// 加载更多
				pageIndex++;
				getData();
            }

        });
		// adapter must be set before this call; it is attached here and never again.
		lv_common.setAdapter(adapter);
	}
	    
	/*
     * 刷新列表
     */
	protected void refreshListView(int recordsReturned) {
		// An empty view appears only when recordsReturned and localRecord are both 0, so
		// localRecord has to track the rows already held. Fewer than 20 records, such as 12, marks
		// the list full, so PAGE_SIZE must equal the requested page size. The list scrolls to the top
		// only after the initial load (state 0).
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
    
	protected void onError(String message) {
		// The message is shown before the loading state is stopped. A null activity after
		// detaching is not guarded here.
		UIHelper.toastMessage(getActivity(), message);
        stopLoad();
        lv_common.onError();
    }
    
	protected void stopLoad() {
    	// Only states 0, 1 and 2 have a loading indicator to stop.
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
