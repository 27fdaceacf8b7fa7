/*
 * Binds the app update alert layout: mapBindings fills a five-slot array using the id table, and
 * the private constructor casts slots 1 to 4 for the base and keeps slot 0 as the root
 * LinearLayout. A single dirty flag tracks whether a rebind is pending.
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

public class AlertAppUpdateBinding extends AlertAppUpdateBaseBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.txtTitle, 1);
    sViewsWithIds.put(R.id.txtMessage, 2);
    sViewsWithIds.put(R.id.btnNotNow, 3);
    sViewsWithIds.put(R.id.btnInstall, 4);
  }

  private final LinearLayout rootLayout;
  private long dirtyFlags = -1;

  public AlertAppUpdateBinding(DataBindingComponent _bindingComponent, View _root) {
    // Five slots: the root at 0 plus the four ids.
    this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 5, sIncludes, sViewsWithIds));
  }

  private AlertAppUpdateBinding(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
    super(_bindingComponent, _root, 0
        , (AppCompatButton) _bindings[4]
        , (AppCompatButton) _bindings[3]
        , (AppCompatTextView) _bindings[2]
        , (AppCompatImageView) _bindings[1]);

    this.rootLayout = (LinearLayout) _bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(_root);
    // Leaves the new binding dirty with a rebind requested.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // No variables exist, so only the flag is cleared.
      dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 1;
    }
    requestRebind();
  }
}
