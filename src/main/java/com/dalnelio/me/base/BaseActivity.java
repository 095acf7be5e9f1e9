/*
 * Base for the app's activities. onCreate registers each one with AppManager, reads the test flag
 * from resources, then runs the subclass hooks in a fixed order: initView, initData,
 * initCommonBar, fillView and bindListener. Since the header views are looked up just before
 * fillView, subclasses can set the header there. The back key finishes the activity through
 * onGoBack.
 */
package com.dalnelio.me.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalnelio.framework.utils.AppManager;
import com.dalnelio.me.R;

/**
 * 功能：Activity 基类
 * 
 */
public abstract class BaseActivity extends FragmentActivity {
    public Activity mContext;
    /**
     * Boolean.parseBoolean is true only for the text true in any case, so any other is_test value
     * sets false; the default true holds only before onCreate.
     */
    public boolean isTest = true;
    public TextView tv_head_left;
    public TextView tv_head_title;
    public TextView tv_head_right;
    public ImageButton btn_head_right;
    private String className;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        isTest = Boolean.parseBoolean(getResources().getString(R.string.is_test));
        // Set before the hooks so subclasses can use mContext inside initView.
        mContext = this;
        initView();
        initData();
        initCommonBar();
        fillView();
        bindListener();
        className = this.getClass().getSimpleName();
    }
    
    public void initCommonBar() {
    	// A header view is found only if initView set a layout that contains it; missing ones stay
    	// null and are skipped below.
    	tv_head_left = (TextView) this.findViewById(R.id.tv_head_left);
    	tv_head_title = (TextView) this.findViewById(R.id.tv_head_title);
    	tv_head_right = (TextView)this.findViewById(R.id.tv_head_right);
    	btn_head_right = (ImageButton)this.findViewById(R.id.btn_head_right);
        if (tv_head_title != null)
        	tv_head_title.setText("");
        if (tv_head_right != null)
        	tv_head_right.setVisibility(View.GONE);
        if (btn_head_right != null)
        	btn_head_right.setVisibility(View.GONE);
    }
    /**
     * 系统后退事件处理
     * 
     * @param view
     */
    public void onGoBack(View view) {
        this.finish();
    }
    /**
     * 点击事件
     * 
     * @param v
     */
    public void onClick(View v) {
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls onGoBack with a null view and never reaches the superclass, so an override of
        // onGoBack must not use its view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 默认返回按钮处理
            onGoBack(null);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * 初始化界面，设置视图
     */
    public abstract void initView();
    /**
     * 填充数据
     */
    public abstract void fillView();
    /**
     * 初始化数据
     */
    public abstract void initData();
    /**
     * 绑定事件
     */
    public void bindListener() {
    }
}
