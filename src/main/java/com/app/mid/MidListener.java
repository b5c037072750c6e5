/*
 * Declares one synchronous callback that turns a Context into a String.
 */
package com.app.mid;

import android.content.Context;

/**
 * Supplies the id that Mid.getMid returns once it is set with Mid.setMid.
 */
public interface MidListener {

    String getMidSync(Context context);
}
