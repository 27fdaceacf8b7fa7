/*
 * Binds a layout with no bound variables. mapBindings walks the tree into three slots: the root
 * LinearLayout at 0, the title text at 1 and the WebView at 2. The private constructor casts those
 * slots into StaticPageBinding's parameters and keeps the root. dirtyFlags, guarded by
 * synchronized(this), starts at -1 as pending; invalidateAll sets it to 1 and requests a rebind,
 * and executeBindings resets it to 0 with nothing else to update.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.R;

public class StaticPageBindingImpl extends StaticPageBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        VIEWS_WITH_IDS.put(R.id.txtTitle, 1);
        VIEWS_WITH_IDS.put(R.id.wvStaticPage, 2);
    }

    public StaticPageBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, INCLUDES, VIEWS_WITH_IDS));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    private StaticPageBindingImpl(DataBindingComponent bindingComponent, View view, Object[] views) {
        // Slot 1 must be an AppCompatTextView and slot 2 a WebView, or these casts throw
        // ClassCastException.
        super(bindingComponent, view, 0, (AppCompatTextView) views[1], (WebView) views[2]);
        rootLayout = (LinearLayout) views[0];
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
