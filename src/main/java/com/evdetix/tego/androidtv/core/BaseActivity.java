/*
 * Gives screens a shared base: lookup of a common header (title, search card, search field), a
 * single loading dialog, empty network callbacks that subclasses override as needed, and a logout
 * path. Network calls report back through the ResponseCallback methods, and onFinish closes the
 * loading dialog before showing the no-internet message. logout wipes the session preferences and
 * the package table, then opens LoginActivity in a fresh task. bindViews must run after the
 * content view is set, or its lookups return null.
 */
package com.evdetix.tego.androidtv.core;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.google.gson.JsonObject;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.database.AppDatabase;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.network.ResponseCallback;
import com.evdetix.tego.androidtv.ui.activity.LoginActivity;

public abstract class BaseActivity extends AppCompatActivity implements ResponseCallback {
    public AppCompatTextView titleView;
    public CardView searchCard;
    public AppCompatEditText searchInput;

    private e.a.a.a resultHandler;
    private Dialog loadingDialog;

    /**
     * The null check covers screens where showLoading never ran; the field keeps the dialog after
     * dismissal, and showLoading's isShowing check decides whether a new one is built.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void bindViews() {
        titleView = findViewById(R.id.txtTitle);
        searchCard = findViewById(R.id.cardSearch);
        searchInput = findViewById(R.id.etSearch);
    }

    /**
     * Left empty so subclasses override only the callbacks for the request codes they issue.
     */
    @Override
    public void onSuccess(int requestCode, JsonObject data) {

    }

    @Override
    public void onFailure(int requestCode, Throwable error) {

    }

    /**
     * Session data and the stored packages are cleared before navigating, so the login screen
     * starts with none of the previous session's state.
     */
    public void logout() {
        SessionPrefs prefs = SessionPrefs.getInstance(this);
        prefs.clear();
        AppDatabase.getInstance(this).packageDao().deleteAll();

        Intent i = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so Back
        // from the login screen cannot return to a signed-in screen; finish() closes this one too.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    public void showLoading(boolean cancelable) {
        // Only one dialog is kept: while one is showing, the call returns at once and the earlier
        // dialog's cancelable setting stays in force; otherwise a new Dialog replaces the field.
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        loadingDialog = new Dialog(this, R.style.DialogTheme);
        loadingDialog.setCancelable(cancelable);
        // The no-title feature has to be requested before setContentView, as the Dialog API
        // requires.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.layout_loading_dialog);
        loadingDialog.show();
    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
        // ApiClient.requestData calls onFinish only when the device is offline, for any request code.
        DialogUtils.showMessage(this, getString(R.string.msg_no_internet_available));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultHandler is never assigned, so this branch is never taken
        if (resultHandler != null) {
            resultHandler.a(requestCode, resultCode, data);
            throw null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // resultHandler is never assigned, so this branch is never taken
        if (resultHandler != null) {
            resultHandler.b(requestCode, permissions, grantResults);
            throw null;
        }
    }
}
