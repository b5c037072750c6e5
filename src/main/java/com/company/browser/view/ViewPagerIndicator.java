/*
 * The constructor fills dotLayout with count small gray oval views, and every dot stays that way
 * until onPageSelected runs. Used as a ViewPager listener, onPageSelected then recolors and
 * resizes the dots so that only the one at the selected position is blue and larger.
 */
package com.company.browser.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

// Page change listener that shows one dot per page in a LinearLayout, the current page's dot larger and blue.
public class ViewPagerIndicator implements ViewPager.OnPageChangeListener {
    private static final int COLOR_SELECTED = Color.parseColor("#3F7FE0");
    private static final int COLOR_NORMAL = Color.parseColor("#C8C8C8");
    private LinearLayout dotLayout;
    private int selectedSize, normalSize;

    public ViewPagerIndicator(Context context, ViewPager viewPager, LinearLayout dotLayout, int count) {
        this.dotLayout = dotLayout;
        // Sizes are in dp scaled by density. At density 2.0 the dots are 16 and 12 px, with 8 px
        // side margins.
        float density = context.getResources().getDisplayMetrics().density;
        selectedSize = (int) (8 * density);
        normalSize = (int) (6 * density);
        int margin = (int) (4 * density);
        // Clears earlier dots, so building again on the same layout does not double them.
        dotLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(COLOR_NORMAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(normalSize, normalSize);
            params.setMargins(margin, 0, margin, 0);
            params.gravity = Gravity.CENTER_VERTICAL;
            dotLayout.addView(dot, params);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Walks every dot, so the previously selected one is reset without being remembered.
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            View dot = dotLayout.getChildAt(i);
            boolean selected = i == position;
            ((GradientDrawable) dot.getBackground()).setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot.getLayoutParams();
            params.width = selected ? selectedSize : normalSize;
            params.height = params.width;
            // Setting the params again makes the changed size take effect in the next layout.
            dot.setLayoutParams(params);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
