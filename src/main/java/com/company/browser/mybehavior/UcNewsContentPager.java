/*
 * While pagingEnabled is false, both touch handlers return false without reaching ViewPager, so
 * drags pass on and the page never moves by hand.
 */
package com.company.browser.mybehavior;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// ViewPager of the home news pages, kept in step with its tab row; swiping can be switched off.
public class UcNewsContentPager extends ViewPager {
    // Off at first: the news header starts expanded, and swiping is locked while it is.
    private boolean pagingEnabled = false;

    public UcNewsContentPager(Context context) {
        super(context);
    }

    public UcNewsContentPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupTabLayout(TabLayout tabLayout) {
        // Page changes move the tab indicator, and tab taps call setCurrentItem, which still works
        // while swiping is locked.
        addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this));
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits: when paging is disabled, ViewPager never sees the event and starts no
        // drag of its own.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
