/*
 * Copies every touch event and steers it through a NestedScrollingChildHelper before WebView
 * handles the copy. Down starts a vertical nested scroll, move offers the drag to the parent
 * first, and up or cancel ends it. Every NestedScrollingChild method delegates to childHelper,
 * which holds the parent link and the enabled flag.
 */
package com.company.browser.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

// WebView that offers each vertical drag to its nested scrolling parent before scrolling the page itself.
public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    /**
     * Holds the nested scrolling state and is created in init by both constructors.
     */
    private NestedScrollingChildHelper childHelper;
    /**
     * Reused output arrays for dispatchNestedPreScroll. Index 1 gets the y the parent consumed and
     * this view's shift in the window.
     */
    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];
    /**
     * Y of the previous event in view coordinates, taken after any offset correction.
     */
    private int lastY;

    public NestedScrollWebView(Context context) {
        super(context);
        init();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Works on a copy so that offsetLocation leaves the caller's event alone. The copy is
        // recycled once WebView has seen it.
        MotionEvent event = MotionEvent.obtain(ev);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) event.getY();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving from y 200 to y 150 gives dy 50, a scroll towards the content
                // below.
                int dy = lastY - (int) event.getY();
                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                    // The parent moved this view along with the finger; shift the event by the same
                    // amount so the page does not scroll that part a second time.
                    event.offsetLocation(0, -scrollOffset[1]);
                }
                // Read after the offset, so the next move is measured against the view's new
                // position.
                lastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the nested scroll on both a release and a cancelled gesture, so the parent
                // is never left mid-scroll.
                stopNestedScroll();
                break;
        }
        super.onTouchEvent(event);
        event.recycle();
        // Keeps the whole gesture, so every move of it reaches the nested scroll.
        return true;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
