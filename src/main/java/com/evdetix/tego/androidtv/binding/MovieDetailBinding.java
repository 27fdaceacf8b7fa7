/*
 * Binds the movie detail layout, which declares no variables. mapBindings fills a 9-slot array
 * with the root and eight id-tagged views, which the private constructor casts into
 * MovieDetailBaseBinding. The dirtyFlags field is read and written only under the instance lock:
 * invalidateAll sets it to 1, executeBindings clears it, and hasPendingBindings tests it for
 * nonzero.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.R;

public class MovieDetailBinding extends MovieDetailBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each layout id to an array slot from 1 to 8, leaving slot 0 for the root layout.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    private long dirtyFlags = -1;
    private final RelativeLayout rootLayout;

    // View ids and their slots in the bindings array
    static {
        viewIds.put(R.id.topbar, 1);
        viewIds.put(R.id.imgBanner, 2);
        viewIds.put(R.id.rlMain, 3);
        viewIds.put(R.id.rlPortrait, 4);
        viewIds.put(R.id.imgPortrait, 5);
        viewIds.put(R.id.txtMovieName, 6);
        viewIds.put(R.id.txtDescription, 7);
        viewIds.put(R.id.tvNoData, 8);
    }

    public MovieDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 9 slots hold slot 0 plus id slots 1 to 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includes, viewIds));
    }

    /**
     * Clears every pending bit under the same lock invalidateAll uses, so writes from other threads
     * stay ordered.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Example: a new instance starts at -1 and invalidateAll makes it 1, so this returns
            // true until executeBindings stores 0.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        // requestRebind() is called after the lock is released.
        requestRebind();
    }

    private MovieDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: tvNoData is slot 8 but sits sixth in the base parameters, right after the
        // topbar, which is null when slot 1 is empty.
        super(bindingComponent, root, 0, (ImageView) bindings[2], (ImageView) bindings[5], (RelativeLayout) bindings[3], (RelativeLayout) bindings[4], bindings[1] != null ? TopbarBinding.bind((View) bindings[1]) : null, (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[6]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root layout's tag before setRootTag links this binding to root.
        this.rootLayout.setTag(null);
        setRootTag((View) root);
        invalidateAll();
    }
}
