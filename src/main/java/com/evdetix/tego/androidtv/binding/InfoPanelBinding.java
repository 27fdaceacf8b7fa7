/*
 * Abstract binding base for a panel with one action button, four images and eight text views, all
 * exposed as public final fields that callers read directly after binding. The constructor
 * forwards the component, root and field count to NoVariablesBinding and then copies each stored
 * view argument into its field, so the references are fixed for the binding's life.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class InfoPanelBinding extends NoVariablesBinding {
    public final AppCompatButton actionButton;
    public final ImageView firstImage;
    public final ImageView secondImage;
    public final ImageView thirdImage;
    public final ImageView fourthImage;
    public final AppCompatTextView firstText;
    public final AppCompatTextView secondText;
    public final AppCompatTextView thirdText;
    public final AppCompatTextView fourthText;
    public final AppCompatTextView fifthText;
    public final AppCompatTextView sixthText;
    public final AppCompatTextView seventhText;
    public final AppCompatTextView eighthText;

    /**
     * Subclasses pass views positionally in this order: button, four images, two layouts, topbar,
     * eight texts. Each call site must match it; swapping two same-typed arguments compiles but
     * binds the wrong view.
     */
    protected InfoPanelBinding(Object bindingComponent, View view, int localFieldCount, AppCompatButton actionButton,
            ImageView firstImage, ImageView secondImage, ImageView thirdImage, ImageView fourthImage,
            LinearLayout firstLayout, LinearLayout secondLayout, TopbarBinding topbar, AppCompatTextView firstText,
            AppCompatTextView secondText, AppCompatTextView thirdText, AppCompatTextView fourthText,
            AppCompatTextView fifthText, AppCompatTextView sixthText, AppCompatTextView seventhText,
            AppCompatTextView eighthText) {
        super(bindingComponent, view, localFieldCount);
        this.actionButton = actionButton;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.fourthImage = fourthImage;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.seventhText = seventhText;
        this.eighthText = eighthText;
    }
}
