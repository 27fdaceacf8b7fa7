/*
 * Abstract binding base that forwards the component, root and field count to NoVariablesBinding
 * and exposes two buttons and two edit texts as public final fields for callers.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

public abstract class LoginBinding extends NoVariablesBinding {
    public final AppCompatButton btnLogin;
    public final AppCompatButton btnRegister;
    public final AppCompatEditText edtEmail;
    public final AppCompatEditText edtPassword;

    /**
     * Arguments are positional, and btnLogin/btnRegister and edtEmail/edtPassword share types, so
     * swapping either pair compiles but wires the wrong view.
     */
    protected LoginBinding(Object bindingComponent, View view, int localFieldCount, AppCompatButton btnLogin,
            AppCompatButton btnRegister, AppCompatEditText edtEmail, AppCompatEditText edtPassword, ImageView imgLock,
            LinearLayout llContainer, LinearLayout llLock, TopbarBinding topbar) {
        super(bindingComponent, view, localFieldCount);
        this.btnLogin = btnLogin;
        this.btnRegister = btnRegister;
        this.edtEmail = edtEmail;
        this.edtPassword = edtPassword;
    }
}
