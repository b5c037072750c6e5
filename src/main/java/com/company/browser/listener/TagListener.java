/*
 * Empty interface declaring no methods, so implementers owe no callbacks.
 */
package com.company.browser.listener;

public interface TagListener {

}
