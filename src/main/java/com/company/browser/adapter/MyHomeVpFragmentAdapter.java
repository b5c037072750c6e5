package com.company.browser.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**Pager adapter that rebuilds all its fragments whenever the data set changes.*/
public class MyHomeVpFragmentAdapter extends FragmentStatePagerAdapter {
    /**the FragmentManager.*/
    private FragmentManager fragmentManager = null;
    /**list of the page fragments.*/
    private ArrayList<Fragment> fragments = null;

    /**
     * constructor.
     *
     * @param supportFm The FragmentManager.
     * @param fragments The fragment list.
     */
    public MyHomeVpFragmentAdapter(FragmentManager supportFm, ArrayList<Fragment> fragments) {
        super(supportFm);
        this.fragmentManager = supportFm;
        // The list is kept by reference; changes to it show only after notifyDataSetChanged.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged,
     * so all fragments are destroyed and rebuilt from the list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * After a recreation the manager hands back the pages it restored, which are not in the list.
     * Such a page is dropped and the list's page is shown in its place, so the pages on screen are
     * the ones the owner updates.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        if (page != fragments.get(position)) {
            destroyItem(container, position, page);
            page = super.instantiateItem(container, position);
        }
        return page;
    }
}
