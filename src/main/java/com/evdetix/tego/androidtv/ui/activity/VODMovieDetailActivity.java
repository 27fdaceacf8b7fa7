/*
 * Shows the details of one movie passed in through the launching intent and starts playback from
 * it. onCreate inflates the layout and hands off to setupViews. setupViews fills each text field
 * or hides it when its value is blank, loads poster and banner images through Glide, and enables
 * the playback buttons according to the ticket status. When playback is not enabled, a delayed
 * dialog names the first subscription package and may show a QR code for its subscription URL.
 * Clicks go through onClick to launchVideo, which starts the video screen for a result;
 * onActivityResult then reads back a resume position and shows the resume button.
 */
package com.evdetix.tego.androidtv.ui.activity;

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
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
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
import com.evdetix.tego.androidtv.model.MovieDetail;

public class VODMovieDetailActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatTextView movieTitleView;
    private AppCompatTextView castView;
    private AppCompatTextView directorView;
    private AppCompatTextView yearView;
    private AppCompatTextView durationView;
    private AppCompatTextView contentRatingView;
    private AppCompatTextView descriptionView;
    private AppCompatButton watchTrailerButton;
    private AppCompatButton playButton;
    private AppCompatButton resumePlayButton;
    private AppCompatButton subscriptionButton;
    private ImageView posterImage;
    private ImageView bannerImage;
    /**
     * Deserialized from the "movieDetail" extra in setupViews; every later method reads it, and
     * onActivityResult updates its resume value.
     */
    private MovieDetail movie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_movie_detail);
        // Must run after setContentView because setupViews looks up views in the inflated layout.
        setupViews();

    }

    private void setupViews() {
        // The lines below read this object's fields directly, so the launching intent must carry a
        // MovieDetail under "movieDetail".
        movie = (MovieDetail) getIntent().getSerializableExtra("movieDetail");

        // Find the views by their IDs
        watchTrailerButton = findViewById(R.id.btnWatchTrailer);
        playButton = findViewById(R.id.btnPlay);
        resumePlayButton = findViewById(R.id.btnResumePlay);
        subscriptionButton = findViewById(R.id.btnPurchaseSubscription);
        movieTitleView = findViewById(R.id.txtMovieTitle);
        castView = findViewById(R.id.txtCast);
        directorView = findViewById(R.id.txtDirector);
        yearView = findViewById(R.id.txtYear);
        durationView = findViewById(R.id.txtDuration);
        contentRatingView = findViewById(R.id.txtContentRating);
        descriptionView = findViewById(R.id.txtDescription);
        posterImage = findViewById(R.id.imgView);
        bannerImage = findViewById(R.id.imgBanner);

        // Hidden here and never made visible again in this class.
        subscriptionButton.setVisibility(View.GONE);


        movieTitleView.setText(movie.nameShort);

        // Each optional field follows the same pattern: it is shown with a label prefix when
        // ApiHelper.isBlank reports it non-blank, otherwise set to GONE so it takes no layout
        // space.
        if (!ApiHelper.isBlank(movie.actors)) {
            castView.setVisibility(View.VISIBLE);
            castView.setText("Cast: " + movie.actors);
        } else {
            castView.setVisibility(View.GONE);
        }

        if (!ApiHelper.isBlank(movie.director)) {
            directorView.setVisibility(View.VISIBLE);
            directorView.setText("Director: " + movie.director);
        } else {
            directorView.setVisibility(View.GONE);
        }

        if (!ApiHelper.isBlank(movie.year)) {
            yearView.setVisibility(View.VISIBLE);
            yearView.setText("Year: " + movie.year);
        } else {
            yearView.setVisibility(View.GONE);
        }

        if (!ApiHelper.isBlank(movie.duration)) {
            durationView.setVisibility(View.VISIBLE);
            // Unlike the other fields, which are shown as stored, the raw duration goes through
            // ApiHelper.formatDuration before display.
            durationView.setText("Duration: " + ApiHelper.formatDuration(movie.duration));
        } else {
            durationView.setVisibility(View.GONE);
        }

        if (!ApiHelper.isBlank(movie.contentRating)) {
            contentRatingView.setVisibility(View.VISIBLE);
            contentRatingView.setText("Content Rating: " + movie.contentRating);
        } else {
            contentRatingView.setVisibility(View.GONE);
        }

        if (!ApiHelper.isBlank(movie.description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(movie.description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // The resume button appears only when the stored position exceeds 30. For example, resume
        // 45 shows it and relabels the play button as starting over, while 30 or 0 hides it;
        // onActivityResult applies the same threshold.
        if (movie.resume > 30) {
            resumePlayButton.setVisibility(View.VISIBLE);
            playButton.setText("Play From Start");
        } else {
            resumePlayButton.setVisibility(View.GONE);
            playButton.setText("Play Video");
        }

        if(movie.subscriptionStatus != null) {
            movie.subscriptionStatus.size();
        }

        // The same placeholder shows while the poster loads and stays if loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_portrait_placeholder)  // Placeholder image
                .error(R.drawable.ic_portrait_placeholder);

        // Blank URLs become an empty string, so the branch below depends only on whether a poster
        // URL exists.
        String posterUrl = !ApiHelper.isBlank(movie.posterUrl) ? movie.posterUrl : "";
        String backdropUrl = !ApiHelper.isBlank(movie.backdropUrl) ? movie.backdropUrl : "";

        // Both images load only when a poster URL exists; the banner request uses backdropUrl and
        // does not apply the placeholder options.
        if(!ApiHelper.isBlank(posterUrl))
        {
            Glide.with(VODMovieDetailActivity.this)
                    .load(backdropUrl)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(bannerImage);

            Glide.with(VODMovieDetailActivity.this)
                    .load(posterUrl)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(posterImage);
        }
        else
        {
            // Without a poster URL, both image views show the portrait placeholder directly.
            bannerImage.setImageDrawable(ContextCompat.getDrawable(VODMovieDetailActivity.this, R.drawable.ic_portrait_placeholder));
            posterImage.setImageDrawable(ContextCompat.getDrawable(VODMovieDetailActivity.this, R.drawable.ic_portrait_placeholder));
        }

        // The click listener is registered only when a trailer URL exists, so a hidden trailer
        // button never gets one.
        if (ApiHelper.isBlank(movie.trailerUrl)) {
            watchTrailerButton.setVisibility(View.GONE);
        } else {
            watchTrailerButton.setVisibility(View.VISIBLE);
            watchTrailerButton.setOnClickListener(this);
        }

        // The comparison ignores case, so "active" or "ACTIVE" also count as purchased; any other
        // value disables both play buttons.
        boolean purchased = movie.ticketStatus.equalsIgnoreCase("Active");

        if (purchased) {
            // Listeners are attached only on this branch, so disabled play buttons never reach
            // onClick.
            playButton.setEnabled(true);
            playButton.setOnClickListener(this);
            resumePlayButton.setEnabled(true);
            resumePlayButton.setOnClickListener(this);
        } else {
            playButton.setEnabled(false);
            resumePlayButton.setEnabled(false);
            //delay popup for 1 sec
            Handler mHandler = new Handler();
            // The Handler is created in onCreate's thread, so the dialog code runs on that thread
            // 1000 ms later.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without a subscription entry there is no package to name, so no dialog.
                    if (movie.subscriptionStatus == null || movie.subscriptionStatus.isEmpty()) return;

                    // Generate the QR code from the URL
                    String url = movie.subscriptionStatus.get(0).getVodpackageSubscriptionUrl();
                    // Stays null when there is no URL or encoding throws, and the dialog then
                    // receives null in place of a QR image.
                    Drawable qrCodeDrawable = null;
                    if (url != null && !url.isEmpty()) {
                        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                        try {
                            // Generate the QR code Bitmap
                            BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, 200, 200); // 200x200 size for QR code
                            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

                            // Convert Bitmap to Drawable
                            qrCodeDrawable = new BitmapDrawable(getResources(), bitmap);
                        } catch (WriterException e) {
                            // An encoding failure only prints the stack trace; the dialog is still
                            // shown, without the QR code.
                            e.printStackTrace();
                        }
                    }

                    // The title and message both use the short name of the first subscription
                    // package, with the message built from two string resources around it. Both
                    // callbacks are empty, so dismissing the dialog changes nothing.
                    DialogUtils.showAlert(VODMovieDetailActivity.this, getString(R.string.app_name) + " - " + movie.subscriptionStatus.get(0).getVodpackageNameShort(),
                            getString(R.string.svod_subscription_expired_message_pt1) + " " + movie.subscriptionStatus.get(0).getVodpackageNameShort() + " " + getString(R.string.svod_subscription_expired_message_pt2),
                            0, null, "OK",
                            new DialogUtils.DialogCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onCancel() {
                                }
                            },
                            (BitmapDrawable) qrCodeDrawable);
                }
            }, 1000);

        }
    }


    /**
     * Builds the VideoActivity intent from the stream URL, movie id and starting position. Request
     * code 1 is what onActivityResult matches when the player returns.
     */
    private void launchVideo(String videoUrl, String preRollUrl, String movieId, int resumeTime) {
        final Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("movieId", movieId);
        intent.putExtra("resumeTime", resumeTime);

        // The pre-roll extra is added only when non-empty, so the resume and trailer calls, which
        // pass "", never send one.
        if (!TextUtils.isEmpty(preRollUrl))
            intent.putExtra("preRoll", preRollUrl);

        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for launchVideo's request code 1 are handled.
        if (requestCode == 1){
            if(resultCode == RESULT_OK){
                // With RESULT_OK the player must return an intent; 0 is used when it has no
                // resumeTime extra.
                int resumeTime = data.getIntExtra("resumeTime", 0);
                // A returned position of 30 or less leaves the buttons as they are. For example,
                // 20 changes nothing, while 120 is stored and shows the resume button.
                if(resumeTime > 30) {
                    // Stored on the movie so a later resume click passes this new position to the
                    // player.
                    movie.resume = resumeTime;

                    resumePlayButton.setVisibility(View.VISIBLE);
                    playButton.setText("Play From Start");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The play buttons have listeners only when purchased and the trailer button only when a
        // trailer URL exists, so each case fires only under those conditions.
        switch (view.getId()) {

            case R.id.btnResumePlay:
                // Resume skips the pre-roll and starts from the stored position.
                launchVideo(movie.movieUrl, "", String.valueOf(movie.id), movie.resume);
                break;

            case R.id.btnPlay:
                // Playing from the start includes the pre-roll and uses position 0.
                launchVideo(movie.movieUrl, movie.preRoll, String.valueOf(movie.id), 0);
                break;

            case R.id.btnWatchTrailer:
                // The trailer uses trailerIptvUrl with no pre-roll and position 0, still tagged
                // with the movie id.
                launchVideo(movie.trailerIptvUrl, "", String.valueOf(movie.id), 0);
                break;
        }
    }
}
