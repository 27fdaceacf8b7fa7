/*
 * Abstract binding for the live event detail screen that holds its play and ticket buttons,
 * background and poster images, and the starting, description and title texts as public final
 * fields set once in the constructor.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class ActivityLiveEventDetailBinding extends NoVariablesBinding {

    public final AppCompatButton playButton;

    public final AppCompatButton ticketButton;

    public final ImageView backgroundImage;

    public final ImageView posterImage;

    public final AppCompatTextView startingText;

    public final AppCompatTextView descriptionText;

    public final AppCompatTextView titleText;

    /**
     * Parameters are renamed from the layout ids given in the inline comments, so the view with id
     * txtHeader becomes titleText and imgView becomes posterImage; the two action layouts and the
     * top bar sit between the images and the texts.
     */
    protected ActivityLiveEventDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatButton playButton /* btnPlay */,
            AppCompatButton ticketButton /* btnTicket */, ImageView backgroundImage /* imgBanner */,
            ImageView posterImage /* imgView */, LinearLayout layoutPrimaryActions,
            LinearLayout layoutSecondaryActions, TopbarBinding topbar,
            AppCompatTextView startingText /* txtDate */,
            AppCompatTextView descriptionText /* txtDescription */, AppCompatTextView titleText /* txtHeader */) {
        super(_bindingComponent, _root, _localFieldCount);
        this.playButton = playButton;
        this.ticketButton = ticketButton;
        this.backgroundImage = backgroundImage;
        this.posterImage = posterImage;
        this.startingText = startingText;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }
}
