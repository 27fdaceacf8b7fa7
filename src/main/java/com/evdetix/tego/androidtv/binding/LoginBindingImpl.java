/*
 * Binds a layout with no bound variables. The public constructor has mapBindings walk the inflated
 * tree into ten slots. The private constructor casts them into LoginBinding's buttons, edit texts,
 * lock image and layouts, wraps slot 2 with TopbarBinding.bind, and keeps slots 0 and 1 as the
 * root and content layouts. dirtyFlags, guarded by synchronized(this), starts at -1 so the binding
 * reads as pending; invalidateAll sets it to 1 and requests a rebind, and executeBindings clears
 * it to 0 with no view to update.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.R;

public class LoginBindingImpl extends LoginBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;
    private final LinearLayout contentLayout;

    static {
        // Slots 0 and 1 are not keyed by id; mapBindings fills them from the layouts' binding
        // tags, and the constructor reads them as root and content.
        VIEWS_WITH_IDS.put(R.id.topbar, 2);
        VIEWS_WITH_IDS.put(R.id.llContainer, 3);
        VIEWS_WITH_IDS.put(R.id.edtEmail, 4);
        VIEWS_WITH_IDS.put(R.id.edtPassword, 5);
        VIEWS_WITH_IDS.put(R.id.btnLogin, 6);
        VIEWS_WITH_IDS.put(R.id.btnRegister, 7);
        VIEWS_WITH_IDS.put(R.id.llLock, 8);
        VIEWS_WITH_IDS.put(R.id.imgLock, 9);
    }

    public LoginBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 10, INCLUDES, VIEWS_WITH_IDS));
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

    private LoginBindingImpl(DataBindingComponent bindingComponent, View view, Object[] views) {
        // Slot order differs from parameter order: buttons come from 6 and 7, edit texts from 4
        // and 5, then imgLock 9, llContainer 3, llLock 8 and the topbar from slot 2.
        super(bindingComponent, view, 0, (AppCompatButton) views[6], (AppCompatButton) views[7],
                (AppCompatEditText) views[4], (AppCompatEditText) views[5], (ImageView) views[9],
                (LinearLayout) views[3], (LinearLayout) views[8],
                views[2] != null ? TopbarBinding.bind((View) views[2]) : null);
        rootLayout = (LinearLayout) views[0];
        rootLayout.setTag(null);
        contentLayout = (LinearLayout) views[1];
        contentLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
