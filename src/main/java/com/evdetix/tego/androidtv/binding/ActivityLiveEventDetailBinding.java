package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for the live-event detail screen. Seven views are exposed as fields.
 */
public abstract class ActivityLiveEventDetailBinding extends ViewDataBinding {

    public final AppCompatButton btnMainAction;

    public final AppCompatButton btnShare;

    public final ImageView imgPoster;

    public final ImageView imgSponsor;

    public final AppCompatTextView txtContent;

    public final AppCompatTextView txtEventDate;

    public final AppCompatTextView txtTitle;

    protected ActivityLiveEventDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatButton btnMainAction,
            AppCompatButton btnShare, ImageView imgPoster,
            ImageView imgSponsor, LinearLayout layoutPrimaryActions,
            LinearLayout layoutSecondaryActions, TopbarBinding topbar,
            AppCompatTextView txtContent,
            AppCompatTextView txtEventDate, AppCompatTextView txtTitle) {
        // The two action layouts and the topbar binding are accepted but not stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnMainAction = btnMainAction;
        this.btnShare = btnShare;
        this.imgPoster = imgPoster;
        this.imgSponsor = imgSponsor;
        this.txtContent = txtContent;
        this.txtEventDate = txtEventDate;
        this.txtTitle = txtTitle;
    }
}
