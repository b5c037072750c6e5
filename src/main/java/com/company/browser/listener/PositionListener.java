package com.company.browser.listener;

import android.view.View;

/**
 * Reports moves, adds and removes by position, plus child view clicks.
 */
public interface PositionListener {

    void onPositionChanged(int fromPosition, int toPosition);

    void onPositionAdded(int position, int size);

    void onPositionRemoved(int position, int size);

    void onViewClick(View clickChild, int position, int firstVisibleItem);

}
