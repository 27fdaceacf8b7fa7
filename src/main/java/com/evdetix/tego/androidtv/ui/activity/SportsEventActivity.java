/*
 * Shows a sports fragment under a title taken from the "title" extra. As the user moves through
 * its items, it fills the match panel above the fragment from the selected Sports entry: teams,
 * stadium, location, formatted time and poster.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.binding.BaseMatchBinding;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.model.Sports;
import com.evdetix.tego.androidtv.ui.fragment.SportsEventFragment;

public class SportsEventActivity extends BaseActivity {

    /**
     * Assigned in onCreate from the data-bound layout before setupFragment attaches the listener,
     * so selections find it set.
     */
    public BaseMatchBinding binding;

    /**
     * Must run after the content view is set, because the fragment lookup depends on the inflated
     * layout; the cast fails if the fragment at R.id.fragment is another type.
     */
    private void setupFragment() {
        bindViews();
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getIntent().getStringExtra("title"));
        SportsEventFragment fragment = (SportsEventFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        fragment.setOnItemViewSelectedListener(itemSelectedListener);
    }

    /**
     * Declared as a field initializer, so it exists before onCreate calls setupFragment.
     */
    OnItemViewSelectedListener itemSelectedListener = (itemViewHolder, item, rowViewHolder, row) -> {
        bindSportsItem(itemViewHolder, item, rowViewHolder, row);
    };

    private void bindSportsItem(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // A null item means nothing is selected, and the panel keeps its previous contents.
        if (item == null) return;
        Sports sports = (Sports) item;

        binding.txtMatch.setText(sports.matchTeamA + " vs " + sports.matchTeamB);
        binding.txtStadium.setText("Stadium: " + sports.matchStadium);
        binding.txtLocation.setText("Location: " + sports.matchLocation);

        binding.txtDate.setText("Time: " + ApiHelper.formatUtcDate(sports.datetime, "EEE, d MMM yyyy hh:mm:ss a z"));

        // The banner is loaded only for a non-empty poster URL, so an item without one leaves the
        // previous item's image showing.
        if (!TextUtils.isEmpty(sports.matchPoster)) {
            RequestBuilder<Drawable> bannerRequest = Glide.with(this).load(sports.matchPoster).apply(new RequestOptions().centerCrop());
            bannerRequest.transition(DrawableTransitionOptions.withCrossFade(300));
            bannerRequest.into(binding.imgBanner);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sports_event);
        setupFragment();
    }
}
