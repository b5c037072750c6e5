package com.company.browser.listener;

/**
 * Reports a coded result with file and dir, progress state, and completion.
 */
public interface ResultListener {

    void onResult(int code, String file, String dir);

    void onStateChanged(int state, int progress, boolean success);

    void onComplete();
}
