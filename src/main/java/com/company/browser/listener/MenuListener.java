/*
 * Four menu actions that MenuPopup forwards, one per tapped row.
 */
package com.company.browser.listener;

public interface MenuListener {

    void onAddMark();
    void onBookmarks();
    void onDownload();
    void onRefresh();

}
