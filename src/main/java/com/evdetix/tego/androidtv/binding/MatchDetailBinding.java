/*
 * Concrete binding, built on BaseEventBinding, for a layout with no bound variables. The public
 * constructor maps the inflated tree into seventeen slots with ViewDataBinding.mapBindings. The
 * private constructor casts those slots into the parent's button, four images, two layouts, topbar
 * and eight text views. dirtyFlags, read and written under synchronized(this), is the only
 * changing state: invalidateAll marks it and requests a rebind, and executeBindings resets it
 * without updating any view.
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

public class MatchDetailBinding extends BaseEventBinding {
    /**
     * With no included-layout table, the topbar's view lands in slot 1 as a plain view and is
     * wrapped by TopbarBinding.bind in the constructor.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds = new SparseIntArray();
    /**
     * Starts at -1 so hasPendingBindings() reports pending work even before invalidateAll runs. Any nonzero value
     * counts as dirty.
     */
    private long dirtyFlags = -1;
    private final RelativeLayout rootLayout;

    // View ids and their slots in the bindings array
    static {
        viewIds.put(R.id.topbar, 1);
        viewIds.put(R.id.imgBanner, 2);
        viewIds.put(R.id.linearLayout1, 3);
        viewIds.put(R.id.btnPlay, 4);
        viewIds.put(R.id.linearLayout2, 5);
        viewIds.put(R.id.imgView, 6);
        viewIds.put(R.id.txtMatch, 7);
        viewIds.put(R.id.txtLocation, 8);
        viewIds.put(R.id.txtStadium, 9);
        viewIds.put(R.id.imgTeam1, 10);
        viewIds.put(R.id.txtTeam1, 11);
        viewIds.put(R.id.txtTeamGoal1, 12);
        viewIds.put(R.id.txtDate, 13);
        viewIds.put(R.id.txtTeamGoal2, 14);
        viewIds.put(R.id.imgTeam2, 15);
        viewIds.put(R.id.txtTeam2, 16);
    }

    public MatchDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 17 sizes the array: slot 0 for the root plus the sixteen mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, includes, viewIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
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
            this.dirtyFlags = 1;
        }
        // Called after the lock is released, so the monitor is not held while the rebind is
        // scheduled.
        requestRebind();
    }

    /**
     * Arguments follow BaseEventBinding's order rather than slot order. After the button from slot
     * 4 come images 2, 10, 15 and 6, layouts 3 and 5, and the topbar from 1. The texts follow from
     * 13, 8, 7, 9, 11, 16, 12 and 14.
     */
    private MatchDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only the topbar slot is null-checked, because it is wrapped by TopbarBinding.bind.
        // Every other slot is cast directly and throws ClassCastException if the layout changes
        // that view's type.
        super(bindingComponent, root, 0, (AppCompatButton) bindings[4], (ImageView) bindings[2], (ImageView) bindings[10], (ImageView) bindings[15], (ImageView) bindings[6], (LinearLayout) bindings[3], (LinearLayout) bindings[5], bindings[1] != null ? TopbarBinding.bind((View) bindings[1]) : null, (AppCompatTextView) bindings[13], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[11], (AppCompatTextView) bindings[16], (AppCompatTextView) bindings[12], (AppCompatTextView) bindings[14]);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Runs after the root's layout tag is cleared and before invalidateAll, so the root is
        // linked to this binding before the first rebind is requested.
        setRootTag((View) root);
        invalidateAll();
    }
}
