/*
 * Adds nothing to TabLayout beyond its two constructors, including the AttributeSet one used when
 * inflating from layout XML.
 */
package com.company.browser.mybehavior;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

// The tab row of the home news.
public class UcNewsTabLayout extends TabLayout {

    public UcNewsTabLayout(Context context) {
        super(context);
    }

    public UcNewsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
