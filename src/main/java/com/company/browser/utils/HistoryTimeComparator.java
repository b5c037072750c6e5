/*
 * Compares history beans by dataTime parsed as a long, so ascending sorts put older visits first.
 * A dataTime that is not a number throws.
 */
package com.company.browser.utils;

import com.company.browser.bean.BookHistoryBean;

import java.util.Comparator;

/**
 * Orders history entries by their numeric dataTime, so the newest page sorts last.
 */
public class HistoryTimeComparator implements Comparator<BookHistoryBean> {

    @Override
    public int compare(BookHistoryBean a, BookHistoryBean b) {
        return Long.compare(Long.parseLong(a.getDataTime()), Long.parseLong(b.getDataTime()));
    }
}
