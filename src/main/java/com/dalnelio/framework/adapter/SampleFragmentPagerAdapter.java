/*
 * Serves pages and titles from a list of FragmentPagerModel, in list order. It overrides
 * getItemPosition and getItemId so that rebuilding the list and calling notifyDataSetChanged swaps
 * in the new fragments.
 */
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
        // Returns the instance stored in the list rather than creating one, so the list owns the
        // fragments.
        return listFragmentPager.get(position).getFragment();
    }

    @Override
    public int getCount() {
        // The list must be non-null, since there is no null guard here.
        return listFragmentPager.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listFragmentPager.get(position).getTitle();
    }

    /**
     * 列表重建后（notifyDataSetChanged）丢弃 ViewPager 持有的旧页面，按新列表重新取页面
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * 以 Fragment 实例区分页面：新实例得到新页面，复用的实例重新挂上并重建视图（重新加载）
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(listFragmentPager.get(position).getFragment());
    }
}
