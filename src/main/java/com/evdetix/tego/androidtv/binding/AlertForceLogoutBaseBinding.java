/*
 * Abstract base for the forced logout alert binding; its constructor takes the no and yes buttons,
 * an image, the button row layout and the message and title texts, and forwards only the
 * component, root and field count to NoVariablesBinding.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class AlertForceLogoutBaseBinding extends NoVariablesBinding {

    protected AlertForceLogoutBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatButton btnNo,
            AppCompatButton btnYes, AppCompatImageView image,
            LinearLayout layoutAlertButtons, AppCompatTextView txtMessage,
            AppCompatTextView txtTitle) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
