/*
 * Exposes the live event screen's banner image and its header, description and date-time texts as
 * public final fields, set once by a subclass constructor.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Binding for "Live Event" page UI.
 */
public abstract class ActivityLiveEventBinding extends NoVariablesBinding {

  public final ImageView imgBanner;

  public final AppCompatTextView txtDescription;

  public final AppCompatTextView txtEventDateTime;

  public final AppCompatTextView txtHeader;

  /**
   * Receives the image first and the three texts last; the currentItemSubtitleImage argument
   * becomes imgBanner.
   */
  protected ActivityLiveEventBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView currentItemSubtitleImage, TopbarBinding topbar,
      AppCompatTextView txtDescription, AppCompatTextView txtEventDateTime,
      AppCompatTextView txtHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBanner = currentItemSubtitleImage;
    this.txtDescription = txtDescription;
    this.txtEventDateTime = txtEventDateTime;
    this.txtHeader = txtHeader;
  }
}
