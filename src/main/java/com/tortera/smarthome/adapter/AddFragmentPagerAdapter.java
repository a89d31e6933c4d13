/*
 * Serves pager pages straight from the fragment list passed in, in list order; getCount reports
 * zero pages for a null list, and getItem expects a position inside that list.
 */
package com.tortera.smarthome.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class AddFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public AddFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0: fragments.size();
    }

}
