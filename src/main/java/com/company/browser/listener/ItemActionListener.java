/*
 * Callbacks for taps on a list item by position; detail taps also pass url and title.
 */
package com.company.browser.listener;

public interface ItemActionListener {
    void onItemClick(int position);
    void onAddToHomeClick(int position);
    void onItemClickDetail(int position, String url, String title);
    void onItemLongClickDetail(int position, String url, String title);

}
