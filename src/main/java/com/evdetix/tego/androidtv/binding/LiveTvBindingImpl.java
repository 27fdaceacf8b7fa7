/*
 * Binds the live-TV layout, which has no bound variables. mapBindings walks the tree into sixteen
 * slots, with the root at 0 and fifteen mapped ids at 1 to 15. The private constructor casts every
 * slot into LiveTvBinding's parameters, and it keeps no root field of its own because the parent
 * stores slot 0 as contentLayout. dirtyFlags, guarded by synchronized(this), starts at -1 as
 * pending, is set to 1 by invalidateAll before a rebind is requested, and is reset to 0 by
 * executeBindings.
 */
package com.evdetix.tego.androidtv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.ui.custom.epg.EPG;

import io.dravoza.dna.utils.stats.StatsView;

public class LiveTvBindingImpl extends LiveTvBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    // Maps view ids to their index in the bindings array
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    private long dirtyFlags = -1L;

    static {
        VIEWS_WITH_IDS.put(R.id.rlVideo, 1);
        VIEWS_WITH_IDS.put(R.id.tempView, 2);
        VIEWS_WITH_IDS.put(R.id.imgLogo, 3);
        VIEWS_WITH_IDS.put(R.id.txtLiveProgram, 4);
        VIEWS_WITH_IDS.put(R.id.txtChannelName, 5);
        VIEWS_WITH_IDS.put(R.id.txtProgram, 6);
        VIEWS_WITH_IDS.put(R.id.llInfo, 7);
        VIEWS_WITH_IDS.put(R.id.txtCategory, 8);
        // view1 fills slot 9, which the constructor passes as the separatorView argument.
        VIEWS_WITH_IDS.put(R.id.view1, 9);
        VIEWS_WITH_IDS.put(R.id.txtTime, 10);
        VIEWS_WITH_IDS.put(R.id.epg, 11);
        VIEWS_WITH_IDS.put(R.id.ad_frame, 12);
        VIEWS_WITH_IDS.put(R.id.dravozaDnaStatsView, 13);
        VIEWS_WITH_IDS.put(R.id.player_view, 14);
        VIEWS_WITH_IDS.put(R.id.ivPoster, 15);
    }

    public LiveTvBindingImpl(DataBindingComponent bindingComponent, View view) {
        // Sixteen slots: the root at 0 plus the ids mapped to 1 through 15.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 16, INCLUDES, VIEWS_WITH_IDS));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    private LiveTvBindingImpl(DataBindingComponent bindingComponent, View view, Object[] views) {
        // Arguments jump between slots to follow the parent's order. For example, slot 12
        // (ad_frame) goes first and slot 11 (epg) second, while slot 0, the root, goes last as
        // contentLayout.
        super(bindingComponent, view, 0, (FrameLayout) views[12], (EPG) views[11], (ImageView) views[3],
                (ImageView) views[15], (LinearLayout) views[7], (PlayerView) views[14], (RelativeLayout) views[1],
                (StatsView) views[13], (View) views[2], (AppCompatTextView) views[8], (AppCompatTextView) views[5],
                (AppCompatTextView) views[4], (AppCompatTextView) views[6], (AppCompatTextView) views[10],
                (View) views[9], (RelativeLayout) views[0]);
        // The root's layout tag is cleared through the parent's contentLayout field, since this
        // class holds no separate root reference.
        contentLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
