/*
 * Binds a layout with no bound variables onto BaseConfirmDialogBinding. mapBindings collects five
 * slots: the root LinearLayout at 0 and the four mapped ids at 1 to 4. The private constructor
 * casts them into the parent's two buttons, message text and title view. dirtyFlags, guarded by
 * synchronized(this), starts at -1 as pending; invalidateAll sets it to 1 and requests a rebind,
 * and executeBindings clears it to 0 with no view to update.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.R;

public class DialogMessageBindingImpl extends BaseConfirmDialogBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        VIEWS_WITH_IDS.put(R.id.txtTitle, 1);
        VIEWS_WITH_IDS.put(R.id.txtMessage, 2);
        VIEWS_WITH_IDS.put(R.id.btnDontShow, 3);
        VIEWS_WITH_IDS.put(R.id.btnIgnore, 4);
    }

    public DialogMessageBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, INCLUDES, VIEWS_WITH_IDS));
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

    private DialogMessageBindingImpl(DataBindingComponent bindingComponent, View view, Object[] views) {
        // Arguments follow the parent's parameter order, not slot order: slots 3 and 4
        // (btnDontShow, btnIgnore) come first, then slot 2 (txtMessage), then slot 1 (txtTitle,
        // cast as an AppCompatImageView), so moving an id in the map means editing these indices
        // too.
        super(bindingComponent, view, 0, (AppCompatButton) views[3], (AppCompatButton) views[4],
                (AppCompatTextView) views[2], (AppCompatImageView) views[1]);
        rootLayout = (LinearLayout) views[0];
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
