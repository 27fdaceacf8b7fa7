/*
 * Holds the home screen's view references as public final fields, set once by a subclass
 * constructor that passes views already mapped from the layout.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class ActivityHomeBinding extends NoVariablesBinding {

    /**
     * Stores four of the passed views after the base constructor runs; the
     * currentItemSubtitleImage argument is the one kept as imgBanner.
     */
    protected ActivityHomeBinding(Object _bindingComponent,
            View _root, int _localFieldCount,
            ImageView currentItemSubtitleImage,
            ListView listView, ListView lvSettings,
            TopbarBinding topbar,
            AppCompatTextView tvEmail,
            AppCompatTextView tvTrash, AppCompatTextView welcome) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgBanner = currentItemSubtitleImage;
        this.listView = listView;
        this.lvSettings = lvSettings;
        this.tvEmail = tvEmail;
    }

    public final ImageView imgBanner;

    public final ListView listView;

    public final ListView lvSettings;

    public final AppCompatTextView tvEmail;
}
