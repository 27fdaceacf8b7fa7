/*
 * Abstract base for the series binding: it fixes the constructor signature SeriesBinding fills and
 * forwards the component, root and field count to NoVariablesBinding.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class SeriesBaseBinding extends NoVariablesBinding {
    /**
     * Parameters follow alphabetical view names, not array slots.
     */
    protected SeriesBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imgBanner, TopbarBinding topbar, AppCompatTextView txtDescription, AppCompatTextView txtMovieName, AppCompatTextView txtSeries) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
