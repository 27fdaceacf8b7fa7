/*
 * Loads a list of sports events from a remote endpoint once the host activity exists, then shows
 * them in a leanback rows grid with one horizontal row per distinct airing value.
 * requestProgrammeList posts a request tagged 9005, and onSuccess routes each reply by request id,
 * so a 9005 reply is parsed into Sports objects, grouped and turned into adapters. Clicking a card
 * opens a detail screen with a shared-element transition built from the clicked image and three
 * views from the host activity's binding. Replies tagged 9001 and 9010 either restart the
 * programme load or call the activity's logout, depending on their status.
 */
package com.evdetix.tego.androidtv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.network.ResponseCallback;
import com.evdetix.tego.androidtv.api.ApiClient;
import com.evdetix.tego.androidtv.model.Sports;
import com.evdetix.tego.androidtv.ui.activity.SportsEventActivity;
import com.evdetix.tego.androidtv.ui.activity.SportsEventDetailActivity;
import com.evdetix.tego.androidtv.presenter.SportsPresenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import retrofit2.Call;

/**
 * The fragment is its own network callback, both for the request it sends and for the ApiHelper
 * login and logout calls that receive it, so all replies arrive at onSuccess, onFailure and
 * onFinish.
 */
public class SportsEventFragment extends RowsSupportFragment implements ResponseCallback<JsonObject> {

    /**
     * Set in onActivityCreated; every request, dialog and loading indicator here goes through it,
     * so none of the other methods may run before that.
     */
    private SportsEventActivity activity;

    /**
     * Holds the cards of the row being built; it is replaced for each row in buildRows.
     */
    private ArrayObjectAdapter rowAdapter;
    /**
     * Holds every ListRow and becomes the fragment's adapter.
     */
    private ArrayObjectAdapter rowsAdapter;

    /**
     * Rebuilt on each successful load; the initial empty map from onActivityCreated is replaced in
     * buildRows.
     */
    private LinkedHashMap<String, ArrayList<Sports>> groupedSports;

    OnItemViewClickedListener itemClickListener = this::onItemClicked;

    /**
     * Image view of the last clicked card, captured before the detail screen opens so it can join
     * the transition.
     */
    View selectedImageView;

    /**
     * Builds a nested JSON body whose postData carries the API token, the stored email and
     * password and a device id, then sends it as request 9005. The stored email picks the client:
     * if it matches the tester email resource, the dev API is used, and any other value uses the
     * regular one.
     */
    private void requestProgrammeList() {
        activity.showLoading(false);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mode", "boxes");
        jsonObject.addProperty("action", "programmeList");

        JsonObject param = new JsonObject();
        param.addProperty("apiToken", ApiClient.keyString);
        param.addProperty("email", SessionPrefs.getInstance(activity).getString("EMAIL_ID"));
        param.addProperty("password", SessionPrefs.getInstance(activity).getString("PASSWORD"));
        param.addProperty("uuid", ApiHelper.getMacAddress());

        jsonObject.add("postData", param);

        Call<JsonElement> call;
        if (SessionPrefs.getInstance(activity).getString("EMAIL_ID")
                .equals(getString(R.string.amazon_tester_email))) {
            call = ApiClient.getDevMobileApi().postRequest(jsonObject);
            ApiClient.requestData(activity, 9005, call, this);
        } else {
            call = ApiClient.getMobileApi().postRequest(jsonObject);
            ApiClient.requestData(activity, 9005, call, this);
        }

    }

