/*
 * Hooks onKeyPreIme, which sees keys before the input method does, to pass back-key releases to
 * the KeyEventListener set through setListener. With no listener set, the key passes unnoticed.
 */
package com.company.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.company.browser.listener.KeyEventListener;

// EditText that tells its listener of the back key before the soft keyboard takes it.
public class KeyBackEditText extends EditText {
    private KeyEventListener listener;

    public KeyBackEditText(Context context) {
        super(context);
    }

    public KeyBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(KeyEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Told once per press, on its release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onKeyEvent(event);
        }
        // Always returns the EditText result, so the listener never consumes the key and normal
        // back handling still runs.
        return super.onKeyPreIme(keyCode, event);
    }
}
