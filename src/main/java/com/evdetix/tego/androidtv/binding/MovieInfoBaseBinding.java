/*
 * Abstract base for the movie info binding: it fixes the constructor signature MovieInfoBinding
 * fills with its four buttons, two images, two layouts, topbar and six text views. Only the
 * component, root and field count go on to NoVariablesBinding.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class MovieInfoBaseBinding extends NoVariablesBinding {
    /**
     * Buttons come first in alphabetical order, so btnPurchaseSubscription from slot 7 sits
     * second, before btnResumePlay from slot 4.
     */
    protected MovieInfoBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton btnPlay, AppCompatButton btnPurchaseSubscription, AppCompatButton btnResumePlay, AppCompatButton btnWatchTrailer, ImageView imgBanner, ImageView imgView, LinearLayout linearLayout1, LinearLayout linearLayout2, TopbarBinding topbar, AppCompatTextView txtCast, AppCompatTextView txtContentRating, AppCompatTextView txtDescription, AppCompatTextView txtDirector, AppCompatTextView txtDuration, AppCompatTextView txtMovieTitle, AppCompatTextView txtYear) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
