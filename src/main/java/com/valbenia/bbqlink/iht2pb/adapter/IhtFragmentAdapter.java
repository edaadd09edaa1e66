/*
 * Supplies a ViewPager with a fixed list of fragments: the page at a position is the list element
 * at that index, and the page count is the list size.
 */
package com.valbenia.bbqlink.iht2pb.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the settings screen: one page per fragment, in list order.
 */
public class IhtFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public IhtFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The caller's list is stored as is, not copied, so later changes to it change the pages.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
