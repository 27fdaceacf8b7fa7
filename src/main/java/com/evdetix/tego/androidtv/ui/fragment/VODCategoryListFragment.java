/*
 * Shows video-on-demand categories as leanback rows of movie cards, and opens a movie or series
 * detail screen from a clicked card. Loading runs in two stages: fetchSvodCategories asks for the
 * category list, handleCategoryListResponse keeps the categories that match the activity's title,
 * and loadCategoryMovies fetches the movies of every category together before populateRows builds
 * the rows. Network answers arrive through the ResponseCallback methods, where onSuccess routes
 * each request code to its handler. categoryList holds what is shown, while allCategories keeps
 * the unfiltered snapshot that applySearchFilter filters against. The host must be a
 * VODCategoryActivity, whose views receive the selected movie's text and images.
 */
package com.evdetix.tego.androidtv.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.network.ResponseCallback;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.presenter.MoviePresenter;
import com.evdetix.tego.androidtv.model.Movie;
import com.evdetix.tego.androidtv.model.MovieDetail;
import com.evdetix.tego.androidtv.model.Series;
import com.evdetix.tego.androidtv.model.VODCategory;
import com.evdetix.tego.androidtv.api.ApiClient;
import com.evdetix.tego.androidtv.ui.activity.VODCategoryActivity;
import com.evdetix.tego.androidtv.ui.activity.VODMovieDetailActivity;
import com.evdetix.tego.androidtv.ui.activity.VODSeriesActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;

