/*
 * Abstract base for a layout that holds a PlayerView, an EPG guide, an ad frame and a StatsView.
 * The constructor forwards the component, root and field count to NoVariablesBinding. It then
 * copies the EPG, the info layout, five text views, the separator and the content layout into
 * public final fields.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.evdetix.tego.androidtv.ui.custom.epg.EPG;

import io.dravoza.dna.utils.stats.StatsView;

/**
 * Base binding for the live TV screen. The root (contentLayout), the EPG, the info panel, the text
 * views and the separator are public fields for callers.
 */
public abstract class LiveTvBinding extends NoVariablesBinding {
    public final RelativeLayout contentLayout;
    public final EPG epg;
    public final LinearLayout llInfo;
    public final AppCompatTextView txtCategory;
    public final AppCompatTextView txtChannelName;
    public final AppCompatTextView txtLiveProgram;
    public final AppCompatTextView txtProgram;
    public final AppCompatTextView txtTime;
    public final View separatorView;

    /**
     * Parameters are positional and several share a type: two ImageViews, two RelativeLayouts, two
     * plain Views and five AppCompatTextViews. A caller that swaps two of these still compiles but
     * wires the wrong view, and contentLayout comes last even though subclasses pass the root
     * there.
     */
    protected LiveTvBinding(Object bindingComponent, View view, int localFieldCount, FrameLayout adFrame, EPG epg,
            ImageView imgLogo, ImageView ivPoster, LinearLayout llInfo, PlayerView playerView, RelativeLayout rlVideo,
            StatsView statsView, View tempView, AppCompatTextView txtCategory, AppCompatTextView txtChannelName,
            AppCompatTextView txtLiveProgram, AppCompatTextView txtProgram, AppCompatTextView txtTime,
            View separatorView, RelativeLayout contentLayout) {
        super(bindingComponent, view, localFieldCount);
        this.epg = epg;
        this.llInfo = llInfo;
        this.txtCategory = txtCategory;
        this.txtChannelName = txtChannelName;
        this.txtLiveProgram = txtLiveProgram;
        this.txtProgram = txtProgram;
        this.txtTime = txtTime;
        this.separatorView = separatorView;
        // Assigned in the constructor, so a subclass can use contentLayout only after super
        // returns.
        this.contentLayout = contentLayout;
    }
}
