/*
 * Receives the checkbox state DownloadDeletePopup holds when OK is tapped.
 */
package com.company.browser.listener;

public interface SelectionListener {

    void onSelectionChanged(boolean selected);
}
