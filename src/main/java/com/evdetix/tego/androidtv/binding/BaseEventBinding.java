/*
 * Holds the views of the sports event detail layout under generic names, so callers read them from
 * public final fields whatever their ids are in the layout. A subclass passes every view in
 * through the protected constructor. The constructor first hands the binding component, root view
 * and local field count to NoVariablesBinding, then assigns each kept view exactly once.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Base binding for the sports event detail screen. Each comment names the layout id whose view
 * MatchDetailBinding passes in that place.
 */
public abstract class BaseEventBinding extends NoVariablesBinding {
    /**
     * Each field is final and set only in the constructor, so a binding's views never change after
     * it is built.
     */
    public final AppCompatButton btnAction;
    public final ImageView imgPoster;
    public final ImageView imgLogo;
    public final ImageView imgBadge;
    public final ImageView imgIcon;
    /**
     * The eight text fields take their views in constructor order: date, location, match, stadium,
     * both team names, then both goal counts. All eight parameters share one type, so passing two
     * of them swapped still compiles but shows the text in the wrong view.
     */
    public final AppCompatTextView txtTitle;
    public final AppCompatTextView txtSubtitle;
    public final AppCompatTextView txtDescription;
    public final AppCompatTextView txtTime;
    public final AppCompatTextView txtChannel;
    public final AppCompatTextView txtDuration;
    public final AppCompatTextView txtRating;
    public final AppCompatTextView txtGenre;

    /**
     * Only the button, image and text parameters become fields. localFieldCount goes straight to
     * the base, which keeps that many observed-field slots.
     */
    protected BaseEventBinding(Object bindingComponent, View view, int localFieldCount,
            AppCompatButton btnAction /* btnPlay */, ImageView imgPoster /* imgBanner */,
            ImageView imgLogo /* imgTeam1 */, ImageView imgBadge /* imgTeam2 */, ImageView imgIcon /* imgView */,
            LinearLayout linearLayout1, LinearLayout linearLayout2, TopbarBinding topbar,
            AppCompatTextView txtTitle /* txtDate */, AppCompatTextView txtSubtitle /* txtLocation */,
            AppCompatTextView txtDescription /* txtMatch */, AppCompatTextView txtTime /* txtStadium */,
            AppCompatTextView txtChannel /* txtTeam1 */, AppCompatTextView txtDuration /* txtTeam2 */,
            AppCompatTextView txtRating /* txtTeamGoal1 */, AppCompatTextView txtGenre /* txtTeamGoal2 */) {
        // The base constructor must run before the fields are assigned, since Java requires it to
        // come first and it attaches the root view.
        super(bindingComponent, view, localFieldCount);
        this.btnAction = btnAction;
        this.imgPoster = imgPoster;
        this.imgLogo = imgLogo;
        this.imgBadge = imgBadge;
        this.imgIcon = imgIcon;
        this.txtTitle = txtTitle;
        this.txtSubtitle = txtSubtitle;
        this.txtDescription = txtDescription;
        this.txtTime = txtTime;
        this.txtChannel = txtChannel;
        this.txtDuration = txtDuration;
        this.txtRating = txtRating;
        this.txtGenre = txtGenre;
    }
}
