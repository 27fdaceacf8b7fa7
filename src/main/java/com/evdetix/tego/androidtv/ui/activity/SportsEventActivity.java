package com.evdetix.tego.androidtv.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.leanback.widget.d0;
import androidx.leanback.widget.h0;
import androidx.leanback.widget.m0;
import androidx.leanback.widget.p0;

import com.bumptech.glide.i_2;
import com.bumptech.glide.load.q.f.c_2;
import com.bumptech.glide.q.f_2;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.binding.BaseMatchBinding;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.model.Sports;
import com.evdetix.tego.androidtv.ui.fragment.SportsEventFragment;

public class SportsEventActivity extends BaseActivity {

    public BaseMatchBinding binding;

    private void setupFragment() {
        bindViews();
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getIntent().getStringExtra("title"));
        SportsEventFragment fragment = (SportsEventFragment) p().c(R.id.fragment);
        fragment.u(itemSelectedListener);
    }

    d0 itemSelectedListener = (itemViewHolder, item, rowViewHolder, row) -> {
        bindSportsItem(itemViewHolder, item, rowViewHolder, row);
    };

    private void bindSportsItem(h0.a itemViewHolder, Object item, p0.b rowViewHolder, m0 row) {
        if (item == null) return;
        Sports sports = (Sports) item;

        binding.txtMatch.setText(sports.matchTeamA + " vs " + sports.matchTeamB);
        binding.txtStadium.setText("Stadium: " + sports.matchStadium);
        binding.txtLocation.setText("Location: " + sports.matchLocation);

        binding.txtDate.setText("Time: " + ApiHelper.formatUtcDate(sports.datetime, "EEE, d MMM yyyy hh:mm:ss a z"));

        if (!TextUtils.isEmpty(sports.matchPoster)) {
            i_2<Drawable> bannerRequest = com.bumptech.glide.b.u(this).p(sports.matchPoster).a(new f_2().c());
            bannerRequest.B0(c_2.h(300));
            bannerRequest.u0(binding.imgBanner);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sports_event);
        setupFragment();
    }
}
