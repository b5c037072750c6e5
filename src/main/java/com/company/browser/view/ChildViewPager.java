/*
 * Decides on every move whether the parent may intercept. It compares the horizontal and vertical
 * travel from the down point kept in downX and downY.
 */
package com.company.browser.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// ViewPager inside a scrolling parent: while it is dragged sideways the parent may not take the touch.
public class ChildViewPager extends ViewPager {
    private float downX, downY;

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claims the touch on down, before any direction is known, so the parent cannot
                // take the first moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // A drag of dx 30, dy 10 keeps the parent out, while dx 10, dy 30 lets it
                // intercept and scroll. Equal travel stays with the pager.
                getParent().requestDisallowInterceptTouchEvent(dx >= dy);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
