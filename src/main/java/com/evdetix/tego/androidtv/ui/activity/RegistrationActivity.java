/*
 * Shows a registration screen whose only action is its back-to-login button. That button calls
 * onBackPressed, which closes this screen and returns to the LoginActivity that opened it.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.binding.BackToLoginBinding;
import com.evdetix.tego.androidtv.core.BaseActivity;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener {

    private BackToLoginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_registration);
        setupListeners();
    }

    private void setupListeners() {
        binding.btnBackLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // btnBackLogin is the only id handled, and any other clicked view does nothing.
        switch (v.getId()) {
            case R.id.btnBackLogin:
                onBackPressed();
                break;
        }
    }

}
