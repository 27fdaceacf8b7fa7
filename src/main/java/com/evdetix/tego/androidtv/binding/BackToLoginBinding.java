/*
 * Abstract binding base that passes the binding component, root view and local field count up to
 * NoVariablesBinding and exposes btnBackLogin as a public final field that callers read directly
 * after binding.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

public abstract class BackToLoginBinding extends NoVariablesBinding {
    public final AppCompatButton btnBackLogin;

    protected BackToLoginBinding(Object bindingComponent, View view, int localFieldCount, AppCompatButton btnBackLogin,
            RelativeLayout llContainer, LinearLayout llTitle, TopbarBinding topbar) {
        super(bindingComponent, view, localFieldCount);
        this.btnBackLogin = btnBackLogin;
    }
}
