/*
 * Shows one match passed as the serializable "sports" extra. bindSports fills a generic event
 * layout with the match's text fields and four images, then wires the action button to onClick.
 * onClick plays the stream in VideoActivity once the match has started or finished, and otherwise
 * shows its start time.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.binding.BaseEventBinding;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.model.Sports;

public class SportsEventDetailActivity extends BaseActivity implements View.OnClickListener {

    private BaseEventBinding binding;
    private Sports sports;

    /**
     * The event binding's fields are reused for match data: txtTime holds the stadium, txtSubtitle
     * the location, txtChannel and txtDuration the team names, txtRating and txtGenre the goals,
     * and txtTitle the start time split over three lines.
     */
    private void bindSports() {
        sports = (Sports) getIntent().getSerializableExtra("sports");

        binding.txtDescription.setText(sports.matchTeamA+" vs "+sports.matchTeamB);
        binding.txtTime.setText("Stadium: "+sports.matchStadium);
        binding.txtSubtitle.setText("Location: "+sports.matchLocation);
        binding.txtChannel.setText(sports.matchTeamA);
        binding.txtDuration.setText(sports.matchTeamB);

        // Concatenating with "" turns the goal values into text whatever their type; any exception
        // is only logged, so the rest of the screen still binds.
        try {
            binding.txtRating.setText(""+sports.matchGoalsTeamA);
            binding.txtGenre.setText(""+sports.matchGoalsTeamB);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception from date formatting is logged and the title keeps what the layout gave
        // it.
        try {
            binding.txtTitle.setText(ApiHelper.formatUtcDate(sports.datetime, "EEEE\nd MMM yyyy\nhh:mm:ss a z"));
        } catch (Exception e) { e.printStackTrace(); }

        // The poster URL feeds both imgPoster and imgIcon, and the two team logos go to imgLogo
        // and imgBadge; each image is center-cropped with a 300 ms cross-fade.
        RequestBuilder<Drawable> posterRequest = Glide.with(this).load(sports.matchPoster).apply(new RequestOptions().centerCrop());
        posterRequest.transition(DrawableTransitionOptions.withCrossFade(300));
        posterRequest.into(binding.imgPoster);

        RequestBuilder<Drawable> iconRequest = Glide.with(this).load(sports.matchPoster).apply(new RequestOptions().centerCrop());
        iconRequest.transition(DrawableTransitionOptions.withCrossFade(300));
        iconRequest.into(binding.imgIcon);

        RequestBuilder<Drawable> logoRequest = Glide.with(this).load(sports.matchTeamALogo).apply(new RequestOptions().centerCrop());
        logoRequest.transition(DrawableTransitionOptions.withCrossFade(300));
        logoRequest.into(binding.imgLogo);

        RequestBuilder<Drawable> badgeRequest = Glide.with(this).load(sports.matchTeamBLogo).apply(new RequestOptions().centerCrop());
        badgeRequest.transition(DrawableTransitionOptions.withCrossFade(300));
        badgeRequest.into(binding.imgBadge);

        // onClick reacts only to a view whose id is R.id.btnPlay.
        binding.btnAction.setOnClickListener(this);
    }

    /**
     * Passes the stream URL and pre-roll to VideoActivity with startActivity, so no result comes
     * back here.
     */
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
                // Status is compared ignoring case: "Started" or "FINISHED" plays, and any other
                // value, such as "scheduled", shows the start time in a message.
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
