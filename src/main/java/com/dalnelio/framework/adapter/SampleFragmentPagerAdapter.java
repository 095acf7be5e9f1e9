package com.dalnelio.framework.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 按 FragmentPagerModel 列表提供页面和标题的 ViewPager 适配器
 */
public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<FragmentPagerModel> listFragmentPager;

    public SampleFragmentPagerAdapter(Activity context, FragmentManager fm, List<FragmentPagerModel> listFragmentPager) {
        super(fm);
        this.listFragmentPager = listFragmentPager;
    }

    @Override
    public Fragment getItem(int position) {
        return listFragmentPager.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return listFragmentPager.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listFragmentPager.get(position).getTitle();
    }
}
