/*
 * Binds the live event layout: mapBindings fills a six-slot array guided by the id table, and the
 * private constructor casts slots 1 to 5 into the base fields and keeps slot 0 as the root
 * RelativeLayout. The dirty flag is the only state, set by invalidateAll and cleared by
 * executeBindings.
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

/**
 * {@link ActivityLiveEventBinding} implementation.
 */
public class ActivityLiveEventBindingImpl extends ActivityLiveEventBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot numbers here must match the casts in the constructor; for example txtHeader at slot 3
   * becomes the base's txtHeader.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.topbar, 1);
    sViewsWithIds.put(R.id.imgBanner, 2);
    sViewsWithIds.put(R.id.txtHeader, 3);
    sViewsWithIds.put(R.id.txtDescription, 4);
    sViewsWithIds.put(R.id.txtEventDateTime, 5);
  }

  private final RelativeLayout rootLayout;
  private long dirtyFlags = -1;

  public ActivityLiveEventBindingImpl(DataBindingComponent _bindingComponent, View _root) {
    // Six slots: the root at 0 plus the five ids.
    this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 6, sIncludes, sViewsWithIds));
  }

  private ActivityLiveEventBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
    super(_bindingComponent, _root, 0
        , (ImageView) _bindings[2]
        , _bindings[1] != null ? TopbarBinding.bind((View) _bindings[1]) : null
        , (AppCompatTextView) _bindings[4]
        , (AppCompatTextView) _bindings[5]
        , (AppCompatTextView) _bindings[3]);

    this.rootLayout = (RelativeLayout) _bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(_root);
    // Marks the new binding dirty and requests its first rebind.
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
      // Any nonzero value, including the initial -1, counts as pending.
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
