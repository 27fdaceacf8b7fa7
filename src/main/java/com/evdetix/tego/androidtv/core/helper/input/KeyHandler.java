/*
 * Wraps a KeyCallback and rewrites navigation key codes before handing every key to it, so the
 * callback sees one code per action whichever of the paired keys produced it.
 */
package com.evdetix.tego.androidtv.core.helper.input;

import android.view.KeyEvent;

public class KeyHandler {
    private KeyCallback callback;

    public KeyHandler(KeyCallback callback) {
        this.callback = callback;
    }

    // Maps navigation keys to the app's own key codes; other keys pass through unchanged.
    public boolean handleKey(int keyCode, KeyEvent event) {
        // Pairs share a code: DPAD_CENTER and ENTER both become 4105, and BACK and ESCAPE both
        // become 4106; the event object itself is passed on unchanged.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                keyCode = 4101;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyCode = 4102;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyCode = 4103;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyCode = 4104;
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                keyCode = 4105;
                break;

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                keyCode = 4106;
                break;
        }

        return callback.onKey(keyCode, event);
    }
}
