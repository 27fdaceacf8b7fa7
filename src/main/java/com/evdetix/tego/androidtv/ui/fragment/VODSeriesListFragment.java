/*
 * Shows the seasons of the series held by the hosting VODSeriesActivity as leanback rows of
 * episode cards. onActivityCreated reads the series from the activity and builds the rows at once,
 * so the activity must have it set before then. Focusing a card writes the episode's title,
 * description and icon into the activity's views. Clicking a card opens the episode screen with
 * series and subscription details and a shared-element transition.
 */
package com.evdetix.tego.androidtv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.presenter.EpisodePresenter;
import com.evdetix.tego.androidtv.model.Episode;
import com.evdetix.tego.androidtv.model.Series;
import com.evdetix.tego.androidtv.ui.activity.VODEpisodeActivity;
import com.evdetix.tego.androidtv.ui.activity.VODSeriesActivity;

public class VODSeriesListFragment extends RowsSupportFragment implements BaseOnItemViewClickedListener,
        BaseOnItemViewSelectedListener {

    /**
     * Outer adapter holding one ListRow per season.
     */
    private ArrayObjectAdapter rowsAdapter;
    private ArrayObjectAdapter rowAdapter;
    private VODSeriesActivity activity;
    /**
     * Taken from the activity in onActivityCreated. populateRows also writes each episode's
     * posterUrl on it.
     */
    private Series series;
    /**
     * Image view of the last clicked card, used as the shared element in the episode transition.
     */
    View posterImageView;

    // One row per season; each episode shows the season image as its poster
    private void populateRows() {
        ListRowPresenter rowsPresenter = new ListRowPresenter();
        rowsAdapter = new ArrayObjectAdapter(rowsPresenter);
        EpisodePresenter cardPresenter = new EpisodePresenter();
        for (int i = 0; i < series.seasonArrayList.size(); i++) {
            rowAdapter = new ArrayObjectAdapter(cardPresenter);
            rowsPresenter.setShadowEnabled(false);
            for (int j = 0; j < series.seasonArrayList.get(i).episodeArrayList.size(); j++) {
                // This overwrites posterUrl on the episode objects themselves, so the Episode sent
                // on click also carries the season image.
                series.seasonArrayList.get(i).episodeArrayList.get(j).posterUrl = series.seasonArrayList.get(i).image;
                rowAdapter.add(series.seasonArrayList.get(i).episodeArrayList.get(j));
            }
            // Header ids are season indices, and the label is the season caption.
            HeaderItem header = new HeaderItem(i, series.seasonArrayList.get(i).caption);
            rowsAdapter.add(new ListRow(header, rowAdapter));
        }

        activity.seriesTitleView.setText(series.nameLong);
        setAdapter(rowsAdapter);
        getVerticalGridView().setPadding(
                (int) getResources().getDimension(R.dimen.vod_margin_w),
                0,
                (int) getResources().getDimension(R.dimen.vod_margin_w),
                0
        );
        setOnItemViewSelectedListener(VODSeriesListFragment.this);
        setOnItemViewClickedListener(VODSeriesListFragment.this);
    }

    @Override
    public void onItemSelected(final Presenter.ViewHolder itemViewHolder, Object item,
                  RowPresenter.ViewHolder rowViewHolder, Object row) {
        if (item != null) {
            Episode episode = (Episode) item;
            // A caption that already contains "Episode" (case-sensitive) is shown as it is. Other
            // captions get a prefix: for example, position 3 and caption "Finale" give "Episode 3
            // - Finale".
            if (episode.caption.contains("Episode")) {
                activity.movieNameView.setText(episode.caption);
            } else {
                activity.movieNameView.setText("Episode " + episode.vodPosition + " - " + episode.caption);
            }

            activity.descriptionView.setText(episode.description);
            // The icon fills the banner with center crop and a 300 ms cross-fade; a null icon URL
            // leaves the previous banner in place.
            if (episode.iconUrl != null)
                Glide.with(activity).load(episode.iconUrl).apply(new RequestOptions().centerCrop()).transition(DrawableTransitionOptions.withCrossFade(300)).into(activity.bannerImage);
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
    public void onItemClicked(final Presenter.ViewHolder itemViewHolder, Object item,
                  RowPresenter.ViewHolder rowViewHolder, Object row) {
        if (item != null) {
            String seriesName = series.nameLong;
            String seriesTicketStatus = series.ticketStatus;
            // Only the first subscription entry is passed on, for every episode; without one, none.
            boolean hasSubscription = series.subscriptionStatusParcelArrayList != null && !series.subscriptionStatusParcelArrayList.isEmpty();
            String vodpackageNameShort = hasSubscription ? series.subscriptionStatusParcelArrayList.get(0).vodpackageNameShort : null;
            String vodpackageSubscriptionUrl = hasSubscription ? series.subscriptionStatusParcelArrayList.get(0).vodpackageSubscriptionUrl : null;
            // The intent carries the episode plus the series name, ticket status and package
            // fields. Four views share the transition: the poster, the title, the description and
            // the series title.
            Episode episode = (Episode) item;
            posterImageView = itemViewHolder.view.findViewById(R.id.imgView);
            Intent intent = new Intent(activity, VODEpisodeActivity.class);
            intent.putExtra("episode", episode);
            intent.putExtra("seriesName", seriesName);
            intent.putExtra("seriesTicketStatus", seriesTicketStatus);
            intent.putExtra("vodpackageNameShort", vodpackageNameShort);
            intent.putExtra("vodpackageSubscriptionUrl", vodpackageSubscriptionUrl);
            Pair<View, String> imagePair =
                    Pair.create(posterImageView, "transMovieImage");
            Pair<View, String> titlePair =
                    Pair.create(activity.movieNameView, "transTitle");
            Pair<View, String> descPair =
                    Pair.create(activity.descriptionView, "transDescription");
            Pair<View, String> seriesPair =
                    Pair.create(activity.seriesTitleView, "transSeries");
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imagePair, titlePair, descPair, seriesPair).toBundle());
        }
    }
}
