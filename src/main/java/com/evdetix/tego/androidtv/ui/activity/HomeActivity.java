/*
 * Runs the home screen: a main menu sorted by position, where selecting an item swaps the banner
 * image for a settings panel and clicking it opens the matching section activity. Settings items
 * send a static-page or logout request through ApiClient with this activity as callback, and
 * onSuccess routes replies by request code, 9008 for static pages and 9001 for a logout result.
 * One second after onCreate a check reads expired packages from the local database and shows a
 * dialog that can flag them; onStop cancels that check and closes the dialog. Audio focus is
 * requested during menu setup and abandoned in onDestroy.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.binding.ActivityHomeBinding;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.core.BaseApplication;
import com.evdetix.tego.androidtv.database.AppDatabase;
import com.evdetix.tego.androidtv.model.Menu;
import com.evdetix.tego.androidtv.model.SettingsMenu;
import com.evdetix.tego.androidtv.api.ApiClient;
import com.evdetix.tego.androidtv.adapter.MenuAdapter;
import com.evdetix.tego.androidtv.adapter.SettingsMenuAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private ActivityHomeBinding binding;
    private MenuAdapter menuAdapter;
    /**
     * Refers to the application's shared menu list rather than a copy, so the sort in setupMenus
     * reorders it for every holder of that list.
     */
    private ArrayList<Menu> menus;
    /**
     * Holds the intent built by the last menu click; it is null for Setting and unknown types, and
     * then nothing is started.
     */
    Intent nextIntent;
    private SettingsMenuAdapter settingsAdapter;
    /**
     * Set when a static-page request is sent and read when the 9008 reply arrives, so it holds the
     * title of the latest postAction call.
     */
    private String dialogTitle;
    private Handler handler = new Handler();
    /**
     * Kept as a field so onStop can remove the delayed expired-package check from handler before
     * it runs.
     */
    private Runnable expiryCheck = null;
    /**
     * Only logs focus changes; playback is neither paused nor ducked here.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i("AudioFocus", "AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e("AudioFocus", "AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created by showExpiredDialog; the two dismiss helpers are wired only to that dialog's
     * buttons, so it exists whenever they run.
     */
    private Dialog expiredDialog = null;

    /**
     * Sends a logOut request with the stored email, password and the device MAC address under
     * request code 9010. The session preferences and stored packages are cleared and LoginActivity
     * started right after the request is handed to ApiClient, not in a response callback. The
     * account whose email equals the amazon_tester_email string resource goes to the dev API
     * instead of the mobile API.
     */
    private void logoutFromServer() {
        showLoading(false);
        Log.e("login","android.os.Build.MODEL"+android.os.Build.MODEL);
        JsonObject object = new JsonObject();
        object.addProperty("mode","boxes");
        object.addProperty("action","logOut");
        JsonObject postDataObject = new JsonObject();
        postDataObject.addProperty("apiToken", ApiClient.keyString);
        postDataObject.addProperty("email", SessionPrefs.getInstance(HomeActivity.this).getString("EMAIL_ID"));
        postDataObject.addProperty("password", SessionPrefs.getInstance(HomeActivity.this).getString("PASSWORD"));
        postDataObject.addProperty("uuid", ApiHelper.getMacAddress());
        object.add("postData",postDataObject);
        if(SessionPrefs.getInstance(HomeActivity.this).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))){
            ApiClient.requestData(HomeActivity.this, 9010, ApiClient.getDevMobileApi().postRequest(object), this);
        }else {
            ApiClient.requestData(HomeActivity.this, 9010, ApiClient.getMobileApi().postRequest(object), this);

        }
        SessionPrefs.getInstance(this).clear();
        AppDatabase.getInstance(this).packageDao().deleteAll();
        Intent intent = new Intent(this, LoginActivity.class);
        dismissLoading();
        startActivity(intent);
        finish();

    }

    /**
     * Sends a request carrying only the action name and API token under code 9008; onSuccess shows
     * the returned data as a static page. The loading view stays up until onSuccess or onFailure
     * dismisses it.
     */
    private void postAction(String action){
        showLoading(false);
        Log.e("login","android.os.Build.MODEL"+android.os.Build.MODEL);
        JsonObject object = new JsonObject();
        object.addProperty("mode","boxes");
        object.addProperty("action",action);
        JsonObject postDataObject = new JsonObject();
        postDataObject.addProperty("apiToken", ApiClient.keyString);
        object.add("postData",postDataObject);
        if(SessionPrefs.getInstance(HomeActivity.this).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))){
            ApiClient.requestData(HomeActivity.this, 9008, ApiClient.getDevMobileApi().postRequest(object), this);
        }else {
            ApiClient.requestData(HomeActivity.this, 9008, ApiClient.getMobileApi().postRequest(object), this);
        }
    }

    private void setupMenus() {
        menus = ((BaseApplication) getApplicationContext()).menus;
        if(SessionPrefs.getInstance(this).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))){
            AppCompatTextView welcomeText = findViewById(R.id.welcome);
            welcomeText.setText(getString(R.string.welcome_to_app_name));
        }
        // Orders items by ascending position; Collections.sort is stable, so equal positions keep
        // their order. For example, positions 3, 1, 2 become 1, 2, 3.
        Collections.sort(menus, (lhs, rhs) -> {
            if (lhs.position < rhs.position) {
                return -1;
            } else if (lhs.position > rhs.position) {
                return 1;
            }
            return 0;
        });
        menuAdapter = new MenuAdapter(this, menus);
        binding.listView.setAdapter(menuAdapter);
        // Focus for the music stream is requested here and released in onDestroy.
        requestAudioFocus(this);
        setupSettingsMenu();
        binding.listView.setOnItemSelectedListener(this);
        binding.listView.setOnItemClickListener((parent, view, position, id) -> onMenuClicked(parent, view, position, id));
    }

    private void onMenuClicked(AdapterView parent, View view, int position, long id) {
        // Dispatches on the clicked item's type string; Setting moves focus into the settings list
        // instead of launching a screen.
        switch (menus.get(position).type) {
            case "Live_TV":
                nextIntent = new Intent(this, LiveTVActivity.class);
                break;
            case "VOD":
                nextIntent = new Intent(this, VODCategoryActivity.class);
                break;
            case "Events":
                nextIntent = new Intent(this, LiveEventActivity.class);
                break;
            case "Setting":
                nextIntent = null;
                binding.lvSettings.requestFocus();
                break;
            case "Sports":
                nextIntent = new Intent(this, SportsEventActivity.class);
                break;
            case "Radio":
                nextIntent = new Intent(this, RadioActivity.class);
                break;
            default:
                nextIntent = null;
                break;
        }
        if (nextIntent != null) {
            // The item's display name is passed as the title extra to the opened screen.
            nextIntent.putExtra("title", menus.get(position).menuItemName);
            startActivity(nextIntent);
        }
    }

    /**
     * Positions follow the list built in setupSettingsMenu. For the amazon_tester_email account
     * the only item, logout, is at 0, so position 0 must confirm logout there. For other accounts
     * 0 is terms, 1 privacy policy and 2 logout.
     */
    private void onSettingsClicked(String emailFromPrefService, String emailFromString, AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                if (emailFromPrefService.equals(emailFromString)) {
                    DialogUtils.showConfirm(HomeActivity.this, getString(R.string.logout_msg), getString(R.string.no), getString(R.string.yes), new DialogUtils.DialogCallback() {
                        @Override
                        public void onSuccess() {
                            logoutFromServer();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    postAction("termsOfUse");
                    // Stored for onSuccess, which shows this title above the returned page text.
                    dialogTitle = getString(R.string.terms_condition);
                }
                break;
            case 1:
                postAction("policy");
                dialogTitle = getString(R.string.privacy_policy);
                break;
            case 2:
                DialogUtils.showConfirm(HomeActivity.this, getString(R.string.logout_msg), getString(R.string.no), getString(R.string.yes), new DialogUtils.DialogCallback() {
                    @Override
                    public void onSuccess() {
                        logoutFromServer();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    /**
     * Flags every listed package with dontShow, writes them all back with one updateAll call, then
     * closes the dialog.
     */
    private void dontShowExpiredPackages(List<com.evdetix.tego.androidtv.model.Package> packages, View view) {
        for (com.evdetix.tego.androidtv.model.Package pack : packages) {
            pack.dontShow = true;
        }
        AppDatabase.getInstance(this).packageDao().updateAll(packages);
        expiredDialog.dismiss();
    }

    private void dismissExpiredDialog(View view) {
        expiredDialog.dismiss();
    }

    private boolean requestAudioFocus(Context context) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("AudioFocus", "Audio focus received");
            return true;
        } else {
            Log.d("AudioFocus", "Audio focus NOT received");
            return false;
        }
    }

    private void setupSettingsMenu() {
        String details = getString(R.string.user_email) + SessionPrefs.getInstance(this).getString("EMAIL_ID");
        SpannableString spannableString = new SpannableString(details);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black));
        // Colours the characters from index 11 to the end black; the text before index 11 keeps
        // the view's own colour.
        spannableString.setSpan(foregroundColorSpan, 11, details.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvEmail.setText(spannableString);
        ArrayList<SettingsMenu> settingsMenus = new ArrayList<>();
        String emailFromPrefService = SessionPrefs.getInstance(HomeActivity.this).getString("EMAIL_ID");
        String emailFromString = getString(R.string.amazon_tester_email);
        // The tester-email account gets only a logout item, and every other account gets terms,
        // privacy policy and logout, in the order onSettingsClicked expects.
        if (emailFromPrefService.equals(emailFromString)) {
            settingsMenus.add(new SettingsMenu(getString(R.string.logout)));
        } else {
            settingsMenus.add(new SettingsMenu(getString(R.string.terms_condition)));
            settingsMenus.add(new SettingsMenu(getString(R.string.privacy_policy)));
            settingsMenus.add(new SettingsMenu(getString(R.string.logout)));
        }
        settingsAdapter = new SettingsMenuAdapter(this, settingsMenus);
        binding.lvSettings.setAdapter(settingsAdapter);
        // Both emails are captured once here, so the click handler compares the values read at
        // setup time.
        binding.lvSettings.setOnItemClickListener((parent, view, position, id) -> onSettingsClicked(emailFromPrefService, emailFromString, parent, view, position, id));
        binding.lvSettings.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds a non-cancelable dialog that lists each expired package's short name on its own line
     * after a dash. Ignore only closes it; don't-show also flags the packages in the database.
     */
    private void showExpiredDialog(List<com.evdetix.tego.androidtv.model.Package> packages) {
        expiredDialog = new Dialog(this);
        expiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        expiredDialog.setContentView(R.layout.alert_package_expired);
        expiredDialog.setCancelable(false);
        AppCompatTextView message = (AppCompatTextView) expiredDialog.findViewById(R.id.txtMessage);
        AppCompatButton ignoreButton = (AppCompatButton) expiredDialog.findViewById(R.id.btnIgnore);
        AppCompatButton dontShowButton = (AppCompatButton) expiredDialog.findViewById(R.id.btnDontShow);
        ignoreButton.setFocusable(true);
        // Focus starts on the ignore button, so the first select press closes the dialog without
        // writing anything.
        ignoreButton.requestFocus();
//      message
        StringBuilder sb = new StringBuilder();
        for (com.evdetix.tego.androidtv.model.Package aPackage : packages) {
            sb.append("\n- " + aPackage.packageNameShort);
        }
        message.setText(sb.toString());

//      don't show button
        dontShowButton.setOnClickListener(v -> dontShowExpiredPackages(packages, v));
        ignoreButton.setOnClickListener(v -> dismissExpiredDialog(v));
        expiredDialog.show();

        // adjust dialog window size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        WindowManager.LayoutParams layoutParms = new WindowManager.LayoutParams();
        layoutParms.copyFrom(expiredDialog.getWindow().getAttributes());
        // Width becomes 75 percent of the display width; for example, a 1920 px display gives 1440
        // px.
        layoutParms.width = (int) (width * 0.75);
        expiredDialog.getWindow().setAttributes(layoutParms);
    }

    @Override
    public void onFailure(int source, Throwable error) {
        // Failures of any request code close the loading view and show the throwable's message.
        super.onFailure(source, error);
        dismissLoading();

            DialogUtils.showMessage(HomeActivity.this, error.getMessage());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home);
        bindViews();
        setupMenus();
        if (expiryCheck != null) {
            handler.removeCallbacks(expiryCheck);
        }
        expiryCheck = new Runnable() {
            @Override
            public void run() {
                // Runs on the looper the handler was created on, the main one for this activity,
                // so the query happens on the UI thread; an empty result shows nothing.
                List<com.evdetix.tego.androidtv.model.Package> packages = AppDatabase.getInstance(HomeActivity.this).packageDao().getExpired();
                if (packages.size() > 0) {
                    showExpiredDialog(packages);
                }
            }
        };
        // Runs 1000 ms after creation; onStop removes it if it has not run yet.
        handler.postDelayed(expiryCheck, 1000);
    }

    void abandonAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void onDestroy() {
        // Releases the focus requested in setupMenus before the activity is torn down.
        abandonAudioFocus(this);
        super.onDestroy();
    }

    @Override
    public void onSuccess(int source, JsonObject object) {
        super.onSuccess(source, object);
        dismissLoading();
        // Only codes 9008 and 9001 are handled; other codes, including 9010 from logoutFromServer,
        // only dismiss loading here.
        switch (source) {
            case 9008:
                if (object.has("status")) {
                    // Status is compared case-insensitively, so "OK" and "ok" both match; "data"
                    // is then read as a string.
                    if (object.get("status").getAsString().equalsIgnoreCase("ok")) {
                        DialogUtils.showStaticPage(HomeActivity.this, dialogTitle, object.get("data").getAsString());
                    }
                }
                break;
            case 9001:
                if (object.has("status")) {
                    if (object.get("status").getAsString().equalsIgnoreCase("ok")) {
                        // A successful 9001 reply runs the same local cleanup as logoutFromServer
                        // before returning to login.
                        SessionPrefs.getInstance(this).clear();
                        AppDatabase.getInstance(this).packageDao().deleteAll();
                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // A non-ok status shows the status text itself, and a reply without a
                        // status shows the raw JSON.
                        DialogUtils.showMessage(HomeActivity.this, object.get("status").getAsString());
                    }
                } else {
                    DialogUtils.showMessage(HomeActivity.this, object.toString());
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The title is read through the adapter's list, while the type check below reads menus at
        // the same position.
        titleView.setText(menuAdapter.getMenus().get(position).menuItemName);
        // Selecting Setting swaps the banner for the settings list and email; any other item hides
        // those two views and loads its poster.
        if (menus.get(position).type.equals("Setting")) {
            binding.imgBanner.setVisibility(View.INVISIBLE);
            binding.lvSettings.setVisibility(View.VISIBLE);
            binding.tvEmail.setVisibility(View.VISIBLE);
        } else {
            // The placeholder also serves as the error image, so a failed poster load still shows
            // the default poster.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_menu_poster_placeholder)
                    .error(R.drawable.ic_menu_poster_placeholder);

            binding.lvSettings.setVisibility(View.GONE);
            binding.tvEmail.setVisibility(View.GONE);
            binding.imgBanner.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(menuAdapter.getItem(position).posterUrl)
                    .apply(options);

            // Cross-fades from the previous image over 500 ms.
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade(500));
            requestBuilder.into(binding.imgBanner);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (expiryCheck != null) {
            handler.removeCallbacks(expiryCheck);
        }

        // Closes a showing expired dialog when the screen stops, after cancelling any pending
        // check above.
        if (expiredDialog != null && expiredDialog.isShowing()) {
            expiredDialog.dismiss();
        }
    }
}
