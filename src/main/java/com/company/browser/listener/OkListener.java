/*
 * Single callback DeletePopup fires when OK is tapped, before dismissing.
 */
package com.company.browser.listener;

public interface OkListener {

    void onOk();
}
