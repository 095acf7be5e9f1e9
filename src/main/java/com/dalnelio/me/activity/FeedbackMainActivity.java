/*
 * Hosts three feedback fragments in a ViewPager with a line tab indicator. The order of
 * listFragmentPager fixes the tab indices: 0 submits feedback, 1 is the user's own feedback and 2
 * is other feedback. The starting tab comes from the TAB_INDEX intent extra, defaulting to 0. The
 * adapter is set, then the indicator is attached, and only then is the current item chosen.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;

import com.dalnelio.framework.adapter.FragmentPagerModel;
import com.dalnelio.framework.adapter.SampleFragmentPagerAdapter;
import com.dalnelio.framework.widget.viewpagerindicator.LinePagerIndicator;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.fragment.FeedbackFragment;
import com.dalnelio.me.fragment.MyFeedbackFragment;
import com.dalnelio.me.fragment.OtherFeedbackFragment;

import java.util.ArrayList;
import java.util.List;

public class FeedbackMainActivity extends BaseActivity {
    /**
     * Extra key callers use to choose the starting tab, for example 1 to open "我的反馈".
     */
    public static final String TAB_INDEX = "tab_index";
    private ViewPager view_pager;
    private LinePagerIndicator line_tab_indicator;
    private List<FragmentPagerModel> listFragmentPager;
    private SampleFragmentPagerAdapter adapter;
    // 页签索引，用于外部跳转
    private int tabIndex = 0;

    @Override
    public void initView() {
        setContentView(R.layout.activity_feedback_main);
        line_tab_indicator = (LinePagerIndicator) findViewById(R.id.line_tab_indicator);
        // Selected tab text and the indicator line share the app color on a white background.
        line_tab_indicator.setSelectedColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setIndicatorColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setBackgroundColor(Color.WHITE);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        tabIndex = intent.getIntExtra(TAB_INDEX, 0);
        // 开始准备Fragment
        listFragmentPager = new ArrayList<>();
        listFragmentPager.add(new FragmentPagerModel("提交反馈", FeedbackFragment.newInstance()));
        listFragmentPager.add(new FragmentPagerModel("我的反馈", MyFeedbackFragment.newInstance()));
        listFragmentPager.add(new FragmentPagerModel("其它反馈", OtherFeedbackFragment.newInstance()));
        // Fragments are given to the support fragment manager through the pager adapter.
        adapter = new SampleFragmentPagerAdapter(mContext, getSupportFragmentManager(), listFragmentPager);
        view_pager.setAdapter(adapter);
        // Attached after setAdapter, so the indicator can read the tab titles.
        line_tab_indicator.setViewPager(view_pager);
        // Set last, so both the pager and the indicator move to the requested tab.
        view_pager.setCurrentItem(tabIndex);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("建议反馈");
    }
}
