/*
 * Single callback that receives a raw Android KeyEvent from its caller.
 */
package com.company.browser.listener;

import android.view.KeyEvent;

public interface KeyEventListener {

    void onKeyEvent(KeyEvent event);
}
