/*
 * Binds an event-detail layout with no bound variables onto ActivityLiveEventDetailBinding.
 * mapBindings fills eleven slots, with the root at 0 and ten mapped ids at 1 to 10. The private
 * constructor casts each slot into the parent's two buttons, two images, two layouts, topbar and
 * three text views. dirtyFlags, guarded by synchronized(this), begins at -1 so a binding counts as
 * pending, becomes 1 in invalidateAll before a rebind is requested, and returns to 0 in
 * executeBindings.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.R;

public class EventDetailBindingImpl extends ActivityLiveEventDetailBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    static {
        VIEWS_WITH_IDS.put(R.id.topbar, 1);
        VIEWS_WITH_IDS.put(R.id.imgBanner, 2);
        VIEWS_WITH_IDS.put(R.id.linearLayout1, 3);
        VIEWS_WITH_IDS.put(R.id.btnPlay, 4);
        VIEWS_WITH_IDS.put(R.id.btnTicket, 5);
        VIEWS_WITH_IDS.put(R.id.linearLayout2, 6);
        VIEWS_WITH_IDS.put(R.id.imgView, 7);
        VIEWS_WITH_IDS.put(R.id.txtHeader, 8);
        VIEWS_WITH_IDS.put(R.id.txtDescription, 9);
        VIEWS_WITH_IDS.put(R.id.txtDate, 10);
    }

    public EventDetailBindingImpl(DataBindingComponent bindingComponent, View view) {
        // The array is sized by 11, so it must stay one above the highest mapped index (10);
        // adding an id means raising this count as well.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 11, INCLUDES, VIEWS_WITH_IDS));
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

    private EventDetailBindingImpl(DataBindingComponent bindingComponent, View view, Object[] views) {
        // Slot and parameter orders differ: btnPlay 4, btnTicket 5, imgBanner 2, imgView 7,
        // linearLayout1 3, linearLayout2 6, topbar 1, then txtDate 10, txtDescription 9, txtHeader
        // 8; swapping two same-typed casts compiles but wires the wrong view.
        super(bindingComponent, view, 0, (AppCompatButton) views[4], (AppCompatButton) views[5], (ImageView) views[2],
                (ImageView) views[7], (LinearLayout) views[3], (LinearLayout) views[6],
                views[1] != null ? TopbarBinding.bind((View) views[1]) : null,
                (AppCompatTextView) views[10], (AppCompatTextView) views[9], (AppCompatTextView) views[8]);
        rootLayout = (RelativeLayout) views[0];
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
