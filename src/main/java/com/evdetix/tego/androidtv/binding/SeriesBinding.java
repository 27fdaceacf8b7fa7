/*
 * Binds the series screen layout, which has no variables. mapBindings collects the root and five
 * id-tagged views into a 6-slot array, and the private constructor casts them into
 * SeriesBaseBinding. The lock-guarded dirtyFlags field is set by invalidateAll, which also
 * requests a rebind, and cleared by executeBindings.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.R;

public class SeriesBinding extends SeriesBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each layout id to slots 1 to 5; slot 0 holds the root layout.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    private long dirtyFlags = -1;
    private final RelativeLayout rootLayout;

    // View ids and their slots in the bindings array
    static {
        viewIds.put(R.id.topbar, 1);
        viewIds.put(R.id.imgBanner, 2);
        viewIds.put(R.id.txtSeries, 3);
        viewIds.put(R.id.txtMovieName, 4);
        viewIds.put(R.id.txtDescription, 5);
    }

    public SeriesBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 6 slots cover slot 0 plus id slots 1 to 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // A pass has no expressions to evaluate and only resets the flags to 0.
            this.dirtyFlags = 0;
        }
    }

    /**
     * True while any flag bit is set. It reads under the same lock that executeBindings() and invalidateAll write
     * under.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks the binding as pending.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    private SeriesBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: txtSeries from slot 3 is passed last and txtDescription from slot 5 third,
        // following the base's name order.
        super(bindingComponent, root, 0, (ImageView) bindings[2], bindings[1] != null ? TopbarBinding.bind((View) bindings[1]) : null, (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[3]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root layout's tag before setRootTag attaches this binding to root.
        this.rootLayout.setTag(null);
        setRootTag((View) root);
        invalidateAll();
    }
}
