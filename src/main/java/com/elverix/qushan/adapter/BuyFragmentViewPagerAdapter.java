/*
 * Serves a caller-supplied list of fragments to a ViewPager, one page per entry.
 */
package com.elverix.qushan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页: 每个父分类一页
 */
public class BuyFragmentViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    public BuyFragmentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Replaces the list without notifyDataSetChanged, so it should be set before the pager reads
     * the adapter.
     */
    public void setmFragments(List<Fragment> mFragments) {
        this.mFragments = mFragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mFragments != null ? mFragments.size() : 0;
    }
}
