/*
 * Holds the views of a match layout for data binding: a banner image and text views for date,
 * location, match and stadium, set once by the constructor and read through public final fields.
 * As a NoVariablesBinding, it takes no variables and reacts to no field changes.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class BaseMatchBinding extends NoVariablesBinding {
    public final ImageView imgBanner;
    public final AppCompatTextView txtDate;
    public final AppCompatTextView txtLocation;
    public final AppCompatTextView txtMatch;
    public final AppCompatTextView txtStadium;

    protected BaseMatchBinding(Object bindingComponent, View view, int localFieldCount, ImageView imgBanner,
            TopbarBinding topbar, AppCompatTextView txtDate, AppCompatTextView txtLocation, AppCompatTextView txtMatch,
            AppCompatTextView txtStadium) {
        super(bindingComponent, view, localFieldCount);
        this.imgBanner = imgBanner;
        this.txtDate = txtDate;
        this.txtLocation = txtLocation;
        this.txtMatch = txtMatch;
        this.txtStadium = txtStadium;
    }
}
