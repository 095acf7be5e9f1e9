/*
 * Pairs a tab title with the Fragment shown on that ViewPager page, for
 * SampleFragmentPagerAdapter.
 */
package com.dalnelio.framework.adapter;

import android.support.v4.app.Fragment;

/**
 * ViewPager 的一页：标题 + Fragment
 */
public class FragmentPagerModel {
    private String title;
    private Fragment fragment;

    public FragmentPagerModel(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
