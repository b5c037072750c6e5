package com.company.browser.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**Pager adapter over a fixed list of fragments.*/
public class MyVpFragmentAdapter extends FragmentPagerAdapter {
    /**fragment list.*/
    private List<Fragment> fragments = null;


    /**
     * constructor.
     *
     * @param fm        FragmentManager.
     * @param fragments fragment list.
     */
    public MyVpFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);

        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Called only when the manager holds no fragment for this position; the default item position
     * leaves existing pages in place after the list changes.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * After a recreation the manager hands back the page it restored instead of the list's; the
     * list takes it over, so callers reach the page on screen.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }
}
