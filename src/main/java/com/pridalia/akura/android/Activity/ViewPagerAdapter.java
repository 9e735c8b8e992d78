/*
 * Keeps two parallel lists that addFragment fills together, so index i of each describes the same
 * page. The ViewPager reads the pages by position through getCount, getItem and getPageTitle.
 */
package com.pridalia.akura.android.Activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tabbed screen: each fragment is shown under its tab title, in the order added.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Always the same length as titleList, because addFragment is the only method that adds to
     * either list.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
