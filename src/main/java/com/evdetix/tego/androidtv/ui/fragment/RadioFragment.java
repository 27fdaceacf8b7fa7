/*
 * Fetches the radio list once the host activity exists, sorts it by position, shows every radio in
 * one leanback row and starts playing the first. After a short delay, a selection listener takes
 * over and moves the play icon to the selected card. It shows pause on the card whose index
 * matches the activity's currentPosition. Server replies come through the ResponseCallback methods
 * by request code: 9007 for the list, 9001 for login and 9010 for logout. A device-limit status
 * offers a new login, which reloads the list. The activity field is set in onActivityCreated, and
 * every other method depends on it.
 */
package com.evdetix.tego.androidtv.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;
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
import com.evdetix.tego.androidtv.model.Radio;
import com.evdetix.tego.androidtv.network.ResponseCallback;
import com.evdetix.tego.androidtv.presenter.RadioPresenter;
import com.evdetix.tego.androidtv.ui.activity.RadioActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import retrofit2.Call;

public class RadioFragment extends RowsSupportFragment implements ResponseCallback<JsonObject> {

    private ArrayObjectAdapter rowsAdapter;
    /**
     * Adapter for the single row's cards, replaced each time the rows are built.
     */
    private ArrayObjectAdapter rowContentAdapter;
    /**
     * Maps one key, the first radio's long name, to the whole sorted list.
     */
    private LinkedHashMap<String, ArrayList<Radio>> categorizedRadios;
    private RadioActivity activity;
    /**
     * Position of the selected card within the row. It is reset to 0 when the rows are built and
     * updated on each selection.
     */
    public int currentRow;

