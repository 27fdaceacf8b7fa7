/*
 * Binds the home layout: mapBindings fills a nine-slot view array using the static id table, and
 * the private constructor casts those slots and hands them to the abstract base. With no variables
 * to bind, a dirty flag is the only state; invalidateAll sets it and requests a rebind,
 * executeBindings clears it, and hasPendingBindings tests it.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.R;

public class ActivityHomeBindingImpl extends ActivityHomeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each view id to its slot in the mapped array; for example R.id.lvSettings goes to slot
     * 8, which the constructor casts to the ListView for lvSettings.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.topbar, 2);
        sViewsWithIds.put(R.id.welcome, 3);
        sViewsWithIds.put(R.id.listView, 4);
        sViewsWithIds.put(R.id.view, 5);
        sViewsWithIds.put(R.id.imgBanner, 6);
        sViewsWithIds.put(R.id.tvEmail, 7);
        sViewsWithIds.put(R.id.lvSettings, 8);
    }

    private final LinearLayout rootLayout;
    private final LinearLayout contentLayout;
    /**
     * Starts at -1 so the binding counts as pending before its first execution.
     */
    private long dirtyFlags = -1;

    public ActivityHomeBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        // Nine slots: the two linear layouts at 0 and 1 plus the seven ids mapped to 2 through 8.
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 9, sIncludes, sViewsWithIds));
    }

    private ActivityHomeBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        super(_bindingComponent, _root, 0
                , (ImageView) _bindings[6]
                , (ListView) _bindings[4]
                , (ListView) _bindings[8]
                , _bindings[2] != null ? TopbarBinding.bind((View) _bindings[2]) : null,
                (AppCompatTextView) _bindings[7],
                (AppCompatTextView) _bindings[5],
                (AppCompatTextView) _bindings[3]);

        this.rootLayout = (LinearLayout) _bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (LinearLayout) _bindings[1];
        this.contentLayout.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is written to views here, so executing only marks the binding clean.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }
}
