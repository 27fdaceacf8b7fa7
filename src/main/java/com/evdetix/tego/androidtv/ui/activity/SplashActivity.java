/*
 * Acts as the launch screen that decides where the app goes next. On resume, a missing stored
 * email schedules LoginActivity after 3 seconds; otherwise, unless an update download is running,
 * a login request with the stored credentials is posted after 1 second. A response with status
 * "ok" stores the menu list on the application object and merges live-TV and SVOD packages into
 * the local database. It then shows an update dialog with no skip option when the server's manual
 * TV version exceeds 36, or else opens HomeActivity. Failures and the device-count status go to
 * LoginActivity with forceLogout set, and onPause cancels whatever is still pending.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.core.BaseApplication;
import com.evdetix.tego.androidtv.database.AppDatabase;
import com.evdetix.tego.androidtv.model.Menu;
import com.evdetix.tego.androidtv.model.Package;
import com.evdetix.tego.androidtv.api.ApiClient;
import com.evdetix.tego.androidtv.update.UpdateDownloader;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * Kept as one field so scheduleLoginActivity and onPause pass the same object to
     * removeCallbacks, which matches by identity; a fresh lambda on each call could not be
     * cancelled.
     */
    private Runnable loginRunnable = () -> {
        openLoginActivity();
    };
    /**
     * Same pattern for the delayed login request: scheduleLoginRequest posts it, and both onPause
     * and the next scheduling remove it.
     */
    private Runnable loginRequestRunnable = () -> performLoginRequest();
    /**
     * Separate handlers for navigation and for the request; the no-argument Handler constructor
     * binds to the looper of the thread creating the activity, the main thread, so both runnables
     * run there.
     */
    private Handler navigationHandler = new Handler();
    private Handler requestHandler = new Handler();
    /**
     * Null until showUpdateDialog first runs, which is why onStop checks for null before
     * dismissing.
     */
    private Dialog updateDialog = null;
    /**
     * Set in onStart and cleared in onDestroy; startUpdateDownload hands it to UpdateDownloader.
     * Being static, it outlives a single activity object unless cleared.
     */
    @SuppressLint("StaticFieldLeak")
    private static SplashActivity instance;
    /**
     * Set to true when Install is pressed and not reset anywhere in this class; while true,
     * onResume skips the login request, so a resume during the download does not fire another
     * login.
     */
    public static boolean updateInProgress;

    public static SplashActivity getInstance() {
        return instance;
    }

    private void openLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void performLoginRequest(){
        requestLogin();
    }

    /**
     * Builds a body of the form {mode:"boxes", action:"login", postData:{...}} from the
     * credentials saved in SessionPrefs and sends it with request code 9001; the result comes back
     * through onSuccess or onFailure on this activity, which is passed as the callback.
     */
    private void requestLogin() {
        Log.e("login", "android.os.Build.MODEL"+Build.MODEL);
        JsonObject rootObject = new JsonObject();
        rootObject.addProperty("mode", "boxes");
        rootObject.addProperty("action", "login");

        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("apiToken", ApiClient.keyString);
        dataObject.addProperty("email", SessionPrefs.getInstance(this).getString("EMAIL_ID"));
        dataObject.addProperty("password", SessionPrefs.getInstance(this).getString("PASSWORD"));
        // The device identifier sent to the server is the MAC address returned by ApiHelper.
        dataObject.addProperty("uuid", ApiHelper.getMacAddress());
        dataObject.addProperty("token", "");
        dataObject.addProperty("forceLogout", false);
        dataObject.addProperty("device", "Android_TV");
        rootObject.add("postData", dataObject);

        // The tester account is served by a separate API endpoint
        if (SessionPrefs.getInstance(this).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email)))
            ApiClient.requestData(this, 9001, ApiClient.getDevMobileApi().post(rootObject), this);
        else
            ApiClient.requestData(this, 9001, ApiClient.getMobileApi().post(rootObject), this);
    }

    /**
     * Removing before posting keeps at most one request queued, so several quick resumes still
     * produce a single login 1000 ms after the last one.
     */
    private void scheduleLoginRequest(){
        requestHandler.removeCallbacks(loginRequestRunnable);
        requestHandler.postDelayed(loginRequestRunnable, 1000);
    }

    /**
     * Reached only through the Not now button, which is wired only when showUpdateDialog gets skip
     * set to true.
     */
    private void onSkipUpdate(View view) {
        updateDialog.dismiss();
        openHomeActivity();
    }

    /**
     * Dismisses the dialog and sets updateInProgress before the download starts, so later resumes
     * of this screen skip the login request; the downloader receives the static instance and the
     * APK URL from the response.
     */
    private void startUpdateDownload(String url, View view) {
        updateDialog.dismiss();
        updateInProgress = true;

        UpdateDownloader downloadTask = new UpdateDownloader();
        downloadTask.setup(instance, url);
        downloadTask.execute();
    }

    private void openHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Builds a title-less, non-cancellable dialog, so Back cannot close it and a button must be
     * chosen. Install takes initial focus for remote-control navigation. After show(), the width
     * is set from a copy of the window's current attributes to 75% of the display width: on a
     * 1920-pixel display, 1920 * 0.75 = 1440 pixels.
     */
    private void showUpdateDialog(String message, boolean skip, String url) {
        updateDialog = new Dialog(this);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setContentView(R.layout.alert_app_update);
        updateDialog.setCancelable(false);
        final TextView txtMessage = (AppCompatTextView) updateDialog.findViewById(R.id.txtMessage);
        Button btnNotNow = (AppCompatButton) updateDialog.findViewById(R.id.btnNotNow);
        Button btnInstall = (AppCompatButton) updateDialog.findViewById(R.id.btnInstall);
        btnInstall.setFocusable(true);
        btnInstall.requestFocus();
        txtMessage.setText(message);

        // Without skip, the Not now button keeps whatever visibility the layout gives it and has
        // no listener.
        if (skip) {
            btnNotNow.setVisibility(View.VISIBLE);
            btnNotNow.setOnClickListener(view -> onSkipUpdate(view));
        }

        btnInstall.setOnClickListener(view -> startUpdateDownload(url, view));
        updateDialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(updateDialog.getWindow().getAttributes());
        int dialogWindowWidth = (int) (displayWidth * 0.75);
        layoutParams.width = dialogWindowWidth;
        updateDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Public entry point for sending the user to login after 3000 ms; any earlier pending jump is
     * removed first, so only one fires.
     */
    public void scheduleLoginActivity() {
        navigationHandler.removeCallbacks(loginRunnable);
        navigationHandler.postDelayed(loginRunnable, 3000);
    }

    /**
     * Any failed request, whatever its code, ends the splash screen in LoginActivity with
     * forceLogout set to true.
     */
    @Override
    public void onFailure(int responseCode, Throwable t) {
        super.onFailure(responseCode, t);
        Log.d("Data", "Error");
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        intent.putExtra("forceLogout", true);
        startActivity(intent);
        finish();
    }

    /**
     * Only request code 9001, the login sent by requestLogin, is handled; other codes reach the
     * base class and nothing more.
     */
    @Override
    public void onSuccess(int responseCode, JsonObject response) {
        super.onSuccess(responseCode, response);
        switch (responseCode) {
            case 9001: {
                // A response without status shows its whole JSON in a toast. Status "ok" continues
                // with setup, and a status matching device_count_maxed, ignoring case, forces
                // logout to login. Any other status is shown as a toast, and the user stays on
                // this screen.
                if (response.has("status")) {
                    if (response.get("status").getAsString().equals("ok")) {
                        // The menu list is stored on the application object rather than passed
                        // along in an Intent.
                        ArrayList<Menu> menuList = new Gson().fromJson(response.get("main_menu_items").getAsJsonArray().toString(), new TypeToken<ArrayList<Menu>>() {
                        }.getType());
                        ((BaseApplication) getApplicationContext()).menus = menuList;

                        ArrayList<Package> liveTvPackages = new Gson().fromJson(response.get("live_package").getAsJsonArray().toString(), new TypeToken<ArrayList<Package>>() {
                        }.getType());

                        // Merges each live package into the local database by id: new ids are
                        // inserted and existing rows are updated. The stored dontShow flag
                        // survives only while packageStatus is unchanged; for example, a stored
                        // row with dontShow true that arrives with a different status is written
                        // with dontShow false.
                        for (Package pkg : liveTvPackages) {
                            pkg.packageType = "LIVE_TV";
                            Package existingPackage = AppDatabase.getInstance(this).packageDao().getById(pkg.id);
                            if (existingPackage == null) {
                                AppDatabase.getInstance(this).packageDao().insert(pkg);
                            } else {
                                if (existingPackage.packageStatus.equals(pkg.packageStatus))
                                    pkg.dontShow = existingPackage.dontShow;
                                else pkg.dontShow = false;
                                AppDatabase.getInstance(this).packageDao().update(pkg);
                            }
                        }

                        // SVOD packages go through the same merge, tagged SVOD instead of LIVE_TV,
                        // so both kinds share one DAO and are told apart by packageType.
                        ArrayList<Package> SvodPackages = new Gson().fromJson(response.get("svod_package").getAsJsonArray().toString(), new TypeToken<ArrayList<Package>>() {
                        }.getType());

                        for (Package pkg : SvodPackages) {
                            pkg.packageType = "SVOD";
                            Package existingPackage = AppDatabase.getInstance(this).packageDao().getById(pkg.id);
                            if (existingPackage == null) {
                                AppDatabase.getInstance(this).packageDao().insert(pkg);
                            } else {
                                if (existingPackage.packageStatus.equals(pkg.packageStatus))
                                    pkg.dontShow = existingPackage.dontShow;
                                else pkg.dontShow = false;
                                AppDatabase.getInstance(this).packageDao().update(pkg);
                            }
                        }

                        // The server version is read as a string and parsed, so a non-numeric
                        // value throws NumberFormatException. With 37 or more, the update dialog
                        // opens without a skip option and the method returns before HomeActivity.
                        // With 36 or less, or no such field, navigation goes home.
                        if (response.has("manual_store_tv_version")) {
                            int androidManualStoreVersion = Integer.parseInt(response.get("manual_store_tv_version").getAsString());

                            if (36 < androidManualStoreVersion) {
                                showUpdateDialog(getString(R.string.manual_app_update_message), false, response.get("manual_store_tv_apk_url").getAsString());
                                return;
                            }
                        }

                        openHomeActivity();
                    } else if (response.get("status").getAsString().equalsIgnoreCase(getString(R.string.device_count_maxed))) {
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        intent.putExtra("forceLogout", true);
                        startActivity(intent);
                        finish();
                    } else
                        Toast.makeText(SplashActivity.this, response.get("status").getAsString(), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(SplashActivity.this, response.toString(), Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    /**
     * Asks for storage read and write permissions through TedPermission; both listener callbacks
     * are empty, so the flow in onResume goes ahead whatever the user answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.e("SplashActivity", "onCreate");

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        };

        TedPermission.Builder permissionBuilder = TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("This app will be unable to be updated for a much better user experience\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        permissionBuilder.check();
    }

    /**
     * Cancels both pending runnables so neither navigation nor the login request runs while the
     * screen is paused; onResume schedules them again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        navigationHandler.removeCallbacks(loginRunnable);
        requestHandler.removeCallbacks(loginRequestRunnable);
        Log.e("SplashActivity", "onPause");
    }

    /**
     * Routes by stored email: an empty or null value goes to login after a delay, and otherwise a
     * delayed login request is posted unless an update download is running.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (TextUtils.isEmpty(SessionPrefs.getInstance(this).getString("EMAIL_ID")))
            scheduleLoginActivity();
        else {
            if (!updateInProgress) scheduleLoginRequest();
        }

        // The UI mode check only logs whether the device reports television mode and changes no
        // behavior.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.d("SplashActivity", "Running on a TV Device");
        } else {
            Log.d("SplashActivity", "Running on a non-TV Device");
        }
        Log.e("SplashActivity", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // instance is set here rather than in onCreate, so it points at the activity that most
        // recently started.
        instance = this;
        Log.e("SplashActivity", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The update dialog is dismissed when the screen stops and is not restored on return; only
        // a later login response with a newer version shows it again.
        if (updateDialog != null && updateDialog.isShowing()) updateDialog.dismiss();
        Log.e("SplashActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points to this object, so a newer SplashActivity that already
        // set instance in its onStart is not wiped when an older one is destroyed.
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
