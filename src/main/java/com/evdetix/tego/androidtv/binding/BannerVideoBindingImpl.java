/*
 * Binds a layout with no bound variables. mapBindings collects four slots from the inflated tree.
 * The private constructor casts slot 2 to the banner image and slot 3 to the video view, wraps
 * slot 1 with TopbarBinding.bind when it is present, and keeps slot 0 as the root RelativeLayout.
 * dirtyFlags, guarded by synchronized(this), starts at -1 as pending; invalidateAll sets it to 1
 * and requests a rebind, and executeBindings only resets it to 0.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.R;

public class BannerVideoBindingImpl extends BannerVideoBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    static {
        VIEWS_WITH_IDS.put(R.id.topbar, 1);
        VIEWS_WITH_IDS.put(R.id.imgBanner, 2);
        VIEWS_WITH_IDS.put(R.id.vvPlayer, 3);
    }

    public BannerVideoBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, INCLUDES, VIEWS_WITH_IDS));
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

    private BannerVideoBindingImpl(DataBindingComponent bindingComponent, View view, Object[] views) {
        super(bindingComponent, view, 0, (ImageView) views[2],
                views[1] != null ? TopbarBinding.bind((View) views[1]) : null, (VideoView) views[3]);
        rootLayout = (RelativeLayout) views[0];
        // The layout tag is only needed while mapBindings runs, so it is cleared before setRootTag
        // attaches this binding to the root view.
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
