/*
 * Fetches the live-event list from the server once the host activity exists and groups the events
 * by category into leanback rows. Clicking a card opens a detail screen with shared-element
 * transitions. Every server reply arrives through the ResponseCallback methods, told apart by
 * request code: 9006 for the list, 9001 for login and 9010 for logout. A list reply reporting the
 * device limit offers to log in again, and a successful login requests the list again, so the flow
 * can loop back to loadLiveEvents. The activity field is set in onActivityCreated, and every other
 * method depends on it.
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
import com.evdetix.tego.androidtv.api.ApiClient;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.model.LiveEvent;
import com.evdetix.tego.androidtv.network.ResponseCallback;
import com.evdetix.tego.androidtv.presenter.LiveEventPresenter;
import com.evdetix.tego.androidtv.ui.activity.LiveEventActivity;
import com.evdetix.tego.androidtv.ui.activity.LiveEventDetailActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import retrofit2.Call;

public class LiveEventFragment extends RowsSupportFragment implements ResponseCallback<JsonObject> {
    /**
     * Poster image of the last clicked card, captured in onItemClicked so openDetail can use it as
     * the shared transition element.
     */
    View posterView;
    private LiveEventActivity activity;

    private ArrayObjectAdapter rowsAdapter;
    private ArrayObjectAdapter categoryAdapter;

    /**
     * Events for each category name, in the order each category first appears in the server list.
     */
    private LinkedHashMap<String, ArrayList<LiveEvent>> categorizedEvents;

    /**
     * Posts a JSON body of mode, action and a postData object holding the stored credentials and
     * the device uuid. Request code 9006 routes the reply through onSuccess to
     * handleEventsResponse.
     */
    private void loadLiveEvents(){
        activity.showLoading(false);
        JsonObject mainObject = new JsonObject();
        mainObject.addProperty("mode", "boxes");
        mainObject.addProperty("action", "liveEvents");

        JsonObject postObject = new JsonObject();
        postObject.addProperty("apiToken", ApiClient.keyString);
        postObject.addProperty("email", SessionPrefs.getInstance(activity).getString("EMAIL_ID"));
        postObject.addProperty("password", SessionPrefs.getInstance(activity).getString("PASSWORD"));
        postObject.addProperty("uuid", ApiHelper.getMacAddress());
        mainObject.add("postData", postObject);

        // When the stored email equals the configured tester email resource, the request goes to
        // the development API instead of the regular one.
        if (SessionPrefs.getInstance(activity).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))) {
            Call<JsonElement> call = ApiClient.getDevMobileApi().postRequest(mainObject);
            ApiClient.requestData(activity, 9006, call, this);
        } else {
            Call<JsonElement> call = ApiClient.getMobileApi().postRequest(mainObject);
            ApiClient.requestData(activity, 9006, call, this);
        }
    }

    /**
     * Attached to the rows only after populateRows has built them.
     */
    OnItemViewClickedListener itemClickListener = (itemViewHolder, item, rowViewHolder, row) ->
            onItemClicked(itemViewHolder, item, rowViewHolder, row);

    private void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item == null)
            return;
        // Every card in these rows holds a LiveEvent, so the cast holds for any non-null item.
        LiveEvent event = (LiveEvent) item;

        //Open detail activity
        posterView = itemViewHolder.view.findViewById(R.id.imgView);
        openDetail(event);
    }

    private void openDetail(LiveEvent event) {
        Intent intent = new Intent(activity, LiveEventDetailActivity.class);
        // The event travels as an intent extra, so LiveEvent must be Parcelable or Serializable.
        intent.putExtra("liveEvent", event);

        // Each view is paired with the view that carries the same transition name in the started
        // activity. posterView must already be set by onItemClicked.
        Pair<View, String> imagePair = Pair.create(posterView, "transMovieImage");
        Pair<View, String> titlePair = Pair.create(activity.binding.txtHeader, "transTitle");
        Pair<View, String> descriptionPair = Pair.create(activity.binding.txtDescription, "transDescription");
        Pair<View, String> datePair = Pair.create(activity.binding.txtEventDateTime, "transDate");

        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imagePair, titlePair, descriptionPair,datePair);

        startActivity(intent, activityOptions.toBundle());


    }

    /**
     * Hides the loading indicator first, then branches on the reply. A null reply shows a retry
     * message that finishes the activity when confirmed. Status ok parses the data array into
     * events. A device-limit status asks whether to log in again or log out, and any other status
     * is shown as it is.
     */
    private void handleEventsResponse(JsonObject response) {
        activity.dismissLoading();
        try {
            if (response != null) {
                // This ok check is case-sensitive, while the device-limit and logout checks ignore
                // case.
                if (response.get("status").getAsString().equals("ok")) {
                    if (response.has("data") ) {
                        JsonElement jsonElement = response.getAsJsonArray("data");
                        Type type = new TypeToken<ArrayList<LiveEvent>>() {
                        }.getType();
                        ArrayList<LiveEvent> events = new Gson().fromJson(jsonElement.toString(), type);


                        // An empty list builds no rows, leaving whatever the fragment showed
                        // before.
                        if (events.size() > 0) {
                            populateRows(events);
                        }
                    }

                }else if(response.get("status").getAsString().equalsIgnoreCase(getString(R.string.device_count_maxed))){
                    DialogUtils.showConfirmWithTitle(activity,
                            getString(R.string.app_name),getString(R.string.logged_another_device),getString(R.string.no), getString(R.string.yes) , new DialogUtils.DialogCallback() {
                                @Override
                                public void onSuccess() {
                                    ApiHelper.login(activity, LiveEventFragment.this);
                                }

                                @Override
                                public void onCancel() {
                                  ApiHelper.logout(activity,LiveEventFragment.this);
                                }
                            });
                } else {
                    DialogUtils.showMessage(activity, response.get("status").getAsString());
                }
            }else {
                DialogUtils.showMessageWithCallback(activity, this.getString(R.string.message_try_again),new DialogUtils.DialogCallback() {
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
            // A data array that does not match the LiveEvent fields lands here and shows the retry
            // message.
            e.printStackTrace();
            DialogUtils.showMessage(activity, getString(R.string.message_try_again));
        }
    }

    /**
     * Needs a non-empty list, because it seeds the map with the first event. Grouping keeps
     * first-appearance order: categories A, B, A give row A with events 1 and 3, then row B with
     * event 2.
     */
    private void populateRows(ArrayList<LiveEvent> events) {
        //Create rows
        categorizedEvents = new LinkedHashMap<>();
        ArrayList<LiveEvent> newArray = new ArrayList<>();
        newArray.add(events.get(0));
        categorizedEvents.put(events.get(0).liveEventCategory,newArray);
        for (int i = 1; i< events.size();i++) {
            if (categorizedEvents.containsKey(events.get(i).liveEventCategory))
                categorizedEvents.get(events.get(i).liveEventCategory).add(events.get(i));
            else{
                ArrayList<LiveEvent> tempArray = new ArrayList<>();
                tempArray.add(events.get(i));
                categorizedEvents.put(events.get(i).liveEventCategory,tempArray);
            }
        }

        ListRowPresenter rowPresenterSelector = new ListRowPresenter();
        rowsAdapter = new ArrayObjectAdapter(rowPresenterSelector);
        LiveEventPresenter cardPresenter = new LiveEventPresenter();
        // Builds one ListRow per category. The header id is the row index and the header text is
        // the category name. The categoryAdapter field is replaced for each row, so afterwards it
        // refers to the last row.
        Object[] keysList = categorizedEvents.keySet().toArray();
        for (int i = 0; i< keysList.length;i++) {
            categoryAdapter = new ArrayObjectAdapter(cardPresenter);

            rowPresenterSelector.setShadowEnabled(false);

            for ( int j = 0;j < categorizedEvents.get(keysList[i]).size();j++) {
                categoryAdapter.add(categorizedEvents.get(keysList[i]).get(j));
            }

            HeaderItem header = new HeaderItem(i, keysList[i].toString());
            rowsAdapter.add(new ListRow(header, categoryAdapter));
        }

        setAdapter(rowsAdapter);

        // Adds horizontal padding on both sides of the row grid, taken from the vod margin
        // dimension.
        getVerticalGridView().setPadding((int) getResources().getDimension(R.dimen.vod_margin_w), 0, (int) getResources().getDimension(R.dimen.vod_margin_w), 0);
        setOnItemViewClickedListener(itemClickListener);
    }

    /**
     * On a network or request failure, shows the error text and finishes the activity when the
     * user confirms.
     */
    @Override
    public void onFailure(int requestCode, Throwable t) {
        activity.dismissLoading();
        DialogUtils.showMessageWithCallback(activity, t.getMessage(), new DialogUtils.DialogCallback() {
            @Override
            public void onSuccess() {
                activity.finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Runs after each request, so the loading indicator is dismissed again even when a handler
     * already did so.
     */
    @Override
    public void onFinish(int requestCode) {
        activity.dismissLoading();
    }

    /**
     * Dispatches by request code. Codes other than these three are ignored.
     */
    @Override
    public void onSuccess(int requestCode, JsonObject response) {
        switch (requestCode) {
            // live event list
            case 9006:
                handleEventsResponse(response);
                break;
            // login
            case 9001:
                // A login reply with status ok reloads the event list. Any other reply is shown as
                // a message and the loading indicator is hidden.
                if (response.has("status")) {
                    if (response.get("status").getAsString().equals("ok")) {
                        loadLiveEvents();
                    } else {
                        DialogUtils.showMessage(activity, response.get("status").getAsString());
                        activity.dismissLoading();
                    }
                } else {
                    DialogUtils.showMessage(activity, response.toString());
                    activity.dismissLoading();
                }
                break;
            // logout
            case 9010:
                // A logout reply with status ok, in any letter case, hands over to the activity's
                // logout.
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

    /**
     * The host must be a LiveEventActivity, or the cast fails. The first request starts here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LiveEventActivity) getActivity();
        loadLiveEvents();
    }
}
