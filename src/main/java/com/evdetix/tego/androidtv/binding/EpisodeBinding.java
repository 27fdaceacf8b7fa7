/*
 * Binds the episode screen layout, which declares no variables. The public constructor has
 * mapBindings gather the root and ten id-tagged views into an 11-slot array, and the private
 * constructor casts each slot into EpisodeBaseBinding's parameters. One dirtyFlags field, guarded
 * by the instance lock, tracks pending work: invalidateAll sets it and requests a rebind,
 * executeBindings clears it, and hasPendingBindings reports it.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.R;

public class EpisodeBinding extends EpisodeBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each layout id to its array slot. No id maps to slot 0, which the constructor reads as
     * the root RelativeLayout.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    /**
     * -1 sets every bit, so hasPendingBindings() returns true until executeBindings() has cleared it.
     */
    private long dirtyFlags = -1;
    private final RelativeLayout rootLayout;

    // View ids and their slots in the bindings array
    static {
        viewIds.put(R.id.topbar, 1);
        viewIds.put(R.id.imgBanner, 2);
        viewIds.put(R.id.linearLayout1, 3);
        viewIds.put(R.id.btnResumePlay, 4);
        viewIds.put(R.id.btnPlay, 5);
        viewIds.put(R.id.linearLayout2, 6);
        viewIds.put(R.id.imgView, 7);
        viewIds.put(R.id.txtSeries, 8);
        viewIds.put(R.id.txtEpisodeTitle, 9);
        viewIds.put(R.id.txtEpisodeDescription, 10);
    }

    public EpisodeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The size 11 covers slot 0 plus id slots 1 to 10; a slot of 11 or more in viewIds would
        // need this count raised.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, viewIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no variables or expressions to evaluate, a pass only resets the flags.
            this.dirtyFlags = 0;
        }
    }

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
            // Any nonzero value counts as pending, so 1 is enough for hasPendingBindings to return
            // true.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Example: bindings[5] holds btnPlay and goes in the base's first view position, ahead of
     * btnResumePlay from slot 4.
     */
    private EpisodeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A missing topbar gives a null TopbarBinding rather than an exception. The other slots
        // are cast as they are.
        super(bindingComponent, root, 0, (AppCompatButton) bindings[5], (AppCompatButton) bindings[4], (ImageView) bindings[2], (ImageView) bindings[7], (LinearLayout) bindings[3], (LinearLayout) bindings[6], bindings[1] != null ? TopbarBinding.bind((View) bindings[1]) : null, (AppCompatTextView) bindings[10], (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[8]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the tag on the root layout, then setRootTag attaches this binding to root.
        this.rootLayout.setTag(null);
        setRootTag((View) root);
        invalidateAll();
    }
}
