package com.evdetix.tego.androidtv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.widget.a;
import androidx.leanback.widget.h0;
import androidx.leanback.widget.m;
import androidx.leanback.widget.p0;
import androidx.leanback.widget.u;
import androidx.leanback.widget.v;

import com.bumptech.glide.i_2;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.presenter.EpisodePresenter;
import com.evdetix.tego.androidtv.model.Episode;
import com.evdetix.tego.androidtv.model.Series;
import com.evdetix.tego.androidtv.ui.activity.VODEpisodeActivity;
import com.evdetix.tego.androidtv.ui.activity.VODSeriesActivity;

public class VODSeriesListFragment extends androidx.leanback.app.d_2 implements androidx.leanback.widget.c_2,
        androidx.leanback.widget.d_2 {

    private a rowsAdapter;
    private a rowAdapter;
    private VODSeriesActivity activity;
    private Series series;
    View posterImageView;

    // One row per season; each episode shows the season image as its poster
    private void populateRows() {
        v rowsPresenter = new v();
        rowsAdapter = new androidx.leanback.widget.a(rowsPresenter);
        EpisodePresenter cardPresenter = new EpisodePresenter();
        for (int i = 0; i < series.seasonArrayList.size(); i++) {
            rowAdapter = new a(cardPresenter);
            rowsPresenter.X(false);
            for (int j = 0; j < series.seasonArrayList.get(i).episodeArrayList.size(); j++) {
                // Overwrites every episode's posterUrl with its season image. This changes the
                // Series object the activity holds.
                series.seasonArrayList.get(i).episodeArrayList.get(j).posterUrl = series.seasonArrayList.get(i).image;
                rowAdapter.m(series.seasonArrayList.get(i).episodeArrayList.get(j));
            }
            // Each header takes the season's position i and the season caption.
            m header = new m(i, series.seasonArrayList.get(i).caption);
            rowsAdapter.m(new u(header, rowAdapter));
        }

        activity.seriesTitleView.setText(series.nameLong);
        m(rowsAdapter);
        i().setPadding(
                (int) getResources().getDimension(R.dimen.vod_margin_w),
                0,
                (int) getResources().getDimension(R.dimen.vod_margin_w),
                0
        );
        t(VODSeriesListFragment.this);
        u(VODSeriesListFragment.this);
    }

    @Override
    public void a(final h0.a itemViewHolder, Object item,
                  p0.b rowViewHolder, Object row) {
        if (item != null) {
            Episode episode = (Episode) item;
            // The check is case-sensitive. A caption without "Episode" is prefixed. For example,
            // vodPosition 3 and caption "Pilot" become "Episode 3 - Pilot".
            if (episode.caption.contains("Episode")) {
                activity.movieNameView.setText(episode.caption);
            } else {
                activity.movieNameView.setText("Episode " + episode.vodPosition + " - " + episode.caption);
            }

            activity.descriptionView.setText(episode.description);
            if (episode.iconUrl != null)
                com.bumptech.glide.b.u(activity).p(episode.iconUrl).a(new com.bumptech.glide.q.f_2().c()).B0(com.bumptech.glide.load.q.f.c_2.h(300)).u0(activity.bannerImage);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (VODSeriesActivity) getActivity();
        series = activity.series;
        populateRows();
    }

    @Override
    public void d(final h0.a itemViewHolder, Object item,
                  p0.b rowViewHolder, Object row) {
        if (item != null) {
            String seriesName = series.nameLong;
            String seriesTicketStatus = series.ticketStatus;
            // Only the first subscription entry is passed on, for every episode.
            String vodpackageNameShort = series.subscriptionStatusParcelArrayList.get(0).vodpackageNameShort;
            String vodpackageSubscriptionUrl = series.subscriptionStatusParcelArrayList.get(0).vodpackageSubscriptionUrl;
            Episode episode = (Episode) item;
            posterImageView = itemViewHolder.a_4.findViewById(R.id.imgView);
            Intent intent = new Intent(activity, VODEpisodeActivity.class);
            intent.putExtra("episode", episode);
            intent.putExtra("seriesName", seriesName);
            intent.putExtra("seriesTicketStatus", seriesTicketStatus);
            intent.putExtra("vodpackageNameShort", vodpackageNameShort);
            intent.putExtra("vodpackageSubscriptionUrl", vodpackageSubscriptionUrl);
            d.f.p.d_2<View, String> imagePair =
                    d.f.p.d_2.a(posterImageView, "transMovieImage");
            d.f.p.d_2<View, String> titlePair =
                    d.f.p.d_2.a(activity.movieNameView, "transTitle");
            d.f.p.d_2<View, String> descPair =
                    d.f.p.d_2.a(activity.descriptionView, "transDescription");
            // A fourth shared element carries the series title, in addition to the three used for
            // movies.
            d.f.p.d_2<View, String> seriesPair =
                    d.f.p.d_2.a(activity.seriesTitleView, "transSeries");
            startActivity(intent, androidx.core.app.c_2.a(activity, imagePair, titlePair, descPair, seriesPair).b());
        }
    }
}
