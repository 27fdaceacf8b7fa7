package com.evdetix.tego.androidtv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.widget.c0;
import androidx.leanback.widget.h0;
import androidx.leanback.widget.m;
import androidx.leanback.widget.m0;
import androidx.leanback.widget.p0;
import androidx.leanback.widget.u;
import androidx.leanback.widget.v;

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

public class LiveEventFragment extends androidx.leanback.app.d_2 implements ResponseCallback<JsonObject> {
    View posterView;
    private LiveEventActivity activity;

    private androidx.leanback.widget.a rowsAdapter;
    private androidx.leanback.widget.a categoryAdapter;

    private LinkedHashMap<String, ArrayList<LiveEvent>> categorizedEvents;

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

        if (SessionPrefs.getInstance(activity).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))) {
            j.d_2<JsonElement> call = ApiClient.getDevMobileApi().postRequest(mainObject);
            ApiClient.requestData(activity, 9006, call, this);
        } else {
            j.d_2<JsonElement> call = ApiClient.getMobileApi().postRequest(mainObject);
            ApiClient.requestData(activity, 9006, call, this);
        }
    }

    c0 itemClickListener = (itemViewHolder, item, rowViewHolder, row) ->
            onItemClicked(itemViewHolder, item, rowViewHolder, row);

    private void onItemClicked(h0.a itemViewHolder, Object item,
                               p0.b rowViewHolder, m0 row) {
        if (item == null)
            return;
        LiveEvent event = (LiveEvent) item;

        //Open detail activity
        posterView = itemViewHolder.a_4.findViewById(R.id.imgView);
        openDetail(event);
    }

    private void openDetail(LiveEvent event) {
        Intent intent = new Intent(activity, LiveEventDetailActivity.class);
        intent.putExtra("liveEvent", event);

        d.f.p.d_2<View, String> imagePair = d.f.p.d_2.a(posterView, "transMovieImage");
        d.f.p.d_2<View, String> titlePair = d.f.p.d_2.a(activity.binding.titleView, "transTitle");
        d.f.p.d_2<View, String> descriptionPair = d.f.p.d_2.a(activity.binding.descriptionView, "transDescription");
        d.f.p.d_2<View, String> datePair = d.f.p.d_2.a(activity.binding.descriptionView, "transDate");

        androidx.core.app.c_2 activityOptions = androidx.core.app.c_2.a(activity, imagePair, titlePair, descriptionPair,datePair);

        startActivity(intent, activityOptions.b());


    }

    private void handleEventsResponse(JsonObject response) {
        activity.dismissLoading();
        try {
            if (response != null) {
                if (response.get("status").getAsString().equals("ok")) {
                    if (response.has("data") ) {
                        JsonElement jsonElement = response.getAsJsonArray("data");
                        Type type = new TypeToken<ArrayList<LiveEvent>>() {
                        }.getType();
                        ArrayList<LiveEvent> events = new Gson().fromJson(jsonElement.toString(), type);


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
            e.printStackTrace();
        }
    }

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

        v rowPresenterSelector = new v();
        rowsAdapter = new androidx.leanback.widget.a(rowPresenterSelector);
        LiveEventPresenter cardPresenter = new LiveEventPresenter();
        Object[] keysList = categorizedEvents.keySet().toArray();
        for (int i = 0; i< keysList.length;i++) {
            categoryAdapter = new androidx.leanback.widget.a(cardPresenter);

            rowPresenterSelector.X(false);

            for ( int j = 0;j < categorizedEvents.get(keysList[i]).size();j++) {
                categoryAdapter.m(categorizedEvents.get(keysList[i]).get(j));
            }

            m header = new m(i, keysList[i].toString());
            rowsAdapter.m(new u(header, categoryAdapter));
        }

        m(rowsAdapter);

        i().setPadding((int) getResources().getDimension(R.dimen.vod_margin_w), 0, (int) getResources().getDimension(R.dimen.vod_margin_w), 0);
        t(itemClickListener);
    }

    @Override
    public void onError(int requestCode, Throwable t) {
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

    @Override
    public void onFinished(int requestCode) {
        activity.dismissLoading();
    }

    @Override
    public void onResponse(int requestCode, JsonObject errorResponse) {
        switch (requestCode) {
            // live event list
            case 9006:
                handleEventsResponse(errorResponse);
                break;
            // login
            case 9001:
                if (errorResponse.has("status")) {
                    if (errorResponse.get("status").getAsString().equals("ok")) {
                        loadLiveEvents();
                    } else {
                        DialogUtils.showMessage(activity, errorResponse.get("status").getAsString());
                        activity.dismissLoading();
                    }
                } else {
                    DialogUtils.showMessage(activity, errorResponse.toString());
                    activity.dismissLoading();
                }
                break;
            // logout
            case 9010:
                if (errorResponse.has("status")) {
                    if (errorResponse.get("status").getAsString().equalsIgnoreCase("ok")) {
                        activity.logout();
                    } else {
                        DialogUtils.showMessage(activity, errorResponse.get("status").getAsString());
                    }
                } else {
                    DialogUtils.showMessage(activity, errorResponse.toString());
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LiveEventActivity) getActivity();
        loadLiveEvents();
    }
}
