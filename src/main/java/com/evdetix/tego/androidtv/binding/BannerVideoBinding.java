/*
 * Abstract binding base that forwards the component, root and local field count to
 * NoVariablesBinding and keeps the banner ImageView as a public final field.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;


public abstract class BannerVideoBinding extends NoVariablesBinding {
    public final ImageView imgBanner;

    protected BannerVideoBinding(Object bindingComponent, View view, int localFieldCount, ImageView imgBanner,
            TopbarBinding topbar, VideoView vvPlayer) {
        super(bindingComponent, view, localFieldCount);
        this.imgBanner = imgBanner;
    }
}
