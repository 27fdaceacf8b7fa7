/*
 * Abstract base for the app update alert binding; its constructor receives the install and not-now
 * buttons, the message text and the title image, but passes only the component, root and field
 * count upward.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class AlertAppUpdateBaseBinding extends NoVariablesBinding {

    protected AlertAppUpdateBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatButton btnInstall,
            AppCompatButton btnNotNow, AppCompatTextView txtMessage,
            AppCompatImageView txtTitle) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