    private void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Every row adapter is filled only with Sports objects in buildRows, which makes this cast
        // valid; a null item is ignored.
        if (item != null) {
            Sports sports = (Sports) item;
            // Must be captured before openSportsDetail, which reads this field when it builds the
            // transition pairs.
            selectedImageView = itemViewHolder.view.findViewById(R.id.imgView);
            openSportsDetail(sports);
        }
    }

    private void openSportsDetail(Sports sports) {
        Intent intent = new Intent(activity, SportsEventDetailActivity.class);
        intent.putExtra("sports", sports);

        // Each view is paired with a transition name. A scene transition animates a view only when
        // the started activity has a view with the same name.
        Pair[] p = new Pair[4];
        p[0] = Pair.create(selectedImageView, "transMovieImage");
        p[1] = Pair.create(activity.binding.txtMatch, "transMatch");
        p[2] = Pair.create(activity.binding.txtLocation, "transLocation");
        p[3] = Pair.create(activity.binding.txtStadium, "transStadium");
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p).toBundle();
        startActivity(intent, bundle);
    }

    /**
     * Loading is dismissed first. Status ok with a data array is parsed and, if non-empty, shown.
     * A status matching the device-limit resource (case-insensitive) opens a dialog: no logs out
     * and yes logs in again. A null response shows a retry message whose confirm closes the
     * activity. Any other status, or ok without data, leaves the screen unchanged.
     */
    private void handleProgrammeResponse(JsonObject response) {
        activity.dismissLoading();

        try {
            if (response != null) {
                if (response.get("status").getAsString().equals("ok")) {
                    if (response.has("data")) {
                        JsonElement json = response.getAsJsonArray("data");

                        // A TypeToken is needed because a generic list type cannot be passed to
                        // Gson as a plain class.
                        ArrayList<Sports> list = new Gson().fromJson(
                                json.toString(),
                                new TypeToken<ArrayList<Sports>>() {
                                }.getType()
                        );

                        // This guard is required because buildRows reads list.get(0) directly.
                        if (list.size() > 0) {
                            buildRows(list);
                        }
                    }
                } else if (response.get("status").getAsString().equalsIgnoreCase(getString(R.string.device_count_maxed))) {
                    DialogUtils.showConfirmWithTitle(
                            activity,
                            getString(R.string.app_name),
                            getString(R.string.logged_another_device),
                            getString(R.string.no),
                            getString(R.string.yes),
                            new DialogUtils.DialogCallback() {
                                @Override
                                public void onCancel() {
                                    ApiHelper.logout(activity, SportsEventFragment.this);
                                }

                                @Override
                                public void onSuccess() {
                                    ApiHelper.login(activity, SportsEventFragment.this);
                                }
                            }
                    );
                }
            } else {
                DialogUtils.showMessageWithCallback(
                        activity,
                        getString(R.string.message_try_again),
                        new DialogUtils.DialogCallback() {
                            @Override
                            public void onSuccess() {
                                activity.finish();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }
                );
            }
        } catch (JsonSyntaxException e) {
            // Only malformed JSON during parsing lands here; it is logged and a retry message is
            // shown without closing the activity.
            e.printStackTrace();
            DialogUtils.showMessage(activity, getString(R.string.message_try_again));
        }
    }

    private void buildRows(ArrayList<Sports> list) {
        // Group the events by their airing value, keeping the order in which they first appear
        groupedSports = new LinkedHashMap<>();
        // Seeding the map with the first event lets the loop start at index 1, which is why the
        // list must not be empty.
        ArrayList<Sports> firstGroup = new ArrayList<>();
        firstGroup.add(list.get(0));
        groupedSports.put(list.get(0).matchAiring, firstGroup);

        // For airing values A, B, A the map ends as A -> [first, third] and B -> [second], giving
        // two rows in that order.
        for (int i = 1; i < list.size(); i++) {
            if (groupedSports.containsKey(list.get(i).matchAiring)) {
                groupedSports.get(list.get(i).matchAiring).add(list.get(i));
            } else {
                ArrayList<Sports> newGroup = new ArrayList<>();
                newGroup.add(list.get(i));
                groupedSports.put(list.get(i).matchAiring, newGroup);
            }
        }

        ListRowPresenter rowPres = new ListRowPresenter();
        rowsAdapter = new ArrayObjectAdapter(rowPres);
        SportsPresenter sportsPresenter = new SportsPresenter();

        // The key order of the LinkedHashMap sets the row order, and each index becomes the header
        // id, so the example above gives header 0 for A and 1 for B.
        Object[] keys = groupedSports.keySet().toArray();

        for (int i = 0; i < keys.length; i++) {
            rowAdapter = new ArrayObjectAdapter(sportsPresenter);
            // All rows share this one presenter, so the setting applies to every row.
            rowPres.setShadowEnabled(false);

            for (int j = 0; j < groupedSports.get(keys[i]).size(); j++) {
                rowAdapter.add(groupedSports.get(keys[i]).get(j));
            }
            HeaderItem header = new HeaderItem(i, keys[i].toString());
            rowsAdapter.add(new ListRow(header, rowAdapter));
        }

        setAdapter(rowsAdapter);
        // The same dimension is applied as left and right padding; top and bottom stay zero.
        getVerticalGridView().setPadding((int) getResources().getDimension(R.dimen.vod_margin_w), 0, (int)
                getResources().getDimension(R.dimen.vod_margin_w), 0);

        // The click listener is attached only after rows exist, so clicks are handled only once
        // events have loaded.
        setOnItemViewClickedListener(itemClickListener);
    }

    @Override
    public void onFailure(int requestId, Throwable t) {
        activity.dismissLoading();

        DialogUtils.showMessageWithCallback(
                activity,
                t.getMessage(),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onSuccess() {
                        activity.finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    @Override
    public void onFinish(int requestId) {
        activity.dismissLoading();
    }

    @Override
    public void onSuccess(int requestId, JsonObject response) {

        switch (requestId) {
            // Status ok restarts the programme load. Any other status, or a reply without a
            // status, is shown as a message and loading is dismissed.
            case 9001:
                if (response.has("status")) {
                    if (response.get("status").getAsString().equals("ok")) {
                        requestProgrammeList();
                    } else {
                        DialogUtils.showMessage(activity, response.get("status").getAsString());
                        activity.dismissLoading();
                    }
                } else {
                    DialogUtils.showMessage(activity, response.toString());
                    activity.dismissLoading();
                }
                break;

            case 9005:
                handleProgrammeResponse(response);
                break;

            // A case-insensitive ok calls the activity's logout; otherwise the status or the raw
            // reply is shown. Request ids not listed here are ignored.
            case 9010:
                if (response.has("status")) {
                    if (response.get("status").getAsString().equalsIgnoreCase("ok")) {
                        activity.logout();
                    } else {
                        DialogUtils.showMessage(activity, response.get("status").getAsString());
                    }
                } else {
                    DialogUtils.showMessage(activity, response.toString());
                }
                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (SportsEventActivity) getActivity();
        groupedSports = new LinkedHashMap<>();
        requestProgrammeList();
    }
}
