package com.company.browser.listener;

/**
 * Taps on a home tile: a shortcut opened with its title and url, a shortcut deleted at its page and list positions, and the add tile.
 */
public interface ResultListener {

    void onItemClick(int code, String title, String url);

    void onItemDeleted(int pos, int listPos, boolean delete);

    void onAddClick();
}