    /**
     * Posts mode, action and a postData object of stored credentials and the device uuid. Request
     * code 9007 sends the reply to handleRadiosResponse. A matching tester email selects the
     * development API.
     */
    private void loadRadios(){
        activity.showLoading(false);
        JsonObject mainObject = new JsonObject();
        mainObject.addProperty("mode", "boxes");
        mainObject.addProperty("action", "radioProgrammeList");

        JsonObject postObject = new JsonObject();
        postObject.addProperty("apiToken", ApiClient.keyString);
        postObject.addProperty("email", SessionPrefs.getInstance(activity).getString("EMAIL_ID"));
        postObject.addProperty("password", SessionPrefs.getInstance(activity).getString("PASSWORD"));
        postObject.addProperty("uuid", ApiHelper.getMacAddress());
        mainObject.add("postData", postObject);

        if (SessionPrefs.getInstance(activity).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))) {
            Call<JsonElement> call = ApiClient.getDevMobileApi().postRequest(mainObject);
            ApiClient.requestData(activity, 9007, call, this);
        } else {
            Call<JsonElement> call = ApiClient.getMobileApi().postRequest(mainObject);
            ApiClient.requestData(activity, 9007, call, this);
        }
    }

    /**
     * Hides the loading indicator and branches on the reply. A null reply shows a retry message
     * that finishes the activity when confirmed. Status ok parses and sorts the data array. A
     * device-limit status asks whether to log in again or log out, and other statuses are shown as
     * messages.
     */
    private void handleRadiosResponse(JsonObject response) {
        activity.dismissLoading();
        try {
            if (response != null) {
                if (response.get("status").getAsString().equals("ok")) {
                    if (response.has("data") ) {
                        JsonElement jsonElement = response.getAsJsonArray("data");
                        Type type = new TypeToken<ArrayList<Radio>>() {
                        }.getType();
                        // Stores the parsed list in the public radios field, replacing any earlier
                        // list.
                        radios = new Gson().fromJson(jsonElement.toString(), type);


                        // An empty list builds no rows and starts no playback.
                        if (radios.size() > 0) {
                            // Sorts ascending by radioPosition using its own compareTo, so
                            // positions 3, 1, 2 become 1, 2, 3. Collections.sort is stable, so
                            // equal positions keep the server's order.
                            Collections.sort(radios,new Comparator<Radio>() {
                                @Override
                                public int compare(Radio o1, Radio o2) {
                                    return o1.radioPosition.compareTo(o2.radioPosition);
                                }
                            });
                            populateRows(radios);
                        }
                    }
                }else if(response.get("status").getAsString().equalsIgnoreCase(getString(R.string.device_count_maxed))){
                    DialogUtils.showConfirmWithTitle(activity,
                            getString(R.string.app_name),getString(R.string.logged_another_device),getString(R.string.no), getString(R.string.yes) , new DialogUtils.DialogCallback() {
                                @Override
                                public void onSuccess() {
                                    ApiHelper.login(activity, RadioFragment.this);
                                }

                                @Override
                                public void onCancel() {
                                    ApiHelper.logout(activity,RadioFragment.this);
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
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-empty list, since it reads the first radio for the key and starts playing it.
     */
    private void populateRows(ArrayList<Radio> radios) {
        //Create rows
        categorizedRadios = new LinkedHashMap<>();
        // The whole list goes under a single key, so the loop below builds exactly one row, and
        // that ListRow has no header.
        categorizedRadios.put(radios.get(0).radioNameLong,radios);

        ListRowPresenter rowPresenterSelector = new ListRowPresenter();
        rowsAdapter = new ArrayObjectAdapter(rowPresenterSelector);
        RadioPresenter presenter = new RadioPresenter();

        Object[] keysList = categorizedRadios.keySet().toArray();
        for (int i = 0; i< keysList.length;i++) {
            rowContentAdapter = new ArrayObjectAdapter(presenter);

            rowPresenterSelector.setShadowEnabled(false);

            for ( int j = 0;j < categorizedRadios.get(keysList[i]).size();j++) {
                rowContentAdapter.add(categorizedRadios.get(keysList[i]).get(j));
            }

            rowsAdapter.add(new ListRow(rowContentAdapter));
        }

        setAdapter(rowsAdapter);

        // Adds horizontal padding on both sides, taken from the vod margin dimension.
        getVerticalGridView().setPadding((int) getResources().getDimension(R.dimen.vod_margin_w), 0, (int) getResources().getDimension(R.dimen.vod_margin_w), 0);


        currentRow = 0;
        // Selects row 0 and its first card with a smooth scroll. The listener is not attached yet,
        // so this selection does not reach itemSelectedListener.
        setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(0));

        // Plays the first radio of the sorted list, matching the selection just made.
        activity.playRadio(categorizedRadios.get(keysList[0]).get(currentRow));

        // Attach the selection listener and focus the first row once the rows are laid out
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the work when the fragment's view is gone by the time the 300 ms delay
                // ends.
                if (getView() == null) return;
                setOnItemViewSelectedListener(itemSelectedListener);
                activity.updatePlayButton();
                // This is the activity's own indicator, not one of the card progress bars that the
                // listener hides.
                activity.progressBar.setVisibility(View.VISIBLE);
                getRowViewHolder(0).view.requestFocus();
            }
        }, 300);
    }

    public ArrayList<Radio> radios = null;

    /**
     * Recomputes the icons for the whole row on each selection. It first hides every card's play
     * icon and progress bar, then shows the icon on the selected card only.
     */
    OnItemViewSelectedListener itemSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.e("RadioFragment", "onItemSelected");
            ListRowPresenter.ViewHolder row_holder = (ListRowPresenter.ViewHolder)rowViewHolder;
            currentRow = row_holder.getSelectedPosition();
            Log.e("RadioFragment", "currentRowPos:" + currentRow);

            int iItemCount = ((ListRow)row).getAdapter().size();
            for (int iIndex =0; (iIndex < iItemCount);iIndex++) {

                // Cards without a view holder are skipped, so only cards that have views are
                // reset.
                if (row_holder.getItemViewHolder(iIndex) != null){

                    ImageView imageView = row_holder.getItemViewHolder(iIndex).view.findViewById(R.id.imgPlay);
                    ProgressBar progressBar = row_holder.getItemViewHolder(iIndex).view.findViewById(R.id.progressBar);
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            // When nothing is selected, every icon stays hidden.
            if (rowViewHolder.getSelectedItemViewHolder() != null) {
                ImageView imageViewPlay = row_holder.getItemViewHolder(currentRow).view.findViewById(R.id.imgPlay);
                imageViewPlay.setVisibility(View.VISIBLE);

                // Shows pause on the card already playing and play on any other. With
                // currentPosition 2, selecting card 2 shows pause and selecting card 3 shows play.
                if (activity.currentPosition == currentRow){
                    imageViewPlay.setImageResource(R.drawable.ic_pause);
                }else{
                    imageViewPlay.setImageResource(R.drawable.ic_play);

                }

            }

            rowViewHolder.view.setFocusable(true);

        }
    };

    /**
     * Shows the failure message and finishes the activity when the user confirms.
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
     * Hides the loading indicator after each request, even if a handler already did so.
     */
    @Override
    public void onFinish(int requestCode) {
        activity.dismissLoading();
    }

    /**
     * Dispatches by request code and ignores other codes. A login reply with status ok reloads the
     * radios. A logout reply with status ok, in any letter case, hands over to the activity.
     */
    @Override
    public void onSuccess(int requestCode, JsonObject response) {
        switch (requestCode) {
            // radio list
            case 9007:
                handleRadiosResponse(response);
                break;
            // login
            case 9001:
                if (response.has("status")) {
                    if (response.get("status").getAsString().equals("ok")) {
                        loadRadios();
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
     * The host must be a RadioActivity, or the cast fails. The first request starts here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (RadioActivity) getActivity();
        loadRadios();
    }
}
