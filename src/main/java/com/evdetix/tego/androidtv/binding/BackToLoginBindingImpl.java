/*
 * Binds a layout with no bound variables. The public constructor has ViewDataBinding.mapBindings
 * walk the inflated tree into a six-slot array. The private constructor casts those slots into the
 * BackToLoginBinding arguments, wraps slot 2 with TopbarBinding.bind, and keeps slots 0 and 1 as
 * the root and content layouts. The long dirtyFlags, guarded by synchronized(this), is the only
 * changing state: it starts at -1 so work reads as pending, invalidateAll sets it to 1 and asks
 * for a rebind, and executeBindings resets it to 0 without touching any view.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.R;

public class BackToLoginBindingImpl extends BackToLoginBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;
    private final LinearLayout contentLayout;

    static {
        // Slots 0 and 1 are not keyed by id; mapBindings fills them from the two layouts' binding
        // tags, and the constructor reads them as root and content.
        VIEWS_WITH_IDS.put(R.id.topbar, 2);
        VIEWS_WITH_IDS.put(R.id.llContainer, 3);
        VIEWS_WITH_IDS.put(R.id.llTitle, 4);
        VIEWS_WITH_IDS.put(R.id.btnBackLogin, 5);
    }

    public BackToLoginBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, INCLUDES, VIEWS_WITH_IDS));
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

    private BackToLoginBindingImpl(DataBindingComponent bindingComponent, View view, Object[] views) {
        super(bindingComponent, view, 0, (AppCompatButton) views[5], (RelativeLayout) views[3],
                (LinearLayout) views[4], views[2] != null ? TopbarBinding.bind((View) views[2]) : null);
        rootLayout = (LinearLayout) views[0];
        rootLayout.setTag(null);
        contentLayout = (LinearLayout) views[1];
        contentLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
