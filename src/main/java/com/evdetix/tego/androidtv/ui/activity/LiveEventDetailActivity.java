/*
 * Shows the details of one LiveEvent, passed as the serializable "liveEvent" extra, and offers to
 * play it or to show a ticket prompt. setupViews chooses by price. A price other than "0" shows
 * the wide image and the ticket button; a price of "0" shows the regular image and hides the
 * button. The play button's label, set in setupViews, is read back in onClick to decide which URL
 * is sent to VideoActivity. Both places therefore depend on the same watch_event string resource.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.annotation.SuppressLint;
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
import com.evdetix.tego.androidtv.binding.ActivityLiveEventDetailBinding;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.model.LiveEvent;

public class LiveEventDetailActivity extends BaseActivity implements View.OnClickListener {

    private ActivityLiveEventDetailBinding binding;
    private LiveEvent event;

    @Override
    protected void onCreate(final Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_live_event_detail);
        setupViews();
    }

    private void setupViews() {
        // The extra must be present: event is dereferenced right away and again in every click.
        event = (LiveEvent) getIntent().getSerializableExtra("liveEvent");
        binding.titleText.setText(event.liveEventNameLong);
        binding.descriptionText.setText(event.liveEventDescription);

        // Formatting errors are only printed, so a bad or missing date leaves the starting text as
        // the layout set it and setup carries on.
        try {
            binding.startingText.setText(getString(R.string.event_starting) + " " + ApiHelper.formatUtcDateTime(event.liveEventDate, "EEE, d MMM yyyy hh:mm:ss a z"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Price is compared as text, so only the exact string "0" counts as free. Price must not
        // be null here.
        if (!event.price.equalsIgnoreCase("0")) {
            loadImages(event.liveEventImageWide);
            binding.ticketButton.setVisibility(View.VISIBLE);
        } else {
            loadImages(event.liveEventImage);
            binding.ticketButton.setVisibility(View.GONE);
        }

        // For example, a free event with a live URL gets "watch event", and a paid event with a
        // trailer gets "watch trailer". If neither applies, the label from the layout stays, and
        // onClick then takes the trailer branch.
        if (!ApiHelper.isBlank(event.liveEventUrl) && event.price.equalsIgnoreCase("0")) {
            binding.playButton.setText(getString(R.string.watch_event));
        } else if (!ApiHelper.isBlank(event.trailerUrl)) {
            binding.playButton.setText(getString(R.string.watch_trailer));
        }

        binding.ticketButton.setOnClickListener(this);
        binding.playButton.setOnClickListener(this);
    }

    /**
     * Makes two separate Glide requests for the same URL, one into the poster and one into the
     * background, each centre-cropped with a 300 ms cross-fade.
     */
    private void loadImages(String url) {
        RequestBuilder<Drawable> builder = Glide.with(this).load(url).apply(new RequestOptions().centerCrop());
        builder.transition(DrawableTransitionOptions.withCrossFade(300));
        builder.into(binding.posterImage);

        builder = Glide.with(this).load(url).apply(new RequestOptions().centerCrop());
        builder.transition(DrawableTransitionOptions.withCrossFade(300));
        builder.into(binding.backgroundImage);
    }

    /**
     * The liveEventProducer value passed as p2p goes under the "p2pEnabled" key. preRoll is added
     * only when it is not null.
     */
    private void playVideo(String url, String preAd, String p2p) {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("videoUrl", url);
        intent.putExtra("p2pEnabled", p2p);
        if (preAd != null) intent.putExtra("preRoll", preAd);
        startActivity(intent);
    }

    @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listeners were set on playButton and ticketButton, so those views must carry the
        // btnPlay and btnTicket ids for these branches to match.
        if (id == R.id.btnPlay) {
            // Any label other than watch_event, including the layout default, plays the trailer
            // URL.
            if (binding.playButton.getText().toString().equalsIgnoreCase(getString(R.string.watch_event))) {
                playVideo(event.liveEventUrl, event.preRoll, event.liveEventProducer);
            } else {
                playVideo(event.trailerUrl, event.preRoll, event.liveEventProducer);
            }
        } else if (id == R.id.btnTicket) {
            // Fills book_ticket_message with the event name and price and shows it with the
            // download QR drawable.
            DialogUtils.showMessageWithIcon(this, getString(R.string.book_ticket_message, event.liveEventNameLong, event.price), R.drawable.download_tego_qr);
        }
    }
}
