/*
 * Abstract base for the movie detail binding: it fixes the constructor signature
 * MovieDetailBinding fills and forwards the component, root and field count to NoVariablesBinding.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class MovieDetailBaseBinding extends NoVariablesBinding {
    /**
     * Parameter order is alphabetical by view name, which each subclass cast must follow.
     */
    protected MovieDetailBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imgBanner, ImageView imgPortrait, RelativeLayout rlMain, RelativeLayout rlPortrait, TopbarBinding topbar, AppCompatTextView tvNoData, AppCompatTextView txtDescription, AppCompatTextView txtMovieName) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
