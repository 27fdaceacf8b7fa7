package com.evdetix.tego.androidtv.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.i_2;
import com.bumptech.glide.load.q.f.c_2;
import com.bumptech.glide.q.f_2;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.binding.BaseEventBinding;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.model.Sports;

public class SportsEventDetailActivity extends BaseActivity implements View.OnClickListener {

    private BaseEventBinding binding;
    private Sports sports;

    private void bindSports() {
        sports = (Sports) getIntent().getSerializableExtra("sports");

        binding.txtDescription.setText(sports.matchTeamA+" vs "+sports.matchTeamB);
        binding.txtTime.setText("Stadium: "+sports.matchStadium);
        binding.txtSubtitle.setText("Location: "+sports.matchLocation);
        binding.txtChannel.setText(sports.matchTeamA);
        binding.txtDuration.setText(sports.matchTeamB);

        try {
            binding.txtRating.setText(""+sports.matchGoalsTeamA);
            binding.txtGenre.setText(""+sports.matchGoalsTeamB);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            binding.txtTitle.setText(ApiHelper.formatUtcDate(sports.datetime, "EEEE\nd MMM yyyy\nhh:mm:ss a z"));
        } catch (Exception e) { e.printStackTrace(); }

        i_2<Drawable> posterRequest = com.bumptech.glide.b.u(this).p(sports.matchPoster).a(new f_2().c());
        posterRequest.B0(c_2.h(300));
        posterRequest.u0(binding.imgPoster);

        i_2<Drawable> iconRequest = com.bumptech.glide.b.u(this).p(sports.matchPoster).a(new f_2().c());
        iconRequest.B0(c_2.h(300));
        iconRequest.u0(binding.imgIcon);

        i_2<Drawable> logoRequest = com.bumptech.glide.b.u(this).p(sports.matchTeamALogo).a(new f_2().c());
        logoRequest.B0(c_2.h(300));
        logoRequest.u0(binding.imgLogo);

        i_2<Drawable> badgeRequest = com.bumptech.glide.b.u(this).p(sports.matchTeamBLogo).a(new f_2().c());
        badgeRequest.B0(c_2.h(300));
        badgeRequest.u0(binding.imgBadge);

        binding.btnAction.setOnClickListener(this);
    }

    private void playVideo() {
        Intent intent = new Intent(SportsEventDetailActivity.this, VideoActivity.class);
        intent.putExtra("videoUrl", sports.matchSteramingUrl);
        intent.putExtra("preRoll", sports.preRoll);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlay: {
                if (sports.matchStatus.equalsIgnoreCase("started") || sports.matchStatus.equalsIgnoreCase("finished")) {
                    playVideo();
                } else {
                    DialogUtils.showMessage(this, "This match will start on "+ApiHelper.formatUtcDate(sports.datetime, "EEE, d MMM yyyy hh:mm:ss a z"));
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sports_event_detail);
        bindSports();
    }
}
