/*
 * Abstract binding base that only forwards the component, root view and local field count to
 * NoVariablesBinding; it declares no view fields of its own.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class StaticPageBinding extends NoVariablesBinding {
    protected StaticPageBinding(Object bindingComponent, View view, int localFieldCount, AppCompatTextView txtTitle,
            WebView wvStaticPage) {
        super(bindingComponent, view, localFieldCount);
    }
}
