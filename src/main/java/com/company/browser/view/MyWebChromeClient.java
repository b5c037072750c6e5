/*
 * The three openFileChooser overloads are plain public methods without @Override and with empty
 * bodies, so they do nothing here. A subclass decides what to do with the ValueCallback for the
 * chosen Uri.
 */
package com.company.browser.view;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

// WebChromeClient that declares the openFileChooser callbacks of older WebViews, for subclasses to override.
public class MyWebChromeClient extends WebChromeClient {

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }
}
