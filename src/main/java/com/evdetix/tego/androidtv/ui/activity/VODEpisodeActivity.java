/*
 * Shows one episode of a series and launches its playback. On the first onResume, bindEpisode
 * reads the episode and its series and package details from the Intent, fills the views and offers
 * a resume button when the saved position is above 30. If the series ticket status is not Active,
 * both buttons are disabled. One second later, an alert names the package and carries a QR code of
 * its subscription URL when one is given. Playback runs in VideoActivity for a result, and a
 * returned resumeTime above 30 updates the episode and reveals the resume button.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.model.Episode;

public class VODEpisodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bannerImage;
    private ImageView posterImage;
    private String packageNameShort;
    private String subscriptionUrl;
    private String seriesName;
    private String seriesTicketStatus;
    /**
     * Null until bindEpisode runs; onResume uses that null to bind only once.
     */
    private Episode episode;
    private AppCompatButton playButton;
    private AppCompatButton resumeButton;
    private AppCompatTextView seriesView;
    private AppCompatTextView episodeTitleView;
    private AppCompatTextView episodeDescriptionView;

    /**
     * Expects the episode as a Parcelable extra plus string extras for series name, ticket status,
     * package short name and subscription URL; a missing episode or ticket status makes the later
     * dereferences throw.
     */
    private void bindEpisode() {
        episode  = getIntent().getParcelableExtra("episode");
        seriesName  = getIntent().getExtras().getString("seriesName");
        seriesTicketStatus  = getIntent().getExtras().getString("seriesTicketStatus");
        packageNameShort  = getIntent().getExtras().getString("vodpackageNameShort");
        subscriptionUrl  = getIntent().getExtras().getString("vodpackageSubscriptionUrl");

        playButton = findViewById(R.id.btnPlay);
        resumeButton = findViewById(R.id.btnResumePlay);

        seriesView = findViewById(R.id.txtSeries);
        episodeTitleView = findViewById(R.id.txtEpisodeTitle);
        episodeDescriptionView = findViewById(R.id.txtEpisodeDescription);
        posterImage = findViewById(R.id.imgView);
        bannerImage = findViewById(R.id.imgBanner);

        seriesView.setText(seriesName);

        // The check is case-sensitive: a caption already containing "Episode" is shown as it is,
        // and otherwise it is prefixed, so vodPosition 3 with caption "Pilot" becomes "Episode 3 -
        // Pilot".
        if (episode.caption.contains("Episode")) episodeTitleView.setText(episode.caption);
        else episodeTitleView.setText("Episode "+episode.vodPosition+" - "+episode.caption);

        // The description view is removed from the layout with GONE when ApiHelper.isBlank reports
        // the description blank.
        if (!ApiHelper.isBlank(episode.description)) {
            episodeDescriptionView.setVisibility(View.VISIBLE);
            episodeDescriptionView.setText(episode.description);
        } else {
            episodeDescriptionView.setVisibility(View.GONE);
        }

        // The threshold is strict: resume 45 shows the resume button and relabels play as Play
        // From Start, while 30 or less hides it and keeps Play Video.
        if (episode.resume > 30) {
            resumeButton.setVisibility(View.VISIBLE);
            playButton.setText("Play From Start");
        } else {
            resumeButton.setVisibility(View.GONE);
            playButton.setText("Play Video");
        }

        // Placeholder and error images apply only to the poster; the banner load of iconUrl uses
        // no options.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_portrait_placeholder)
                .error(R.drawable.ic_portrait_placeholder);

        RequestBuilder<Drawable> iconRequest = Glide.with(this).load(episode.iconUrl);
        iconRequest.transition(DrawableTransitionOptions.withCrossFade(300));
        iconRequest.into(bannerImage);

        RequestBuilder<Drawable> posterRequest = Glide.with(this).load(episode.posterUrl).apply(options);
        posterRequest.transition(DrawableTransitionOptions.withCrossFade(300));
        posterRequest.into(posterImage);

        // Status is compared ignoring case. Only an active ticket attaches click listeners;
        // otherwise both buttons are disabled and have none, so onClick cannot run.
        if (seriesTicketStatus.equalsIgnoreCase("Active")) {
            playButton.setEnabled(true);
            playButton.setOnClickListener(this);
            resumeButton.setEnabled(true);
            resumeButton.setOnClickListener(this);
        } else {
            playButton.setEnabled(false);
            resumeButton.setEnabled(false);
            // Show the subscription-expired alert with a QR code of the subscription link
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The QR code is built only for a non-empty link, as a 200 by 200 matrix. An
                    // encoding failure is logged and the alert still appears with a null image,
                    // the same as when there is no link.
                    String link = subscriptionUrl;
                    BitmapDrawable qrDrawable = null;
                    if (link != null && !link.isEmpty()) {
                        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                        try {
                            BitMatrix bitMatrix = multiFormatWriter.encode(link, BarcodeFormat.QR_CODE, 200, 200);
                            Bitmap bitmap = new BarcodeEncoder().createBitmap(bitMatrix);
                            qrDrawable = new BitmapDrawable(getResources(), bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }

                    // The title joins the app name and the package short name, and the message
                    // puts the package name between two string resources. Both callbacks are
                    // empty, so OK only closes the dialog.
                    DialogUtils.showAlert(VODEpisodeActivity.this, getString(R.string.app_name) + " - " + packageNameShort, getString(R.string.svod_subscription_expired_message_pt1) + " " + packageNameShort + " " + getString(R.string.svod_subscription_expired_message_series_pt2), 0, null, "OK", new DialogUtils.DialogCallback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onCancel() {
                        }
        }, qrDrawable);
                }
            }, 1000);
        }
    }

    /**
     * Play always starts from 0; Resume passes the episode's stored resume position.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlay: {
                playVideo(episode.vodOttUrl, episode.vodPreRoll, episode.id, 0);
            }
            break;

            case R.id.btnResumePlay: {
                playVideo(episode.vodOttUrl, episode.vodPreRoll, episode.id, episode.resume);
            }
            break;
        }
    }

    /**
     * The pre-roll extra is added only when non-empty, so VideoActivity sees it missing rather
     * than blank; request code 1 is what onActivityResult matches.
     */
    private void playVideo(String videoUrl, String preRoll, String id, Integer resumeTime) {
        Intent intent = new Intent(VODEpisodeActivity.this, VideoActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("movieId", id);
        intent.putExtra("resumeTime", resumeTime);
        if (!TextUtils.isEmpty(preRoll)) intent.putExtra("preRoll", preRoll);
        startActivityForResult(intent, 1);
    }

    /**
     * Only a RESULT_OK reply to request code 1 is read, and data must then be non-null. A returned
     * position of 30 or less changes nothing, so returning 10 after an earlier 120 keeps resume at
     * 120 and the button visible.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                int resumeTime = data.getIntExtra("resumeTime", 0);
                if (resumeTime > 30) {
                    episode.resume = resumeTime;
                    resumeButton.setVisibility(View.VISIBLE);
                    playButton.setText("Play from Start");
                }
            }
        }
    }

    /**
     * Sets the layout only; the views are bound and the extras read in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_episode);
    }

    @Override
    protected void onResume() {
        // Bound once, so a later resume posts no second subscription dialog.
        if (episode == null) bindEpisode();
        super.onResume();
    }
}