public class VODCategoryListFragment extends RowsSupportFragment implements ResponseCallback<JsonObject>,
        BaseOnItemViewSelectedListener, BaseOnItemViewClickedListener {

    /**
     * Outer adapter with one ListRow per category, rebuilt from scratch by each populateRows call.
     */
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Card adapter for a single row; it is reassigned for each row, so after populateRows it
     * refers to the last row built.
     */
    private ArrayObjectAdapter rowAdapter;
    /**
     * Set in onActivityCreated; most methods use it for requests, dialogs and views, so none of
     * them may run before that.
     */
    private VODCategoryActivity activity;
    /**
     * Card image of the last clicked item, recorded in onItemClicked and used as the shared
     * element once the movie detail request returns.
     */
    View posterImageView;
    /**
     * Position in categoryList of the row holding the last selected card, read from the header id
     * that populateRows sets to the row index.
     */
    public int selectedIndex;
    /**
     * Categories currently shown. It is replaced by the filtered category response, and the search
     * filter and attachMoviesToCategories rewrite it in place.
     */
    public ArrayList<VODCategory> categoryList = new ArrayList();
    /**
     * Unfiltered snapshot taken by populateRows when not searching, and null until the first load
     * finishes. It is a shallow copy, so it shares its VODCategory objects with categoryList.
     */
    public ArrayList<VODCategory> allCategories;

    /**
     * Sends the movie-info request for one movie with the stored credentials and device id. The
     * answer reaches onSuccess under request code 9004, which hands it to
     * handleMovieDetailResponse. When the stored email equals the tester email resource, the dev
     * API is used instead of the regular one.
     */
    private void fetchMovieDetail(String id) {
        activity.showLoading(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("movie_id", id);
        params.put("device_id", ApiHelper.getMacAddress());
        params.put("username", SessionPrefs.getInstance(activity).getString("EMAIL_ID"));
        params.put("password", SessionPrefs.getInstance(activity).getString("PASSWORD"));
        if (SessionPrefs.getInstance(activity).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))) {
            Call<JsonElement> call = ApiClient.getDevStbApi().getMovieInfo(params);
            ApiClient.requestData(activity, 9004, call, this);
        } else {
            Call<JsonElement> call = ApiClient.getStbApi().getMovieInfo(params);
            ApiClient.requestData(activity, 9004, call, this);
        }
    }

    /**
     * Same request shape and tester routing as fetchMovieDetail, but for a series; the answer
     * comes back under request code 9009 and goes to handleSeriesResponse.
     */
    private void fetchSeriesDetail(String seriesId) {
        activity.showLoading(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", ApiHelper.getMacAddress());
        params.put("username", SessionPrefs.getInstance(activity).getString("EMAIL_ID"));
        params.put("password", SessionPrefs.getInstance(activity).getString("PASSWORD"));
        params.put("seriesid", seriesId);
        if (SessionPrefs.getInstance(activity).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))) {
            Call<JsonElement> call = ApiClient.getDevStbApi().getSeries(params);
            ApiClient.requestData(activity, 9009, call, this);
        } else {
            Call<JsonElement> call = ApiClient.getStbApi().getSeries(params);
            ApiClient.requestData(activity, 9009, call, this);
        }
    }

    // Requests the movies of every category in parallel and builds the rows once all have answered
    @SuppressLint("CheckResult")
    private void loadCategoryMovies() {
        List<Observable<JsonElement>> observables = new ArrayList<>();
        for (int i = 0; i < categoryList.size(); i++) {
            observables.add(requestCategoryMovies(categoryList.get(i).id));
        }
        // Responses come back in the same order as the observables list, one per category and in
        // categoryList order. attachMoviesToCategories depends on that order. Nothing is emitted
        // until every request has answered; with no category at all, the empty list is emitted.
        Observable.zip(observables, this::zipCategoryResponses)
                .defaultIfEmpty(categoryList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCategoryMoviesLoaded, this::onCategoryMoviesError);
    }

    // Keeps only the categories whose caption contains "SVOD/<title>"
    private ArrayList<VODCategory> filterSvodCategories(ArrayList<VODCategory> unfiltered) {
        // Without a title extra, string concatenation turns the null into "null", so the filter
        // becomes "SVOD/NULL".
        String title = activity.getIntent().getStringExtra("title");
        // Both sides are uppercased, so case is ignored. For example, title "Kids" gives
        // "SVOD/KIDS", which matches the caption "svod/kids/drama" because contains also accepts
        // longer captions.
        String filter = ("SVOD/" + title).toUpperCase();
        ArrayList<VODCategory> filteredCategories = new ArrayList<>();
        for (VODCategory vodCategory : unfiltered) {
            if (vodCategory.caption.toUpperCase().contains(filter)) {
                filteredCategories.add(vodCategory);
            }
        }
        return filteredCategories;
    }

    /**
     * Uses the same credentials and tester routing as the other requests. It returns an Observable
     * instead of going through ApiClient.requestData, so loadCategoryMovies can zip all category
     * requests together.
     */
    private Observable<JsonElement> requestCategoryMovies(String categoryId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category_id", categoryId);
        params.put("device_id", ApiHelper.getMacAddress());
        params.put("username", SessionPrefs.getInstance(activity).getString("EMAIL_ID"));
        params.put("password", SessionPrefs.getInstance(activity).getString("PASSWORD"));
        if (SessionPrefs.getInstance(activity).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))) {
            return ApiClient.getDevStbApi().getCategoryMovies(params);
        }
        return ApiClient.getStbApi().getCategoryMovies(params);
    }

    /**
     * Zip combiner: receives one response object per category in request order and passes them on
     * as a single array.
     */
    private ArrayList zipCategoryResponses(Object[] responses) throws Exception {
        return attachMoviesToCategories(responses);
    }

    /**
     * The emitted list is not read here. attachMoviesToCategories has already updated categoryList
     * in place, and populateRows reads that field. Passing false makes populateRows store the
     * result as the new unfiltered snapshot.
     */
    private void onCategoryMoviesLoaded(ArrayList categories) throws Exception {
        activity.dismissLoading();
        populateRows(false);
    }

    /**
     * A failing category request, or an exception thrown while attaching movies, ends the whole
     * zip here, so that load builds no rows at all.
     */
    private void onCategoryMoviesError(Throwable throwable) throws Exception {
        activity.dismissLoading();
        DialogUtils.showMessage(activity, getString(R.string.message_try_again));
    }

    /**
     * Opens the movie detail screen with a scene transition that shares three views under their
     * transition names: the poster recorded by onItemClicked and the activity's title and
     * description views. The MovieDetail travels as an intent extra.
     */
    private void openMovieDetail(MovieDetail movieDetail) {
        Intent intent = new Intent(activity, VODMovieDetailActivity.class);
        intent.putExtra("movieDetail", movieDetail);
        Pair<View, String> imagePair =
                Pair.create(posterImageView, "transMovieImage");
        Pair<View, String> titlePair =
                Pair.create(activity.movieNameView, "transTitle");
        Pair<View, String> descPair =
                Pair.create(activity.descriptionView, "transDescription");
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imagePair, titlePair, descPair).toBundle());
    }

    /**
     * Series open without a shared-element transition; only the Series extra is passed.
     */
    private void openSeriesDetail(Series series) {
        Intent intent = new Intent(activity, VODSeriesActivity.class);
        intent.putExtra("series", series);
        startActivity(intent);
    }

    // Copies each category keeping only the movies whose caption contains the query
    private ArrayList<VODCategory> filterCategoriesByQuery(String query) {
        // The shown list is emptied and then refilled from allCategories. Because allCategories is
        // a separate list, the snapshot survives this clear.
        categoryList.clear();
        if (allCategories == null) {
            // This happens before the first load completes. categoryList stays empty and
            // populateRows then shows the empty state.
            return categoryList;
        }
        if (query.isEmpty()) {
            // An empty query restores every category, using the original objects.
            categoryList.addAll(allCategories);
        } else {
            for (int i = 0; i < allCategories.size(); i++) {
                // For a non-empty query, each category is copied with a new movie list so the
                // snapshot's lists stay untouched. For example, query "star" over a category
                // holding "Morning Star" and "Up" yields a copy with only "Morning Star"; a
                // category with no match is dropped.
                VODCategory cat = new VODCategory();
                cat.caption = allCategories.get(i).caption;
                cat.id = allCategories.get(i).id;
                cat.imageUrl = allCategories.get(i).imageUrl;
                cat.state = allCategories.get(i).state;
                cat.title = allCategories.get(i).title;
                cat.movieArrayList = new ArrayList<>();
                for (int j = 0; j < allCategories.get(i).movieArrayList.size(); j++) {
                    if (allCategories.get(i).movieArrayList.get(j).caption
                            .toLowerCase(new Locale(query))
                            .contains(query.toLowerCase(new Locale(query)))) {
                        cat.movieArrayList.add(allCategories.get(i).movieArrayList.get(j));
                    }
                }
                if (cat.movieArrayList.size() > 0)
                    categoryList.add(cat);
            }
        }
        return categoryList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a VODCategoryActivity. The first category request
        // starts once the activity is stored.
        activity = (VODCategoryActivity) getActivity();
        fetchSvodCategories();
    }

    /**
     * Parses the category-list answer (request code 9003) and branches on the account status
     * string.
     */
    private void handleCategoryListResponse(JsonObject jsonObject) {
        if (jsonObject != null) {
            try {
                // Only JsonSyntaxException is caught here; any other exception thrown while
                // reading the JSON leaves this method.
                JsonObject response = jsonObject.getAsJsonObject("response");
                JsonObject account = response.get("account").getAsJsonObject();
                String status = account.get("status").getAsString();
                switch (status) {
                    case "200":
                        // On "200", the categories are deserialized, narrowed by
                        // filterSvodCategories and then loaded with their movies. If there is no
                        // vod_categories entry, nothing further happens here.
                        if (response.has("vod_categories")) {
                            JsonObject vodCategories = response.getAsJsonObject("vod_categories");
                            JsonElement jsonElement = vodCategories.getAsJsonArray("vod_category");
                            Gson gson = new Gson();
                            ArrayList<VODCategory> unfilteredList = gson.fromJson(jsonElement.toString(), new TypeToken<ArrayList<VODCategory>>() {
                            }.getType());
                            categoryList = filterSvodCategories(unfilteredList);
                            Log.e("size", "size:" + categoryList.size());
                            loadCategoryMovies();
                        }
                        break;
                    case "400":
                        // Another-device prompt: "no" logs out and "yes" logs in again, and both
                        // report back through this fragment's ResponseCallback methods.
                        DialogUtils.showConfirmWithTitle(activity, getString(R.string.app_name), getString(R.string.logged_another_device), getString(R.string.no), getString(R.string.yes), new DialogUtils.DialogCallback() {
                            @Override
                            public void onCancel() {
                                ApiHelper.logout(activity, VODCategoryListFragment.this);
                            }

                            @Override
                            public void onSuccess() {
                                ApiHelper.login(activity, VODCategoryListFragment.this);
                            }
                        });
                        activity.dismissLoading();
                        break;
                    default:
                        // Any other status shows a retry message whose confirm button closes the
                        // activity; cancel does nothing.
                        DialogUtils.showMessageWithCallback(activity, getString(R.string.message_try_again), new DialogUtils.DialogCallback() {
                            @Override
                            public void onSuccess() {
                                activity.finish();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                }
            } catch (JsonSyntaxException e) {
                activity.dismissLoading();
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the movie-info answer (9004). On status "200", the first entry of movie_info becomes
     * a MovieDetail and opens the detail screen. "400" shows the same re-login prompt as the
     * category handler, and any other status shows the account's message.
     */
    private void handleMovieDetailResponse(JsonObject jsonObject) {
        activity.dismissLoading();
        if (jsonObject != null) {
            try {
                JsonObject response = jsonObject.getAsJsonObject("response");
                JsonObject account = response.getAsJsonObject("account");

                if (account.get("status").toString().equals("200")) {

                    if (response.has("movie_info")) {
                        JsonArray jsonArray = response.getAsJsonArray("movie_info");
                        JsonElement jsonElement = jsonArray.get(0);
                        JsonObject movieInfo = jsonElement.getAsJsonObject();
                        Gson gson = new Gson();
                        MovieDetail movieDetail = gson.fromJson(movieInfo.toString(), new TypeToken<MovieDetail>() {
                        }.getType());
                        openMovieDetail(movieDetail);
                    }

                } else if (account.get("status").toString().equals("400")) {
                    DialogUtils.showConfirmWithTitle(activity, getString(R.string.app_name), getString(R.string.logged_another_device), getString(R.string.no), getString(R.string.yes), new DialogUtils.DialogCallback() {
                        @Override
                        public void onCancel() {
                            ApiHelper.logout(activity, VODCategoryListFragment.this);
                        }

                        @Override
                        public void onSuccess() {
                            ApiHelper.login(activity, VODCategoryListFragment.this);
                        }
                    });
                    activity.dismissLoading();
                } else {
                    activity.dismissLoading();
                    Log.e("parseMovieDetail", "response is null");
                    DialogUtils.showMessage(activity, account.get("message").toString());
                }
            } catch (JsonSyntaxException e) {
                Log.e("parseMovieDetail", e.toString());
                e.printStackTrace();
            }
        }
    }

    // Assigns each response's movies to the category named in the first movie; categories without movies are removed
    private ArrayList<VODCategory> attachMoviesToCategories(Object[] objects) {
        // Responses are walked from last to first because an empty response removes the category
        // at the same position. Going backwards keeps the responses not yet visited aligned with
        // categoryList. For example, with three categories and an empty second response, index 2
        // is handled first, index 1 is then removed, and index 0 keeps its place.
        for (int i = objects.length - 1; i >= 0; i--) {
            JsonObject jo = (JsonObject) objects[i];
            JsonObject response = jo.get("response").getAsJsonObject();
            JsonArray array = response.get("movies").getAsJsonArray();
            Gson gson = new Gson();
            ArrayList<Movie> movieList = gson.fromJson(array.toString(),
                    new TypeToken<ArrayList<Movie>>() {
                    }.getType());
            // A non-empty response only sets movies on a category whose caption matches. If none
            // matches, its movies are dropped and no category changes.
            if (array.size() != 0) {
                for (int j = categoryList.size() - 1; j >= 0; j--) {
                    // Matching goes by caption, not by position: a response is matched through its
                    // first movie, scanning from the end, and the category whose caption equals
                    // that movie's category wins. For example, "SVOD/Kids/Drama" does not match a
                    // caption of "SVOD/Kids".
                    if (movieList.get(0).category.equals(categoryList.get(j).caption)) {
                        categoryList.get(j).movieArrayList = movieList;
                        break;
                    }
                }
            } else {
                categoryList.remove(i);
            }
        }
        return categoryList;
    }

    /**
     * Handles the series answer (9009) the same way handleMovieDetailResponse handles movies,
     * except that the Series is read directly from the "series" entry and opens the series screen.
     */
    private void handleSeriesResponse(JsonObject jsonObject) {
        activity.dismissLoading();
        if (jsonObject != null) {
            try {
                JsonObject response = jsonObject.getAsJsonObject("response");
                JsonObject account = response.getAsJsonObject("account");
                if (account.get("status").toString().equals("200")) {
                    if (response.has("series")) {
                        Gson gson = new Gson();
                        Series series = gson.fromJson(response.get("series"), Series.class);
                        openSeriesDetail(series);
                    }

                } else if (account.get("status").toString().equals("400")) {
                    DialogUtils.showConfirmWithTitle(activity, getString(R.string.app_name), getString(R.string.logged_another_device), getString(R.string.no), getString(R.string.yes), new DialogUtils.DialogCallback() {
                        @Override
                        public void onCancel() {
                            ApiHelper.logout(activity, VODCategoryListFragment.this);
                        }

                        @Override
                        public void onSuccess() {
                            ApiHelper.login(activity, VODCategoryListFragment.this);
                        }
                    });
                    activity.dismissLoading();
                } else {
                    activity.dismissLoading();
                    Log.e("parseSeries", "response is null");
                    DialogUtils.showMessage(activity, account.get("message").toString());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the whole row set from categoryList: one ListRow per category, whose header uses
     * the category's index as id and its title as label. A category without movies still gets an
     * empty row.
     */
    private void populateRows(boolean isSearching) {
        ListRowPresenter rowsPresenter = new ListRowPresenter();

        rowsAdapter = new ArrayObjectAdapter(rowsPresenter);

        MoviePresenter cardPresenter = new MoviePresenter();

        if (categoryList != null && categoryList.size() > 0) {
            for (int i = 0; i < categoryList.size(); i++) {

                rowAdapter = new ArrayObjectAdapter(cardPresenter);

                rowsPresenter.setShadowEnabled(false);

                if (categoryList.get(i).movieArrayList != null && categoryList.get(i).movieArrayList.size() > 0) {
                    for (int j = 0; j < categoryList.get(i).movieArrayList.size(); j++) {
                        rowAdapter.add(categoryList.get(i).movieArrayList.get(j));
                    }
                }
                HeaderItem header = new HeaderItem(i, categoryList.get(i).getTitle());

                rowsAdapter.add(new ListRow(header, rowAdapter));
            }
        } else {
            // The empty state is only switched on here; onItemSelected switches it off when a card
            // gets focus.
            activity.setEmptyState(true);
        }
        // The unfiltered list is only remembered when not showing search results
        if (!isSearching) {
            allCategories = new ArrayList<>(categoryList);
        }
        setAdapter(rowsAdapter);

        getVerticalGridView().setPadding((int) getResources().getDimension(R.dimen.vod_margin_w), 0, (int) getResources().getDimension(R.dimen.vod_margin_w), 0);
        // Listeners are registered again on every rebuild, and both point at this fragment.
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
    }

    /**
     * Also called from onSuccess after a 9001 answer with status "ok", which restarts the whole
     * two-stage load.
     */
    public void fetchSvodCategories() {
        activity.showLoading(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", ApiHelper.getMacAddress());
        params.put("type", "svod");
        params.put("username", SessionPrefs.getInstance(activity).getString("EMAIL_ID"));
        params.put("password", SessionPrefs.getInstance(activity).getString("PASSWORD"));
        if (SessionPrefs.getInstance(activity).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))) {
            Call<JsonElement> call = ApiClient.getDevStbApi().getVodCategories(params);
            ApiClient.requestData(activity, 9003, call, this);
        } else {
            Call<JsonElement> call = ApiClient.getStbApi().getVodCategories(params);
            ApiClient.requestData(activity, 9003, call, this);
        }
    }

    /**
     * Search entry point: rebuilds the rows from the filtered copy without replacing the
     * allCategories snapshot, so a later empty query restores the full list.
     */
    public void applySearchFilter(String query) {
        categoryList = filterCategoriesByQuery(query);
        populateRows(true);
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        if (item != null) {
            ListRow r = (ListRow) row;
            selectedIndex = (int) r.getHeaderItem().getId();
            Movie movie = (Movie) item;
            activity.movieNameView.setText(movie.caption);
            activity.descriptionView.setText(movie.description);
            // The landscape poster goes into bannerImage with a 300 ms cross-fade. The portrait
            // layout is shown only when that image loads and is hidden when it fails. Both
            // listener methods return false, so Glide still updates the target itself.
            if (movie.landscapePosterUrl != null) {

                RequestBuilder<Drawable> glide_builder = Glide.with(activity).load(movie.landscapePosterUrl).apply(new RequestOptions());
                glide_builder.transition(DrawableTransitionOptions.withCrossFade(300)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        activity.portraitLayout.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        activity.portraitLayout.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(activity.bannerImage);
            }
            // The portrait poster loads on its own; a null URL leaves the previous image in place.
            if (movie.posterUrl != null)
                Glide.with(activity).load(movie.posterUrl).apply(new RequestOptions()).transition(DrawableTransitionOptions.withCrossFade(300)).into(activity.portraitImage);
            activity.setEmptyState(false);
        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        if (item != null) {
            Movie movie = (Movie) item;
            posterImageView = itemViewHolder.view.findViewById(R.id.imgView);
            if (movie.isSeries.equalsIgnoreCase("true")) {
                fetchSeriesDetail(movie.id);
            } else {
                fetchMovieDetail(movie.id);
            }
        }
    }

    @Override
    public void onFailure(int requestCode, Throwable throwable) {
        activity.dismissLoading();
        DialogUtils.showMessage(activity, throwable.getMessage());
    }

    @Override
    public void onFinish(int requestCode) {
        activity.dismissLoading();
    }

    @Override
    public void onSuccess(int requestCode, JsonObject jsonObject) {
        switch (requestCode) {
            case 9001:
                // 9001: status "ok" (exact case) restarts the category load. Any other status, or
                // a body with no status, is shown as a message.
                if (jsonObject.has("status")) {
                    if (jsonObject.get("status").getAsString().equals("ok")) {
                        fetchSvodCategories();
                    } else {
                        DialogUtils.showMessage(activity, jsonObject.get("status").getAsString());
                        activity.dismissLoading();
                    }
                } else {
                    DialogUtils.showMessage(activity, jsonObject.toString());
                    activity.dismissLoading();
                }
                break;
            case 9003:
                handleCategoryListResponse(jsonObject);
                break;
            case 9004:
                handleMovieDetailResponse(jsonObject);
                break;
            case 9009:
                handleSeriesResponse(jsonObject);
                break;
            case 9010:
                // 9010: status "ok" in any case logs the activity out. Otherwise the status or the
                // whole body is shown, and loading is left untouched.
                if (jsonObject.has("status")) {
                    if (jsonObject.get("status").getAsString().equalsIgnoreCase("ok")) {
                        activity.logout();
                    } else {
                        DialogUtils.showMessage(activity, jsonObject.get("status").getAsString());
                    }
                } else {
                    DialogUtils.showMessage(activity, jsonObject.toString());
                }
                break;
        }
    }
}
