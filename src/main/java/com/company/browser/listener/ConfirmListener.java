/*
 * Callback pair for a dialog's confirm and cancel buttons.
 */
package com.company.browser.listener;

public interface ConfirmListener {

    void onConfirm();
    void onCancel();

}
