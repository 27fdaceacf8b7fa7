/*
 * Signs a device in by building a JSON login request, sending it through ApiClient with request
 * code 9001, and handling the reply in the BaseActivity callbacks. A reply with status "ok" stores
 * credentials and profile fields in SessionPrefs, puts the menus on BaseApplication, saves the
 * live and SVOD packages to the database, and opens HomeActivity. A device-limit reply or a true
 * "forceLogout" extra asks the user to confirm, and confirming resends the login with forceLogout
 * set. Empty input fields fall back to the email and hashed password saved by an earlier
 * successful login.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.binding.LoginBinding;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.core.BaseApplication;
import com.evdetix.tego.androidtv.database.AppDatabase;
import com.evdetix.tego.androidtv.model.Menu;
import com.evdetix.tego.androidtv.model.Package;
import com.evdetix.tego.androidtv.api.ApiClient;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private LoginBinding binding;
    /**
     * Sent with every request. The confirmation dialogs set it to true on "yes" and back to false
     * on "no".
     */
    private boolean forceLogout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        setupListeners();
    }

    /**
     * login is reached from the login button after validation, and also from the dialogs with no
     * validation, which is why each field below falls back to SessionPrefs when empty.
     */
    private void login() {
        showLoading(false);

        JsonObject jRequest = new JsonObject();
        jRequest.addProperty("mode", "boxes");
        jRequest.addProperty("action", "login");

        JsonObject data = new JsonObject();
        data.addProperty("apiToken", ApiClient.keyString);

        //For test Amazon app
        String amazonTesterEmail = getString(R.string.amazon_tester_email);
        String email;
        // When the field is empty, the saved EMAIL_ID is used both in the request and to choose
        // the endpoint below.
        if (binding.edtEmail.getText().toString().trim().isEmpty()) {
            data.addProperty("email", SessionPrefs.getInstance(this).getString("EMAIL_ID"));
            email = SessionPrefs.getInstance(this).getString("EMAIL_ID");
            Log.e("Login Email TB", "Email Field is Empty");

        } else {
            data.addProperty("email", binding.edtEmail.getText().toString().trim());
            email = binding.edtEmail.getText().toString().trim();
            Log.e("Login Email TB", "Email Field is NOT Empty");

        }

        // The saved PASSWORD is the MD5 hash stored in onSuccess, so it is sent unchanged, while a
        // typed password is hashed here. Both paths therefore send the hashed form.
        if (binding.edtPassword.getText().toString().trim().isEmpty()) {
            data.addProperty("password", SessionPrefs.getInstance(this).getString("PASSWORD"));
        } else {
            data.addProperty("password", ApiHelper.md5(binding.edtPassword.getText().toString().trim()));
        }

        // uuid comes from ApiHelper.getMacAddress, and token is sent empty.
        data.addProperty("uuid", ApiHelper.getMacAddress());
        data.addProperty("token", "");
        data.addProperty("forceLogout", forceLogout);
        data.addProperty("device", "Android_TV");
        jRequest.add("postData", data);

        // An email that equals the amazon_tester_email resource exactly (case-sensitive) goes to
        // the dev API, and every other email goes to the regular mobile API. Both use code 9001,
        // so onSuccess handles their replies the same way.
        if (email.equals(amazonTesterEmail)) {
            ApiClient.requestData(this, 9001, ApiClient.getDevMobileApi().login(jRequest), this);
            Log.e("Login API Call", "Call Tego API");
        } else {
            ApiClient.requestData(this, 9001, ApiClient.getMobileApi().login(jRequest), this);
            Log.e("Login API Call", "Call Nova API");
        }

    }

    /**
     * Returns an empty string when the input passes, otherwise the first failing message in this
     * order: empty email, empty password, invalid email pattern. With both fields empty, only the
     * email message is returned.
     */
    private String validateInput() {
        if (TextUtils.isEmpty(binding.edtEmail.getText().toString().trim())) {
            return getString(R.string.msg_please_enter_email);

        } else if (TextUtils.isEmpty(binding.edtPassword.getText().toString().trim())) {
            return getString(R.string.msg_please_enter_the_password);

        } else if (!Patterns.EMAIL_ADDRESS.matcher(binding.edtEmail.getText().toString().trim()).matches()) {
            return getString(R.string.msg_enter_valid_email_id);
        }
        return "";
    }

    private void setupListeners() {

        // On arrival with forceLogout true, asks at once whether to take over the session. "Yes"
        // logs in with the saved credentials, because the fields are still empty at that point.
        if (getIntent().hasExtra("forceLogout") && getIntent().getBooleanExtra("forceLogout", false)) {
            DialogUtils.showConfirmWithTitle(this, getString(R.string.app_name), getString(R.string.logged_another_device), getString(R.string.no), getString(R.string.yes), new DialogUtils.DialogCallback() {

                @Override
                public void onCancel() {
                    forceLogout = false;
                }

                @Override
                public void onSuccess() {
                    forceLogout = true;
                    login();
                }
            });
        }

        binding.btnLogin.setOnClickListener(this);
        binding.btnRegister.setOnClickListener(this);
    }

    @Override
    public void onFailure(final int requestType, final Throwable t) {
        // The base class handles the failure itself. This override only hides the loading
        // indicator shown by login.
        super.onFailure(requestType, t);
        dismissLoading();
    }

    @Override
    public void onSuccess(int requestType, JsonObject data) {
        super.onSuccess(requestType, data);
        dismissLoading();

        if (requestType == 9001) {

            // A reply without "status" is shown to the user as raw JSON text.
            if (data.has("status")) {
                if (data.get("status").getAsString().equals("ok")) {

                    // Saved credentials are overwritten only from non-empty fields, so a login
                    // that relied on saved values keeps them.
                    if (!binding.edtEmail.getText().toString().trim().isEmpty()) {
                        SessionPrefs.getInstance(this).putString("EMAIL_ID", binding.edtEmail.getText().toString().trim());
                    }
                    if (!binding.edtPassword.getText().toString().trim().isEmpty()) {
                        SessionPrefs.getInstance(this).putString("PASSWORD", ApiHelper.md5(binding.edtPassword.getText().toString().trim()));
                    }
                    // The reply must contain "cage", "genre" and "cid". Gson's get returns null
                    // for a missing key, and getAsString would then throw.
                    SessionPrefs.getInstance(this).putString("AGE", data.get("cage").getAsString());
                    SessionPrefs.getInstance(this).putString("GENDER", data.get("genre").getAsString());
                    SessionPrefs.getInstance(this).putString("CUSTOMER_ID", data.get("cid").getAsString());

                    ((BaseApplication) getApplicationContext()).menus = new Gson().fromJson(data.get("main_menu_items").getAsJsonArray().toString(), new TypeToken<ArrayList<Menu>>() {
                    }.getType());

                    // Each package list is parsed separately and tagged LIVE_TV or SVOD, so rows
                    // from both lists can be told apart after being inserted through the same
                    // packageDao.
                    ArrayList<Package> livePackages = new Gson().fromJson(data.get("live_package").getAsJsonArray().toString(), new TypeToken<ArrayList<Package>>() {
                    }.getType());

                    for (Package aPackage : livePackages) {
                        aPackage.packageType = "LIVE_TV";
                    }

                    ArrayList<Package> svodPackages = new Gson().fromJson(data.get("svod_package").getAsJsonArray().toString(), new TypeToken<ArrayList<Package>>() {
                    }.getType());
                    for (Package aPackage : svodPackages) {
                        aPackage.packageType = "SVOD";
                    }

                    // Both lists are written before HomeActivity is started.
                    AppDatabase.getInstance(this).packageDao().insertAll(livePackages);
                    AppDatabase.getInstance(this).packageDao().insertAll(svodPackages);

                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    // finish removes the login screen from the back stack, so back from
                    // HomeActivity does not return here.
                    finish();

                } else if ((data.get("status").getAsString().equalsIgnoreCase(getString(R.string.device_count_maxed)))) {
                    // Matches the device_count_maxed resource case-insensitively and offers the
                    // same takeover dialog as setupListeners.
                    DialogUtils.showConfirmWithTitle(this, getString(R.string.app_name), getString(R.string.logged_another_device), getString(R.string.no), getString(R.string.yes), new DialogUtils.DialogCallback() {
                        @Override
                        public void onCancel() {
                            forceLogout = false;
                        }

                        @Override
                        public void onSuccess() {
                            forceLogout = true;
                            login();
                        }
                    });
                } else {
                    // Any other status text is shown to the user as it was received.
                    DialogUtils.showMessage(this, data.get("status").getAsString());
                }

            } else {
                DialogUtils.showMessage(this, data.toString());
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnLogin:
                // An empty message means the input is valid. Otherwise the first problem is shown
                // as a toast and no request is sent.
                String message = validateInput();
                if (TextUtils.isEmpty(message)) {
                    login();
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btnRegister:
                // LoginActivity stays open underneath, so backing out of registration returns
                // here.
                Intent intent = new Intent(this, RegistrationActivity.class);
                startActivity(intent);
                break;

        }
    }

}
