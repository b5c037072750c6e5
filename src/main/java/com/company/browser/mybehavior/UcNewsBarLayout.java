/*
 * Collapses the first child by scrolling this whole layout, driven by nested scrolling from a
 * descendant such as the news list. Upward pre-scrolls are consumed until scrollY equals the
 * header's measured height. A drag that ends part way settles to the nearer end, and only reset()
 * brings the header back. The state goes from EXPANDED to COLLAPSING to COLLAPSED, and
 * BarStateListener is told at each step. onMeasure sizes the last child so it fills the view once
 * the header is gone.
 */
package com.company.browser.mybehavior;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout of the home screen: its first child is the header, its last child the news.
 * Scrolling the news up first scrolls this layout until the header is hidden; reset() shows it again.
 */
public class UcNewsBarLayout extends LinearLayout implements NestedScrollingParent {
    private static final int EXPANDED = 0;
    private static final int COLLAPSING = 1;
    private static final int COLLAPSED = 2;
    private NestedScrollingParentHelper parentHelper;
    private BarStateListener barStateListener;
    private int state = EXPANDED;

    public interface BarStateListener {
        void onBarCollapsed();

        void onBarExpanded();

        void onBarCollapsing();

        void onBarExpanding();
    }

    public UcNewsBarLayout(Context context) {
        super(context);
        init();
    }

    public UcNewsBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        parentHelper = new NestedScrollingParentHelper(this);
    }

    public void setBarStateListener(BarStateListener barStateListener) {
        this.barStateListener = barStateListener;
    }

    /**
     * Scrolls the header back into view.
     */
    public void reset() {
        // The early return also means no listener calls while the header is already expanded.
        if (state == EXPANDED) {
            return;
        }
        if (barStateListener != null) {
            barStateListener.onBarExpanding();
        }
        scrollTo(0, 0);
        state = EXPANDED;
        if (barStateListener != null) {
            barStateListener.onBarExpanded();
        }
    }

    private void collapse() {
        // Lands exactly on the header height, so a later onNestedPreScroll finds nothing left to
        // consume.
        scrollTo(0, getHeaderHeight());
        state = COLLAPSED;
        if (barStateListener != null) {
            barStateListener.onBarCollapsed();
        }
    }

    private int getHeaderHeight() {
        View header = getChildAt(0);
        // A missing or GONE header gives 0, so onNestedPreScroll never consumes anything and the
        // layout stays put.
        if (header == null || header.getVisibility() == GONE) {
            return 0;
        }
        return header.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The news gets all the height the children between header and news leave, so it fills
        // this layout once the header has scrolled away.
        if (getChildCount() > 1) {
            // Example: 1000 px high, no padding, header 300, tab row 100. The news is measured at
            // 900, exactly the room left when scrollY is 300.
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            for (int i = 1; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    height -= child.getMeasuredHeight();
                }
            }
            View news = getChildAt(getChildCount() - 1);
            // Re-measured with the width from the first pass; a negative leftover height is
            // clamped to 0.
            news.measure(MeasureSpec.makeMeasureSpec(news.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical scrolls are taken; horizontal ones, such as pager swipes, pass this layout
        // by.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        parentHelper.onStopNestedScroll(target);
        // A header left part way settles to the nearer end.
        if (state == COLLAPSING) {
            // Example with a 300 px header: scrollY 150 collapses it, while 149 expands it again.
            if (getScrollY() * 2 >= getHeaderHeight()) {
                collapse();
            } else {
                reset();
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int headerHeight = getHeaderHeight();
        // Only upward scrolls (dy > 0) are taken, so scrolling down never pulls the header back;
        // whatever is not consumed stays with the child.
        if (dy > 0 && getScrollY() < headerHeight) {
            if (state == EXPANDED) {
                state = COLLAPSING;
                if (barStateListener != null) {
                    barStateListener.onBarCollapsing();
                }
            }
            // Example: header 300, scrollY 250, dy 80. A step of 50 is consumed, the layout snaps
            // to 300 and the child keeps the other 30.
            int step = Math.min(dy, headerHeight - getScrollY());
            consumed[1] = step;
            if (getScrollY() + step >= headerHeight) {
                collapse();
            } else {
                scrollBy(0, step);
            }
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Returning false leaves flings entirely to the child.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }
}
