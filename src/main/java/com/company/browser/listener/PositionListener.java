package com.company.browser.listener;

import android.view.View;

/**
 * Taps on a history row by group and child position: its bookmark star, the row and its delete image.
 */
public interface PositionListener {

    void onBookmarkClick(int groupPosition, int childPosition);

    void onItemClick(int groupPosition, int childPosition);

    void onPositionRemoved(int groupPosition, int childPosition);

    void onViewClick(View rowView, int groupPosition, int childPosition);

}
