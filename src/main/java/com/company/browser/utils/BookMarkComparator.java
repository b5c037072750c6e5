/*
 * Sorts bookmark beans oldest first by dataTime parsed as a long. Long.compare cannot overflow,
 * and a dataTime that is not a number throws NumberFormatException.
 */
package com.company.browser.utils;

import com.company.browser.bean.BookHistoryBean;

import java.util.Comparator;

/**
 * Orders bookmarks by their numeric dataTime, oldest first.
 */
public class BookMarkComparator implements Comparator<BookHistoryBean> {

    @Override
    public int compare(BookHistoryBean a, BookHistoryBean b) {
        return Long.compare(Long.parseLong(a.getDataTime()), Long.parseLong(b.getDataTime()));
    }
}
