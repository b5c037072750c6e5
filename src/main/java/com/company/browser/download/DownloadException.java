/*
 * A checked exception that pairs an int code with its message; getCode returns the code exactly as
 * given.
 */
package com.company.browser.download;

/**
 * A failed download attempt, with the error code passed on to the listener.
 */
public class DownloadException extends Exception {
    private int code;

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
