/*
 * Binds a layout with no bound variables onto BaseMatchBinding. mapBindings fills seven slots,
 * with the root RelativeLayout at 0 and six mapped ids at 1 to 6. The private constructor casts
 * them into the parent's banner image, topbar and four text views. dirtyFlags, guarded by
 * synchronized(this), starts at -1 as pending; invalidateAll sets it to 1 and asks for a rebind,
 * and executeBindings clears it to 0 without touching a view.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.R;

public class MatchDetailBindingImpl extends BaseMatchBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    static {
        VIEWS_WITH_IDS.put(R.id.topbar, 1);
        VIEWS_WITH_IDS.put(R.id.imgBanner, 2);
        VIEWS_WITH_IDS.put(R.id.txtMatch, 3);
        VIEWS_WITH_IDS.put(R.id.txtLocation, 4);
        VIEWS_WITH_IDS.put(R.id.txtStadium, 5);
        VIEWS_WITH_IDS.put(R.id.txtDate, 6);
    }

    public MatchDetailBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, INCLUDES, VIEWS_WITH_IDS));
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

    private MatchDetailBindingImpl(DataBindingComponent bindingComponent, View view, Object[] views) {
        // Arguments follow BaseMatchBinding's order: the banner from slot 2, the topbar from slot
        // 1, then texts from 6, 4, 3 and 5 (txtDate, txtLocation, txtMatch, txtStadium).
        super(bindingComponent, view, 0, (ImageView) views[2],
                views[1] != null ? TopbarBinding.bind((View) views[1]) : null, (AppCompatTextView) views[6],
                (AppCompatTextView) views[4], (AppCompatTextView) views[3], (AppCompatTextView) views[5]);
        rootLayout = (RelativeLayout) views[0];
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
