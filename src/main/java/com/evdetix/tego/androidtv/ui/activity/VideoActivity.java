/*
 * Plays one stream whose URL comes from the launching Intent, using ExoPlayer with adaptive track
 * selection. It can add an IMA pre-roll ad and, when the "p2pEnabled" extra is "P2P", a DnaClient
 * whose manifest URL becomes the playback source. onCreate restores saved state and may report a
 * movie start, then parseIntentData fills videoUri, preRollUrl, p2pEnabledValue and
 * resumeTimeSeconds, which initializePlayer consumes, so that order must hold. Playback reports go
 * out under request id 9011 and return through onSuccess to handleReportResponse. Remote keys
 * drive play, pause and 10-second seeks, and for movies the back key sends a stop report and
 * returns the watched seconds as "resumeTime".
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.BandwidthEstimator;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.helper.ExoPlayerInteractor;
import com.evdetix.tego.androidtv.helper.ExoPlayerQosModule;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.helper.TrackSelectionDialog;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.core.helper.input.KeyCallback;
import com.evdetix.tego.androidtv.core.helper.input.KeyHandler;
import com.evdetix.tego.androidtv.api.ApiClient;

import io.dravoza.dna.core.BandwidthListener;
import io.dravoza.dna.core.Configure;
import io.dravoza.dna.core.DnaClient;
import io.dravoza.dna.core.log.LogLevel;
import io.dravoza.dna.utils.stats.StatsView;
import io.dravoza.dna.utils.stats.StreamStatsManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class VideoActivity extends BaseActivity implements KeyCallback {

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Built once with defaults in initializePlayer and applied to trackSelector; the track dialog
     * later works on trackSelector directly.
     */
    private DefaultTrackSelector.Parameters trackParameters;
    /**
     * Guards showTrackSelectionDialog against opening a second dialog; only the dismiss callback
     * clears it.
     */
    private boolean trackDialogShowing;

    private KeyHandler keyEventHandler;

    /**
     * savePlayerState captures this and currentWindowIndex, and both go into the saved-instance
     * bundle. A window index other than C.INDEX_UNSET tells initializePlayer to keep the current
     * position when preparing.
     */
    private boolean autoPlay;
    private int currentWindowIndex;

    private Uri videoUri;
    /**
     * Seconds from the "resumeTime" extra. It is null until parseIntentData runs, and
     * initializePlayer unboxes it, so parseIntentData must come first.
     */
    private Integer resumeTimeSeconds;

    /**
     * Empty means no pre-roll; parseIntentData sets it to the ad tag plus targeting query
     * parameters.
     */
    private String preRollUrl = "";
    private ImaAdsLoader adsLoader;

    private boolean isMovie = false;
    /**
     * Only the exact value "P2P" selects the DnaClient path; null or any other value plays
     * videoUri directly as HLS.
     */
    private String p2pEnabledValue = "";

    /**
     * Set only for movie launches and sent with each playback report.
     */
    private String movieId = "";

    ImageView livePlayerButton;
    ImageView selectTracksButton;
    ImageView playButton;
    ImageView pauseButton;
    ImageView rewindButton;
    ImageView fastForwardButton;

    /**
     * Non-null only while a P2P session started successfully; releaseDnaClients closes and clears
     * it along with streamStatsManager.
     */
    private DnaClient dnaClient = null;

    private StreamStatsManager streamStatsManager = null;
    /**
     * Looked up inside the player view during P2P setup and handed to StreamStatsManager once the
     * DnaClient starts.
     */
    private StatsView statsView = null;
    /**
     * Builds the content source for the DnaClient manifest URL, whose type Util.inferContentType
     * guesses from the URI's path. The HTTP factory uses 8000 ms connect and read timeouts and
     * allows redirects between http and https. Only DASH and HLS are handled; any other type, such
     * as a progressive file, falls through to IllegalStateException.
     */
    @SuppressLint("SwitchIntDef")
    private MediaSource createMediaSource(Uri uri) {
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                Util.getUserAgent(this, "Tego TV"), 8000, 8000, true);

        switch (Util.inferContentType(uri)){
            case C.TYPE_DASH:
                DashChunkSource.Factory dashChunkSourceFactory =
                        new DefaultDashChunkSource.Factory(dataSourceFactory);
                return new DashMediaSource.Factory(dashChunkSourceFactory, dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        throw new IllegalStateException("Unsupported type for url: $uri");
    }

    /**
     * Sends a play or stop event for movieId with the device id and the stored credentials. Stop
     * events also carry watched seconds and duration seconds as strings, e.g. "125" and "5400". An
     * account whose email equals the tester email string goes to the dev STB API, and every other
     * account to the regular one. Results arrive at onSuccess under request id 9011.
     */
    private void reportPlayback(boolean stop, String watchedTime, String movieDuration) {
        showLoading(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", ApiHelper.getMacAddress());
        params.put("username", SessionPrefs.getInstance(this).getString("EMAIL_ID"));
        params.put("password", SessionPrefs.getInstance(this).getString("PASSWORD"));
        params.put("movie_id", movieId);
        if (stop) {
            params.put("action", "stop");
            params.put("resume", watchedTime);
            params.put("movie_duration", movieDuration);
        } else {
            params.put("action", "play");
        }
        if (SessionPrefs.getInstance(this).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))){
            ApiClient.requestData(this, 9011, ApiClient.getDevStbApi().updateMoviePlayback(params), this);
        } else {
            ApiClient.requestData(this, 9011, ApiClient.getStbApi().updateMoviePlayback(params), this);
        }
    }


    /**
     * Supplies the text PlayerView shows for playback errors: the generic message, unless the
     * renderer failed to start a decoder, in which case the message names the MIME type or the
     * codec.
     */
    private class PlaybackErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // Without codecInfo no decoder could be started at all, and the cause picks
                    // the text: a decoder query failure, a missing secure decoder, or no decoder
                    // for the MIME type. With codecInfo, the named codec failed to instantiate.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            // Every path returns code 0; only the message text differs.
            return Pair.create(0, errorString);
        }
    }

    /**
     * Defaults for a fresh launch: play as soon as ready, with no saved window, so prepare resets
     * the position unless a resume seek applies.
     */
    private void resetPlaybackState() {
        autoPlay = true;
        currentWindowIndex = C.INDEX_UNSET;
    }

    /**
     * Wires the DnaClient to the same player, load control and bandwidth estimator that
     * initializePlayer built, then starts it on videoUri. Any exception is logged and yields null,
     * which makes initializePlayer fall back to videoUri. streamStatsManager is created only when
     * start succeeds.
     */
    private DnaClient startDnaClient(SimpleExoPlayer player, LoadControl loadControl, BandwidthListener bandwidthListener) {

        DnaClient dnaClient = null;
        try {
            Configure builder = DnaClient.newBuilder()
                    .context(this)
                    .playerInteractor(new ExoPlayerInteractor(player, loadControl, false))
                    .latency(30)
                    .qosModule(new ExoPlayerQosModule(player))
                    .bandwidthListener(bandwidthListener)
                    .logLevel(LogLevel.DEBUG);
            dnaClient = builder.start(videoUri);
            streamStatsManager = StreamStatsManager.newStatsManager(dnaClient, statsView);
        } catch (Exception e) {
            Log.e("DnaClient Error",e.toString());
        }

        return dnaClient;
    }

    /**
     * Builds the player once, since player stays non-null until releasePlayer, then on every call
     * rebinds the buttons, picks the content source and prepares it. The P2P branch creates its
     * own bandwidth estimator and load control so the same instances can be shared with the
     * DnaClient. The other branch leaves both null, and they are never used there.
     */
    private void initializePlayer() {
        MediaSource manifestUrlMediaSource = null;
        Uri manifestUrl = null;

        BandwidthEstimator exoPlayerBandwidthEstimator = null;
        DefaultLoadControl loadControl = null;
        if (player == null) {
            trackParameters = new DefaultTrackSelector.ParametersBuilder(this).build();
            ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
            trackSelector.setParameters(trackParameters);
            if (p2pEnabledValue != null && p2pEnabledValue.equals("P2P")) {
                statsView = playerView.findViewById(R.id.dravozaDnaStatsView);
                exoPlayerBandwidthEstimator = new BandwidthEstimator();
                loadControl = new DefaultLoadControl();
                player = new SimpleExoPlayer.Builder(this)
                        .setTrackSelector(trackSelector)
                        .setBandwidthMeter(exoPlayerBandwidthEstimator)
                        .setLoadControl(loadControl)
                        .build();
            } else {
                player = new SimpleExoPlayer.Builder(this)
                        .setTrackSelector(trackSelector)
                        .build();
            }
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady(autoPlay);
            playerView.setPlayer(player);
        }
        setupButtons();

        // haveStartPosition is the inverse of prepare's resetPosition flag: with a saved window or
        // a resume seek, the player keeps its position.
        boolean haveStartPosition = currentWindowIndex != C.INDEX_UNSET;
        // Example: resumeTimeSeconds 45 seeks to 45000 ms and keeps that position through prepare,
        // while 30 or less starts from the beginning. Zeroing it stops a later call from seeking
        // again.
        if (resumeTimeSeconds > 30) {
            player.seekTo(resumeTimeSeconds * 1000);
            haveStartPosition = true;
            resumeTimeSeconds = 0;
        }

        // Serves both the direct HLS source and the download of ad media.
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));

        // Without P2P, videoUri is always treated as HLS, whatever its extension.
        if (p2pEnabledValue != null && p2pEnabledValue.equals("P2P")) {
            dnaClient = startDnaClient(player, loadControl, exoPlayerBandwidthEstimator);
            if (dnaClient != null) {
                manifestUrl = dnaClient.getManifestUrl();
            } else {
                manifestUrl = videoUri;
            }
        } else {
            manifestUrlMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(videoUri);
        }

        // ImaAdsLoader needs its player before prepare, so setPlayer comes first. AdsMediaSource
        // then wraps the content with the ad tag, a progressive factory for the ad media, and the
        // player view for the ad UI.
        if (preRollUrl != "") {

            adsLoader.setPlayer(player);
            if (p2pEnabledValue != null && p2pEnabledValue.equals("P2P")) {
                MediaSource videoSource = createMediaSource(manifestUrl);
                MediaSource mediaSourceWithAds = new AdsMediaSource(videoSource, new DataSpec(Uri.parse(preRollUrl)), preRollUrl,
                        new ProgressiveMediaSource.Factory(mediaDataSourceFactory), adsLoader, playerView);
                player.prepare(mediaSourceWithAds, !haveStartPosition, false);
            }
            else {
                MediaSource mediaSourceWithAds = new AdsMediaSource(manifestUrlMediaSource, new DataSpec(Uri.parse(preRollUrl)), preRollUrl,
                        new ProgressiveMediaSource.Factory(mediaDataSourceFactory), adsLoader, playerView);
                player.prepare(mediaSourceWithAds, !haveStartPosition, false);
            }
        } else {
            if (p2pEnabledValue != null && p2pEnabledValue.equals("P2P")) {
                // In P2P mode without ads the source repeats, so the content ending does not lead
                // to STATE_ENDED, which would close the screen.
                MediaSource videoSource = new LoopingMediaSource(createMediaSource(manifestUrl));
                player.prepare(videoSource, !haveStartPosition, false);
            }
            else {
                player.prepare(manifestUrlMediaSource, !haveStartPosition, false);
            }
        }

        // Created here, so the default branch of onKeyDown depends on initializePlayer having run.
        keyEventHandler = new KeyHandler(this);

        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onTrackDialogDismissed(DialogInterface dialog) {
        trackDialogShowing = false;
    }

    /**
     * Reacts to player errors, state changes and completed seeks.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Stays null for anything but a decoder initialization failure, so other errors open
            // no dialog here.
            String errorString = null;
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            if (errorString != null) {
                Log.e("onPlayerError", errorString);
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
                // The dialog text is fixed, and errorString only reaches the log. Pressing OK
                // dismisses the dialog and seeks to position 0.
                builder.setTitle("Could not Stream TV Channel");
                builder.setMessage("It seems that this TV Channel is unavailable.\nPlease try again later.");
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (player != null) {
                                    player.seekTo(0);
                                }
                            }
                        }
                );
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, @Player.State int playbackState) {

            // A finished stream leaves the screen as if back were pressed.
            if (playbackState == Player.STATE_ENDED) {
                onBackPressed();
            }
            // While buffering, the spinner shows only when playback is meant to continue.
            if (playbackState == Player.STATE_BUFFERING) {
                playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
            }
        }

        @Override
        public void onSeekProcessed() {
            // Example: a duration of 600000 ms and a position of 550000 ms leave 50000, above
            // 30000, so the live button turns white and its click jumps toward the live edge.
            // Under 10000 it turns red, and between 10000 and 30000 it keeps its current look.
            Long timeLeft = player.getDuration() - player.getCurrentPosition();
            if (timeLeft > 30000) {
                livePlayerButton.setImageResource(R.drawable.live_player_button_white);
                livePlayerButton.setOnClickListener(v -> seekToLiveEdge(v));
            }
            if (timeLeft < 10000) {
                livePlayerButton.setImageResource(R.drawable.live_player_button_red);
            }
        }
    }

    /**
     * Example: a duration of 600000 ms seeks to 598000, 2 seconds short of the end, and marks the
     * live button red.
     */
    private void seekToLiveEdge(View view) {
        player.seekTo(player.getDuration() - 2000);
        livePlayerButton.setImageResource(R.drawable.live_player_button_red);
    }

    /**
     * Same as seekToLiveEdge but 5 seconds short of the end; this is the click handler that
     * onResume installs.
     */
    private void onLiveButtonClicked(View view) {
        player.seekTo(player.getDuration() - 5000);
        livePlayerButton.setImageResource(R.drawable.live_player_button_red);
    }

    /**
     * Opens only when no dialog is showing and the selector has tracks the dialog supports; the
     * dismiss callback clears the flag.
     */
    private void showTrackSelectionDialog(View view) {
        if (!trackDialogShowing && TrackSelectionDialog.hasSupportedTracks(trackSelector)) {
            trackDialogShowing = true;
            TrackSelectionDialog.newInstance(trackSelector,
                    dismissedDialog -> onTrackDialogDismissed(dismissedDialog))
                    .show(getSupportFragmentManager(), null);
        }
    }
    /**
     * Example: at 25000 ms this rewinds to 15000, and at 8000 ms it clamps to 0 instead of going
     * negative.
     */
    private void rewindPlayback(View view) {
        if (player.getCurrentPosition() > 10000) {
            player.seekTo(player.getCurrentPosition() - 10000);
        } else {
            player.seekTo(0);
        }
    }

    /**
     * Moves 10000 ms ahead of the current position.
     */
    private void fastForwardPlayback(View view) {
        player.seekTo(player.getCurrentPosition() + 10000);
    }

    /**
     * Reads response.account.status. toString returns JSON text, so the check matches when status
     * is the number 200. On success the intent data is parsed again, which recomputes videoUri,
     * preRollUrl and resumeTimeSeconds and requests audio focus, but it does not rebuild the
     * player. Any other status shows account.message, and malformed JSON is only printed.
     */
    private void handleReportResponse(JsonObject object) {
        dismissLoading();
        if (object != null) {
            try {
                JsonObject jsonResponse = object.getAsJsonObject("response");
                JsonObject account = jsonResponse.getAsJsonObject("account");
                String status = account.get("status").toString();
                if (status.equals("200")) {
                    // A report answered after back (finishing) sets nothing up again.
                    if (!isFinishing()) parseIntentData();
                } else {
                    DialogUtils.showMessage(this, account.get("message").toString());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * savePlayerState runs before release so autoPlay and the window index survive, and the DNA
     * objects are closed after the player. The ads loader is released whether or not a player
     * existed.
     */
    private void releasePlayer() {
        if (player != null) {
            savePlayerState();
            player.release();
            player = null;
            releaseDnaClients();
        }
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader.setPlayer(null);
        }
    }

    /**
     * The null checks make repeated calls harmless.
     */
    private void releaseDnaClients() {
        if (dnaClient != null) {
            dnaClient.close();
            dnaClient = null;
        }
        if (streamStatsManager != null) {
            streamStatsManager.close();
            streamStatsManager = null;
        }
    }

    /**
     * Does nothing without a player, so after release the fields keep their last values.
     */
    private void savePlayerState() {
        if (player != null) {
            autoPlay = player.getPlayWhenReady();
            currentWindowIndex = player.getCurrentWindowIndex();
        }
    }

    /**
     * Only logs focus changes; nothing here pauses or ducks playback.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: {
                Log.i("AudioFocus", "AUDIOFOCUS_GAIN");
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS: {
                Log.e("AudioFocus", "AUDIOFOCUS_LOSS");
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                Log.e("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                Log.e("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            }
        }
    };

    /**
     * Requests lasting focus on the music stream and reports whether it was granted; no caller in
     * this class uses the result.
     */
    private boolean requestAudioFocus(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        final int result = audioManager.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("AudioFocus", "Audio focus received");
            return true;
        } else
            Log.d("AudioFocus", "Audio focus NOT received");
        return false;
    }

    /**
     * Called from onPause, onStop and onDestroy, each time for the same listener.
     */
    void abandonAudioFocus(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);

    }

    /**
     * Fills the fields initializePlayer needs from the Intent. A non-empty "preRoll" extra gets a
     * targeting query appended, built from the stored customer id, the device name with its spaces
     * encoded, the lower-cased gender and the age.
     */
    private void parseIntentData() {
        if (getIntent().hasExtra("preRoll")) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("preRoll"))) {
                String customerIdSegment = SessionPrefs.getInstance(this).getString("CUSTOMER_ID");
                String deviceNameSegment = ApiHelper.encodeSpaces(ApiHelper.getDeviceName());
                String genderSegment = SessionPrefs.getInstance(this).getString("GENDER").toLowerCase();
                String ageSegment = SessionPrefs.getInstance(this).getString("AGE");
                String paramString = "?cp.epom=" + customerIdSegment + "~Amazon_TV~" + deviceNameSegment
                        + "&cp.gender=" + genderSegment + "&cp.age=" + ageSegment + "&cp.device=Amazon_TV";
                preRollUrl = getIntent().getStringExtra("preRoll") + paramString;
                // The loader is created once from the first URL, so later calls change preRollUrl
                // but not the loader's ad tag.
                if (adsLoader == null) adsLoader = new ImaAdsLoader(this, Uri.parse(preRollUrl));
            }
        }

        String videoUrl = null;
        try {
            videoUrl = getIntent().getStringExtra("videoUrl");
            if (videoUrl == null) {
                Log.e("video_url", "Video URL Is Null");
                finish();
            }
            p2pEnabledValue = getIntent().getStringExtra("p2pEnabled");

            // Formatting the current time and parsing it back in UTC yields the epoch seconds for
            // the DVR window. A ParseException skips the rewrite and keeps the URL already read.
            DateFormat utcFormat = DateFormat.getDateTimeInstance();
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String currentUtcTimeAsString = utcFormat.format(Calendar.getInstance().getTime());
            Date currentUtcTime = utcFormat.parse(currentUtcTimeAsString);
            String queryString = "";
            // The query is kept with its "?" so it can be re-appended after the path is rebuilt;
            // e.g. "a/b/playlist.m3u8?k=v" gives baseUrl "a/b" and query "?k=v".
            if (videoUrl.contains("?")) {
                queryString = videoUrl.substring(videoUrl.indexOf("?"));
            }
            // Example: a current time of 100000 s gives a range start of 92800 s, so
            // "a/b/playlist_dvr.m3u8?k=v" becomes "a/b/playlist_dvr_range-92800-now.m3u8?k=v".
            int currentUtcTimeSeconds = (int) (currentUtcTime.getTime() / 1000);
            String baseUrl = videoUrl.substring(0, videoUrl.lastIndexOf("/"));

            if (videoUrl.contains("playlist_dvr.m3u8")) {
                // DVR playlist limited to the last two hours up to now.
                videoUrl = baseUrl + "/playlist_dvr_range-" + (currentUtcTimeSeconds - 7200) + "-now.m3u8" + queryString;
            } else {
                // A plain playlist URL is rebuilt to the same shape, and a URL with neither
                // playlist name passes through unchanged.
                if (videoUrl.contains("playlist.m3u8")) {
                    videoUrl = baseUrl + "/playlist.m3u8" + queryString;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("Video URL Error", e.toString());
        }
        videoUri = Uri.parse(videoUrl);

        // A missing extra gives 0, which initializePlayer treats as no resume.
        resumeTimeSeconds = getIntent().getIntExtra("resumeTime", 0);


        // Focus is requested every time intent data is parsed, including after a successful
        // report.
        requestAudioFocus(this);
    }

    /**
     * Looks up the controller buttons inside the player view and gives each one focus feedback:
     * tego_blue when focused, white or transparent otherwise. Play and pause keep their default
     * click behavior, while rewind, fast-forward and track selection get handlers from this class.
     * It runs on every initializePlayer call, and each setter replaces the earlier listener rather
     * than adding one.
     */
    private void setupButtons() {

        // The live button's click handler is set later by onSeekProcessed or onResume, once the
        // remaining time is known.
        livePlayerButton = playerView.findViewById(R.id.live_player_button);
        livePlayerButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    livePlayerButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tego_blue));
                } else {
                    livePlayerButton.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
        // Shown for any URL not containing "smil"; otherwise it keeps the visibility the layout
        // gives it.
        if (!videoUri.toString().contains("smil")) {
            livePlayerButton.setVisibility(View.VISIBLE);
        }

        selectTracksButton = playerView.findViewById(R.id.select_tracks_button);
        selectTracksButton.setOnClickListener(v -> showTrackSelectionDialog(v));
        selectTracksButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    selectTracksButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoActivity.this, R.color.tego_blue)));
                } else {
                    selectTracksButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoActivity.this, R.color.white)));
                }
            }
        });

        playButton = playerView.findViewById(R.id.exo_play);
        playButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    playButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoActivity.this, R.color.tego_blue)));
                } else {
                    playButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoActivity.this, R.color.white)));
                }
            }
        });

        pauseButton = playerView.findViewById(R.id.exo_pause);
        pauseButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    pauseButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoActivity.this, R.color.tego_blue)));
                } else {
                    pauseButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoActivity.this, R.color.white)));
                }
            }
        });

        rewindButton = playerView.findViewById(R.id.exo_rew);
        rewindButton.setOnClickListener(v -> rewindPlayback(v));
        rewindButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    rewindButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoActivity.this, R.color.tego_blue)));
                } else {
                    rewindButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoActivity.this, R.color.white)));
                }
            }
        });

        fastForwardButton = playerView.findViewById(R.id.exo_ffwd);
        fastForwardButton.setOnClickListener(v -> fastForwardPlayback(v));
        fastForwardButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    fastForwardButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoActivity.this, R.color.tego_blue)));
                } else {
                    fastForwardButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoActivity.this, R.color.white)));
                }
            }
        });

    }

    /**
     * Entry point for KeyCallback; it forwards to the superclass onKeyDown, skipping this class's
     * switch below.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only request id 9011, the playback report, is handled; other ids are ignored.
     */
    @Override
    public void onSuccess(int requestId, JsonObject result) {
        if (requestId == 9011) {
            handleReportResponse(result);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The layout and player view are set up before super.onCreate. Saved state restores autoPlay
     * and the window index, while a fresh launch uses resetPlaybackState. A missing or empty
     * "videoUrl" shows a toast and finishes without building a player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video);

        playerView = findViewById(R.id.player_view);
        playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
        playerView.requestFocus();
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            autoPlay = savedInstanceState.getBoolean("auto_play");
            currentWindowIndex = savedInstanceState.getInt("window");
            savedInstanceState.getLong("position");
        } else {
            resetPlaybackState();
        }
        Intent i = getIntent();
        if (i.hasExtra("videoUrl") && getIntent().getStringExtra("videoUrl").length() > 0) {
            // Movies report play before the intent is parsed and set isMovie, so back later sends
            // a stop report.
            if (i.hasExtra("movieId")) {
                movieId = getIntent().getStringExtra("movieId");
                reportPlayback(false, "", "");
                parseIntentData();
                isMovie = true;
            } else {
                parseIntentData();
                isMovie = false;
            }
            initializePlayer();
        } else {
            Toast.makeText(this, getString(R.string.message_try_again), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Refreshes the fields first so the bundle holds current values; the position is 0 without
        // a player.
        savePlayerState();
        outState.putBoolean("auto_play", autoPlay);
        outState.putInt("window", currentWindowIndex);
        outState.putLong("position", player != null ? player.getCurrentPosition() : 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release and focus abandon come after the superclass teardown.
        releasePlayer();
        abandonAudioFocus(this);
        Log.e("onDestroy", "The App has been Destroyed");
    }

    /**
     * Returns false for every handled key and passes all other keys to keyEventHandler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Both keys toggle, so MEDIA_PLAY also pauses when the player is already playing.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                } else {
                    player.setPlayWhenReady(true);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.setPlayWhenReady(false);
                break;
            // These keys, including the raw codes 4101 to 4105, only show the controller.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case 4101:
            case 4102:
            case 4103:
            case 4104:
            case 4105:
                playerView.showController();
                break;
            // Same 10-second step as the on-screen buttons, and the controller is shown as well.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                player.seekTo(player.getCurrentPosition() + 10000);
                playerView.showController();
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (player.getCurrentPosition() > 10000) {
                    player.seekTo(player.getCurrentPosition() - 10000);
                    playerView.showController();
                } else {
                    player.seekTo(0);
                    playerView.showController();
                }
                break;
            // Example: at 125400 ms into a 5400000 ms movie, the stop report sends "125" and
            // "5400" and the result carries resumeTime 125. The raw code 4106 acts like back, and
            // non-movies just go back.
            case KeyEvent.KEYCODE_BACK:
            case 4106:
                if (isMovie) {
                    long p = player.getCurrentPosition();
                    long d = player.getDuration();
                    reportPlayback(true, String.valueOf(TimeUnit.MILLISECONDS.toSeconds(p)),
                            String.valueOf(TimeUnit.MILLISECONDS.toSeconds(d)));

                    Intent intent = new Intent();
                    intent.putExtra("resumeTime", (int) TimeUnit.MILLISECONDS.toSeconds(p));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                super.onBackPressed();
                break;
            default:
                return keyEventHandler.handleKey(keyCode, event);
        }
        return false;
    }

    /**
     * Pauses without releasing, so onResume can continue with the same player; audio focus is
     * given up each time.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
            player.setPlayWhenReady(false);
        }
        abandonAudioFocus(this);
        Log.e("onPause", "The App is Paused");
    }

    /**
     * Always resumes playback, whatever autoPlay held. It refreshes the live button with the same
     * thresholds as onSeekProcessed, but installs the 5-second click handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null && player != null) {
            playerView.onResume();
            player.setPlayWhenReady(true);
            Long timeLeft = player.getDuration() - player.getCurrentPosition();
            if (timeLeft > 30000) {
                livePlayerButton.setImageResource(R.drawable.live_player_button_white);
                livePlayerButton.setOnClickListener(v -> onLiveButtonClicked(v));
            }
            if (timeLeft < 10000) {
                livePlayerButton.setImageResource(R.drawable.live_player_button_red);
            }
            requestAudioFocus(this);
        }
        Log.e("onResume", "The App has Resumed");
    }

    /**
     * Pauses the same way as onPause; only onDestroy releases the player.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playerView != null) {
            playerView.onPause();
            player.setPlayWhenReady(false);
        }
        abandonAudioFocus(this);
        Log.e("onStop", "The App has Stopped");
    }
}
