/*
 * Abstract base for the episode screen binding. It fixes the constructor signature that
 * EpisodeBinding fills from its bindings array and passes the component, root view and field count
 * up to NoVariablesBinding.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class EpisodeBaseBinding extends NoVariablesBinding {
    /**
     * Views arrive in alphabetical order of their names, not in slot order, so a subclass must
     * line up each cast with its position here.
     */
    protected EpisodeBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton btnPlay, AppCompatButton btnResumePlay, ImageView imgBanner, ImageView imgView, LinearLayout linearLayout1, LinearLayout linearLayout2, TopbarBinding topbar, AppCompatTextView txtEpisodeDescription, AppCompatTextView txtEpisodeTitle, AppCompatTextView txtSeries) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
