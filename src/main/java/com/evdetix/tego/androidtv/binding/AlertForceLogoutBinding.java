/*
 * Binds the forced logout alert layout: mapBindings fills a seven-slot array guided by the id
 * table, and the private constructor casts slots 1 to 6 into the base constructor's arguments
 * while keeping slot 0 as the root LinearLayout. A dirty flag, set by invalidateAll and cleared by
 * executeBindings, is the binding's only state.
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

public class AlertForceLogoutBinding extends AlertForceLogoutBaseBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Each id's slot must agree with the constructor's casts; btnNo at slot 5 is passed as the first
   * view argument.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.txtTitle, 1);
    sViewsWithIds.put(R.id.txtMessage, 2);
    sViewsWithIds.put(R.id.image, 3);
    sViewsWithIds.put(R.id.layout_alert_buttons, 4);
    sViewsWithIds.put(R.id.btnNo, 5);
    sViewsWithIds.put(R.id.btnYes, 6);
  }

  private final LinearLayout rootLayout;
  /**
   * The value -1 leaves the binding pending until it first executes.
   */
  private long dirtyFlags = -1;

  public AlertForceLogoutBinding(DataBindingComponent _bindingComponent, View _root) {
    // Seven slots: the root at 0 plus the six ids.
    this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 7, sIncludes, sViewsWithIds));
  }

  private AlertForceLogoutBinding(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
    super(_bindingComponent, _root, 0
        , (AppCompatButton) _bindings[5]
        , (AppCompatButton) _bindings[6]
        , (AppCompatImageView) _bindings[3]
        , (LinearLayout) _bindings[4]
        , (AppCompatTextView) _bindings[2]
        , (AppCompatTextView) _bindings[1]);

    this.rootLayout = (LinearLayout) _bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(_root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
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
    // Zero means the last execution has run and nothing was invalidated since.
    return false;
  }

  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 1;
    }
    requestRebind();
  }
}
