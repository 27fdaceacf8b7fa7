/*
 * Receives a key code with its event and returns whether the key was handled.
 */
package com.evdetix.tego.androidtv.core.helper.input;

import android.view.KeyEvent;

public interface KeyCallback {
    boolean onKey(int keyCode, KeyEvent event);
}
