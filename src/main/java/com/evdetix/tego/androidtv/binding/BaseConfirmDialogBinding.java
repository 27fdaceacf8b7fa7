/*
 * Abstract base for a confirm dialog binding; its constructor receives the no and yes buttons, the
 * message text and an image passed as title, and forwards only the component, root and field
 * count.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class BaseConfirmDialogBinding extends NoVariablesBinding {

    protected BaseConfirmDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatButton buttonNo,
            AppCompatButton buttonYes, AppCompatTextView message,
            AppCompatImageView title) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
