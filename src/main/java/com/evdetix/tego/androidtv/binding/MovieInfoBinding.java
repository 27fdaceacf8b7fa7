/*
 * Binds the movie info layout, which has no variables. mapBindings gathers the root plus fifteen
 * id-tagged views into a 17-slot array, and the private constructor casts them into
 * MovieInfoBaseBinding, turning slot 1 into a TopbarBinding. dirtyFlags, guarded by the instance
 * lock, records pending work: invalidateAll sets it and asks for a rebind, executeBindings clears
 * it, and hasPendingBindings reports whether it is nonzero.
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

public class MovieInfoBinding extends MovieInfoBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each layout id to a slot from 1 to 16; no id maps to slot 0, which holds the root
     * layout.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    /**
     * Nonzero means a binding pass is pending. -1 marks a new instance dirty before its
     * constructor calls invalidateAll.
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
        viewIds.put(R.id.btnWatchTrailer, 6);
        viewIds.put(R.id.btnPurchaseSubscription, 7);
        viewIds.put(R.id.linearLayout2, 8);
        viewIds.put(R.id.imgView, 9);
        viewIds.put(R.id.txtMovieTitle, 10);
        viewIds.put(R.id.txtCast, 11);
        viewIds.put(R.id.txtDirector, 12);
        viewIds.put(R.id.txtYear, 13);
        viewIds.put(R.id.txtDuration, 14);
        viewIds.put(R.id.txtContentRating, 15);
        viewIds.put(R.id.txtDescription, 16);
    }

    public MovieInfoBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The size 17 equals the highest id slot, 16, plus one, so the array must grow whenever a
        // higher slot is added to viewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, includes, viewIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to push into views, so a pass only drops the pending state.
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
            // Setting 1 replaces any earlier value, including the initial -1; hasPendingBindings
            // treats both as pending.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    private MovieInfoBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: the text views go in name order, so txtCast from slot 11 comes first and
        // txtYear from slot 13 comes last, after txtMovieTitle from slot 10.
        super(bindingComponent, root, 0, (AppCompatButton) bindings[5], (AppCompatButton) bindings[7], (AppCompatButton) bindings[4], (AppCompatButton) bindings[6], (ImageView) bindings[2], (ImageView) bindings[9], (LinearLayout) bindings[3], (LinearLayout) bindings[8], bindings[1] != null ? TopbarBinding.bind((View) bindings[1]) : null, (AppCompatTextView) bindings[11], (AppCompatTextView) bindings[15], (AppCompatTextView) bindings[16], (AppCompatTextView) bindings[12], (AppCompatTextView) bindings[14], (AppCompatTextView) bindings[10], (AppCompatTextView) bindings[13]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root layout's tag, then setRootTag links this binding to root.
        this.rootLayout.setTag(null);
        setRootTag((View) root);
        // invalidateAll comes last, so every final field is assigned before the flag is set and requestRebind()
        // runs.
        invalidateAll();
    }
}
