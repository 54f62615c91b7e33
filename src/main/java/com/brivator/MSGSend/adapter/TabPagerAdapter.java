/*
 * Supplies tab pages and their titles to a pager from two lists that addFragment keeps in step, so
 * index i gives both the fragment and its title.
 */
package com.brivator.MSGSend.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitles = new ArrayList<>();

    @Override
    public Fragment getItem(final int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return mFragmentTitles.get(position);
    }

    /**
     * Adds to both lists together so their indices stay aligned. Nothing here notifies the pager,
     * so add pages before the adapter is used.
     */
    public void addFragment(final Fragment fragment, final String title) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
    }
}
