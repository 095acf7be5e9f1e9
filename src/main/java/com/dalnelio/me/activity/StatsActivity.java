/*
 * Statistics screen that pages through five stats fragments in a ViewPager, with a tab indicator
 * in the app color. The header's left icon opens MainActivity's drawer, so the screen expects
 * MainActivity as its parent. The right icon opens SearchActivity for a result using
 * MainActivity's search request code. onGoBack is overridden with an empty body, so the header
 * back action does nothing here.
 */
package com.dalnelio.me.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalnelio.framework.adapter.FragmentPagerModel;
import com.dalnelio.framework.adapter.SampleFragmentPagerAdapter;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.widget.viewpagerindicator.SimpleViewPagerIndicator;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.fragment.stats.FriendTypeStatsFragment;
import com.dalnelio.me.fragment.stats.InStatsFragment;
import com.dalnelio.me.fragment.stats.OutStatsFragment;
import com.dalnelio.me.fragment.stats.ProjectStatsFragment;
import com.dalnelio.me.fragment.stats.SummaryStatsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计界面
 *
 */
public class StatsActivity extends BaseActivity {

    private SimpleViewPagerIndicator line_tab_indicator;
    private ViewPager view_pager;
    private List<FragmentPagerModel> listFragmentPager;
    private SampleFragmentPagerAdapter adapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_stats);
        line_tab_indicator = (SimpleViewPagerIndicator) findViewById(R.id.line_tab_indicator);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public void initData() {
        line_tab_indicator.setSelectedColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setIndicatorColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setBackgroundColor(Color.WHITE);
        // List order is tab order; index 0, the summary, is shown first.
        listFragmentPager = new ArrayList<>();
        listFragmentPager.add(new FragmentPagerModel("收/随礼汇总", SummaryStatsFragment.newInstance()));
        listFragmentPager.add(new FragmentPagerModel("我差别人礼", OutStatsFragment.newInstance()));
        listFragmentPager.add(new FragmentPagerModel("别人差我礼", InStatsFragment.newInstance()));
        listFragmentPager.add(new FragmentPagerModel("按事由统计", ProjectStatsFragment.newInstance()));
        listFragmentPager.add(new FragmentPagerModel("按亲友类型统计", FriendTypeStatsFragment.newInstance()));
        // Each FragmentPagerModel supplies both a tab title and its fragment to the adapter.
        adapter = new SampleFragmentPagerAdapter(mContext, getSupportFragmentManager(), listFragmentPager);
        view_pager.setAdapter(adapter);
        // Bound after setAdapter, so the indicator can read the pages from the pager.
        line_tab_indicator.setViewPager(view_pager);
        view_pager.setCurrentItem(0);
        // ViewPager raises any limit below 1 to its default of 1, so the neighbouring page is
        // still kept alive.
        view_pager.setOffscreenPageLimit(0);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("统计");
        Drawable setting=getResources().getDrawable(R.mipmap.ic_setting);
        // setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon would
        // not be drawn.
        setting.setBounds(0, 0, setting.getMinimumWidth(), setting.getMinimumHeight());
        tv_head_left.setCompoundDrawables(setting, null, null, null);

        tv_head_right.setVisibility(View.VISIBLE);
        // Text cleared so only the search icon appears.
        tv_head_right.setText("");
        Drawable drawable=getResources().getDrawable(R.mipmap.ic_search);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_head_right.setCompoundDrawables(null, null, drawable, null);

    }

    @Override
    public void bindListener() {
        // getParent() must be a MainActivity; otherwise the cast or call fails.
        tv_head_left.setOnClickListener(v -> ((MainActivity) getParent()).openDrawer());
    }


    @Override
    public void onGoBack(View v) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_right:
                // No extras are passed; the result goes back under
                // MainActivity.SEARCH_REQUEST_CODE.
                UIHelper.startActivityForResult(mContext, SearchActivity.class, MainActivity.SEARCH_REQUEST_CODE,null);
                break;
        }
    }
}
