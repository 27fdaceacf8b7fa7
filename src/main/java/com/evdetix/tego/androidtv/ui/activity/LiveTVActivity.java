/*
 * Runs the live TV screen: it logs the stored account in, turns the returned channel list and a
 * fetched programme guide into an EpgAdapter, then plays the last chosen channel in an ExoPlayer
 * view next to the guide. Control runs from onCreate to initialize and authenticate, then through
 * onSuccess for request 9002 to onChannelsLoaded, loadEpg, onEpgLoaded and loadLastChannel, which
 * ends in loadStream; later guide clicks re-enter loadStream through onEventClicked. loadStream
 * rewrites each channel URL into a live or catch-up playlist, builds the player once and reuses
 * it, and routes channels whose encryption value is 1 through a DnaClient. The fields
 * currentChannel, currentProgram, preRoll and fullscreen are shared by the click, key and back
 * handlers, so the channel, programme and preRoll must be set before each loadStream call.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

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
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.binding.LiveTvBinding;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.BandwidthEstimator;
import com.evdetix.tego.androidtv.core.helper.input.KeyCallback;
import com.evdetix.tego.androidtv.core.helper.input.KeyHandler;
import com.evdetix.tego.androidtv.helper.DialogUtils;
import com.evdetix.tego.androidtv.helper.ExoPlayerInteractor;
import com.evdetix.tego.androidtv.helper.ExoPlayerQosModule;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.helper.TrackSelectionDialog;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.api.ApiClient;
import com.evdetix.tego.androidtv.ui.custom.epg.EpgClickListener;
import com.evdetix.tego.androidtv.ui.custom.epg.data.EpgAdapter;
import com.evdetix.tego.androidtv.ui.custom.epg.model.Channel;
import com.evdetix.tego.androidtv.ui.custom.epg.model.Programme;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.dravoza.dna.core.BandwidthListener;
import io.dravoza.dna.core.DnaClient;
import io.dravoza.dna.core.log.LogLevel;
import io.dravoza.dna.utils.stats.StatsView;
import io.dravoza.dna.utils.stats.StreamStatsManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Receives guide clicks through the EpgClickListener methods and key callbacks through
 * KeyCallback; onChannelSelected is left empty, so only a click on a programme changes what plays.
 */
public class LiveTVActivity extends BaseActivity implements EpgClickListener, KeyCallback {

    /**
     * Data-bound views of activity_live_tv, set first thing in onCreate and used for the guide,
     * the info texts and the content layout.
     */
    private LiveTvBinding binding;

    private PlayerView playerView;
    /**
     * Created by the first loadStream call and reused for every later channel; only releasePlayer,
     * run from onDestroy, sets it back to null.
     */
    private SimpleExoPlayer player;
    /**
     * Playback state restored in onCreate and written by savePlaybackState and resetPlaybackState;
     * a windowIndex of C.INDEX_UNSET makes loadStream skip its initial seek and let prepare reset
     * the position.
     */
    private boolean playWhenReady;
    private int windowIndex;
    private long playbackPosition;
    /**
     * Rebuilt on every loadStream call from the ad tag URL; it is given the player only when a
     * pre-roll is requested.
     */
    private ImaAdsLoader adsLoader;

    /**
     * Guide model built by parseEpg; loadLastChannel and onEventClicked look up channels and
     * programmes in it by index or by id.
     */
    private EpgAdapter epgData;

    /**
     * Channels parsed from the login response; parseEpg matches guide entries against these ids,
     * so the list must be filled before the guide request is made.
     */
    private ArrayList<Channel> channels;
    /**
     * Insertion-ordered map from channel to programmes, filled by parseEpg on an io thread; a
     * channel whose guide list is empty gets placeholders, and a channel absent from the guide
     * response gets no entry.
     */
    private HashMap<Channel, List<Programme>> channelPrograms;
    /**
     * Receives keys that onKeyDown does not list; recreated on every loadStream call.
     */
    private KeyHandler keyHandler;

    /**
     * Controller buttons looked up inside playerView by setupButtons on each stream load;
     * liveButton gets its click action only once playback is more than 30 seconds behind the end
     * of the window.
     */
    ImageView liveButton;
    ImageView rewindButton;
    ImageView forwardButton;
    ImageView playButton;
    ImageView pauseButton;
    ImageView tracksButton;

    /**
     * Stops a second track dialog from opening; set in onTracksButtonClick and cleared by the
     * dialog's dismiss callback.
     */
    private boolean trackDialogShowing;
    /**
     * Copied from the current channel's encryption value on every loadStream call; 1 selects the
     * DnaClient path, and any other value plays the stream directly as HLS.
     */
    private Integer p2pStatus;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Built once together with the player; TrackSelectionDialog changes the tracks it selects for
     * the current stream.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Rewritten playlist URI of the current channel; startDnaClient starts the client on it, so
     * loadStream sets it before starting the client.
     */
    private Uri streamUri;

    /**
     * The programme and channel now playing; onEventClicked compares a clicked entry against them
     * to tell a repeat click from a switch.
     */
    Programme currentProgram;
    private Channel currentChannel;

    /**
     * True until the first repeat click enters fullscreen; only that first entry loads the stream
     * with the pre-roll ad.
     */
    private boolean firstLoad = true;

    /**
     * Set by a back press and cleared 2 seconds later, so a second press inside that time closes
     * the screen.
     */
    private boolean exitPending = false;

    /**
     * Pre-roll key of the current channel, copied before each loadStream call and used as the
     * start of the ad tag URL.
     */
    private String preRoll = "";

    /**
     * Catch-up window in seconds: 14400 s is 4 hours. A programme that started longer ago than
     * this gets a range playlist from its start rather than a timeshift playlist.
     */
    private int dvrWindowSeconds = 14400;

    /**
     * Used only for channels with status 1. dnaClient and statsManager are replaced on each load
     * and closed by releaseDnaClient, while statsView, bandwidthEstimator and loadControl are made
     * once, together with the player.
     */
    private DnaClient dnaClient = null;
    private StreamStatsManager statsManager = null;
    private StatsView statsView = null;
    private BandwidthEstimator bandwidthEstimator = null;
    private DefaultLoadControl loadControl = null;

    /**
     * Only logs focus changes; playback is not paused or lowered when focus is lost.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.i("LiveTVActivity", "AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.i("LiveTVActivity", "AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.i("LiveTVActivity", "AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.i("LiveTVActivity", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }
    };

    /**
     * True while the player fills the screen; the key handlers use it to choose between moving the
     * guide and showing the player controller.
     */
    boolean fullscreen = false;

    /**
     * Stretches the player's RelativeLayout params to the parent and hides the guide and info
     * texts; onBackPressed undoes both by restoring a 352×198 dp size and calling showOverlays.
     */
    private void enterFullscreen() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(params);

        binding.epg.setVisibility(View.GONE);
        binding.txtChannelName.setVisibility(View.GONE);
        binding.txtLiveProgram.setVisibility(View.GONE);
        binding.txtProgram.setVisibility(View.GONE);
        binding.llInfo.setVisibility(View.GONE);
    }

    /**
     * Fills the info panel for a real programme, appending the description after " - " only when
     * it is not empty, so "News" with "Headlines" shows "News - Headlines". A null programme or a
     * placeholder named no_epg_data_available shows only the channel's short caption and hides the
     * panel.
     */
    private void showProgramInfo(Programme mCurrentPlayingProgramme, Channel mCurrentPlayingChannel) {
        if (mCurrentPlayingProgramme != null && !mCurrentPlayingProgramme.getName().equalsIgnoreCase(getString(R.string.no_epg_data_available))) {
            String name;
            if (TextUtils.isEmpty(mCurrentPlayingProgramme.getDescription())) {
                name = mCurrentPlayingProgramme.getName();
            } else {
                name = mCurrentPlayingProgramme.getName() + " - " + mCurrentPlayingProgramme.getDescription();
            }
            binding.txtProgram.setText(name);
            binding.txtChannelName.setText(mCurrentPlayingChannel.getCaption());
            binding.txtCategory.setText(mCurrentPlayingProgramme.getCategory());
            binding.txtTime.setText(ApiHelper.formatTime(mCurrentPlayingProgramme.getStartTime()) + " - " + ApiHelper.formatTime(mCurrentPlayingProgramme.getEndTime()));
            binding.llInfo.setVisibility(View.VISIBLE);
        } else {
            binding.txtProgram.setText(mCurrentPlayingChannel.getCaptionShort());
            binding.llInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Closes and clears the DNA client and its stats manager; both are null afterwards, so a
     * second call does nothing.
     */
    private void releaseDnaClient() {
        if (dnaClient != null) {
            dnaClient.close();
            dnaClient = null;
        }
        if (statsManager != null) {
            statsManager.close();
            statsManager = null;
        }
    }

    /**
     * Records the player's state for the next build. contentPosition reports the content position
     * even while an ad plays, and it is clamped at 0, so an unset or negative position is stored
     * as 0.
     */
    private void savePlaybackState() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            windowIndex = player.getCurrentWindowIndex();
            playbackPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * Builds a DASH or HLS source for the type ExoPlayer infers from the URI's path, for example
     * .mpd for DASH and .m3u8 for HLS. Any other type throws IllegalStateException, so the DNA
     * manifest URL passed in by loadStream must look like one of these.
     */
    @SuppressLint("SwitchIntDef")
    private MediaSource buildMediaSource(Uri uri) {

        // Uses the default connect and read timeouts; the final true allows redirects that switch
        // between http and https.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                Util.getUserAgent(this, "Tego TV"),
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true
        );

        int type = Util.inferContentType(uri);

        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type for url: $uri");
        }

    }

    /**
     * Sends request 9002, handled in onSuccess. The account matching the tester email resource
     * uses the dev API instead.
     */
    private void authenticate() {
        // The loading state shown here is dismissed by onFailure, by the error branches of
        // onSuccess, or, after a successful login, once the guide finishes loading.
        showLoading(false);
        // The device id and the stored username and password form the request body; fetchEpg sends
        // the same three fields with the guide request.
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", ApiHelper.getMacAddress());
        params.put("password", SessionPrefs.getInstance(this).getString("PASSWORD"));
        params.put("username", SessionPrefs.getInstance(this).getString("EMAIL_ID"));
        if (SessionPrefs.getInstance(LiveTVActivity.this).getString("EMAIL_ID").equals(getString(R.string.amazon_tester_email))) {
            // 9002 is the request code that onSuccess switches on.
            ApiClient.requestData(this, 9002, ApiClient.getDevStbApi().authenticate(params), this);
        } else {
            ApiClient.requestData(this, 9002, ApiClient.getStbApi().authenticate(params), this);
        }
    }

    /**
     * Zips the guide request, the only one in the list, into parseEpgInBackground. subscribeOn(io)
     * runs the request and the parsing off the main thread, and observeOn(main) delivers the
     * adapter or the error to onEpgLoaded or onEpgError on the UI thread.
     */
    @SuppressLint("CheckResult")
    private void loadEpg() {
        List<Observable<JsonElement>> requests = new ArrayList<>();

        // fetchEpg is invoked here, on the calling thread, while the Observable is built, so its
        // showLoading call runs before the subscription starts.
        requests.add(fetchEpg());

        // zip hands the responses over as an Object[] in list order, so parseEpg finds the guide
        // array at index 0.
        Observable.zip(requests, (Object[] responses) -> parseEpgInBackground(responses))
                .doOnSubscribe(disposable -> {
                    Log.e("live", "start:" + System.currentTimeMillis());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(epgAdapter -> onEpgLoaded(epgAdapter),
                        throwable -> onEpgError(throwable)
                );
    }

    /**
     * Fresh-start state: auto-play on, no window and no position, so the first loadStream neither
     * seeks nor keeps a position.
     */
    private void resetPlaybackState() {
        playWhenReady = true;
        windowIndex = C.INDEX_UNSET;
        playbackPosition = C.TIME_UNSET;
    }

    /**
     * Integer dp-to-pixel conversion, dp × densityDpi / 160, truncated: 352 dp on a 320 dpi screen
     * gives 352 × 320 / 160 = 704 px.
     */
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return dp * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }


    /**
     * Runs on an io thread. For each entry in the guide array it finds the first loaded channel
     * with the same id and stores that channel's programmes in channelPrograms; guide entries with
     * no matching channel are skipped.
     */
    private EpgAdapter parseEpg(Object[] objects) {
        JsonArray channelsJson = (JsonArray) objects[0];
        for (int i = 0; i < channelsJson.size(); i++) {
            JsonElement element = channelsJson.get(i);
            // Each entry must be an object with a "programs" array, or Gson's accessors throw and
            // the error reaches onEpgError.
            JsonElement programs = element.getAsJsonObject().get("programs").getAsJsonArray();

            // The anonymous TypeToken subclass carries the generic List<Programme> type, so Gson
            // builds Programme objects instead of maps.
            List<Programme> list = new Gson().fromJson(programs.toString(), new TypeToken<List<Programme>>() {
            }.getType());
            JsonObject object = element.getAsJsonObject();

            for (int j = 0; j < channels.size(); j++) {
                if (channels.get(j).getId().equals(object.get("id").getAsString())) {
                    if (list.size() > 0)
                        channelPrograms.put(channels.get(j), list);
                    else {
                        // Fill the channel with two-hour placeholder programmes
                        long time = System.currentTimeMillis();
                        long oneday = 1_000L * 60 * 60 * 24;
                        long starttime = time - oneday;
                        long endtime = time + 1_000L * 60 * 60 * 4;

                        List<Programme> placeholders = new ArrayList<>();
                        long slotCount = (endtime - starttime) / 1000 / 60 / 60 / 2;
                        for (int k = 0; k < slotCount; k++) {
                            // Each slot ends 7,200,000 ms after it starts, and the next slot
                            // starts where this one ended, so the slots touch without gaps.
                            long slotEnd = starttime + (60 * 60 * 2) * 1000;
                            placeholders.add(new Programme(starttime,
                                    slotEnd, getString(R.string.no_epg_data_available)));
                            starttime = slotEnd;
                        }

                        channelPrograms.put(channels.get(j), placeholders);
                    }
                    // Only the first channel with a matching id is filled; a later channel with
                    // the same id gets no programmes from this entry.
                    break;
                }
            }
        }
        // The adapter is built from the shared map, so it holds channels in guide-response order
        // rather than login order.
        return new EpgAdapter(channelPrograms);
    }

    /**
     * Builds the guide request for the window from 24 hours before now to 4 hours after, sent as
     * epoch-millisecond strings: for now = 100,000,000 ms, start is 13,600,000 and end is
     * 114,400,000.
     */
    private Observable<JsonElement> fetchEpg() {
        long time = System.currentTimeMillis();
        showLoading(false);
        HashMap<String, String> mParam = new HashMap<>();
        mParam.put("device_id", ApiHelper.getMacAddress());
        mParam.put("password", SessionPrefs.getInstance(this).getString("PASSWORD"));
        mParam.put("username", SessionPrefs.getInstance(this).getString("EMAIL_ID"));
        long oneday = 1_000L * 60 * 60 * 24;
        long starttime = time - oneday;
        long endtime = time + 1_000L * 60 * 60 * 4;

        mParam.put("start", String.valueOf(starttime));
        mParam.put("end", String.valueOf(endtime));
        return ApiClient.getStbApi().getEpg(mParam);
    }

    /**
     * Creates the empty collections and the click listener before authenticate, because the login
     * response leads to onChannelsLoaded and parseEpg, which write into them.
     */
    private void initialize() {
        // Initialize listener
        channels = new ArrayList<>();
        channelPrograms = new LinkedHashMap<>();
        binding.epg.setEPGClickListener(this);
        keyHandler = new KeyHandler(this);

        //Logins the user
        authenticate();

    }

    /**
     * Starts a DnaClient on streamUri, wired to the player, its load control and the bandwidth
     * listener, then attaches a stats manager to statsView. Any exception is logged and null is
     * returned, which loadStream treats as playing streamUri directly; statsManager is set only
     * after the client starts.
     */
    private DnaClient startDnaClient(SimpleExoPlayer player, LoadControl loadControl, BandwidthListener bandwidthListener) {
        DnaClient client = null;

        try {
            client = DnaClient.newBuilder()
                    .context(this)
                    .playerInteractor(new ExoPlayerInteractor(player, loadControl, false))
                    .latency(30)
                    .qosModule(new ExoPlayerQosModule(player))
                    .bandwidthListener(bandwidthListener)
                    .logLevel(LogLevel.DEBUG)
                    .start(streamUri);

            statsManager = StreamStatsManager.newStatsManager(client, statsView);
        } catch (Exception e) {
            Log.e("DnaClient Error", e.toString());
        }

        return client;
    }

    /**
     * Serves as the zip function, so the parsing runs on the io scheduler; any exception it throws
     * goes to onEpgError.
     */
    private EpgAdapter parseEpgInBackground(Object[] objects) throws Exception {
        return parseEpg(objects);
    }

    /**
     * Main-thread step after parsing; epgData must be assigned before loadLastChannel reads it.
     */
    private void onEpgLoaded(EpgAdapter adapter) throws Exception {
        dismissLoading();
        epgData = adapter;

        loadLastChannel();

    }

    /**
     * Only hides the loading state; the guide stays empty and nothing plays.
     */
    private void onEpgError(Throwable throwable) throws Exception {
        dismissLoading();
    }

    /**
     * Clears the guard set in onTracksButtonClick so the track dialog can be opened again.
     */
    private void onTrackDialogDismissed(DialogInterface dialog) {
        trackDialogShowing = false;
    }

    /**
     * Runs 2 seconds after a back press that set exitPending.
     */
    private void resetExitPending() {
        exitPending = false;
    }

    /**
     * Jumps to 7 seconds before the end of the seekable window and turns the live button red;
     * onResume attaches this as the button's click action.
     */
    private void onLiveButtonClick(View v) {
        player.seekTo(player.getDuration() - 7000);
        liveButton.setImageResource(R.drawable.live_player_button_red);

    }

    /**
     * Opens the track picker only when the selector has tracks the dialog supports and no picker
     * is already open.
     */
    private void onTracksButtonClick(View v) {
        if (!trackDialogShowing && TrackSelectionDialog.hasSupportedTracks(trackSelector)) {
            trackDialogShowing = true;
            TrackSelectionDialog.newInstance(trackSelector, dialog -> onTrackDialogDismissed(dialog)
            ).show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Steps back 10 seconds, clamped at 0: from 25 s it seeks to 15 s, and from 7 s it seeks to 0.
     */
    private void onRewindClick(View rew) {
        if (player.getCurrentPosition() > 10_000) {
            player.seekTo(player.getCurrentPosition() - 10_000);
        } else {
            player.seekTo(0);
        }
    }

    /**
     * Steps 10 seconds past the current position, the same step the fast-forward media keys use.
     */
    private void onForwardClick(View v) {
        player.seekTo(player.getCurrentPosition() + 10_000);
    }

    /**
     * Replaces the channel list with the one from the login response and then starts the guide
     * request; the list is set first because parseEpg matches against it. The overlays are shown
     * at once, before the guide arrives.
     */
    @SuppressLint("CheckResult")
    private void onChannelsLoaded(JsonArray channelsJson) {
        Log.e("live", "start:" + System.currentTimeMillis());
        channels = new Gson().fromJson(channelsJson.toString(), new TypeToken<ArrayList<Channel>>() {
        }.getType());

        loadEpg();
        showOverlays();
    }

    /**
     * Plays currentChannel. It builds the ad tag from preRoll, rewrites the stream URL for the
     * programme's time, builds or reuses the player, picks a DNA or HLS source and prepares it,
     * inside an ad wrapper when isPreroll is true. currentChannel, currentProgram and preRoll must
     * be set first; the key handler and the controller buttons are set up again at the end.
     */
    private void loadStream(Boolean isPreroll) {
        // The parameters begin with "?", so they form the query string of the ad tag when preRoll
        // has none of its own; the gender value is lowercased.
        StringBuilder adParams = new StringBuilder()
                .append("?cp.epom=").append(SessionPrefs.getInstance(this).getString("CUSTOMER_ID"))
                .append("~Amazon_TV~").append(ApiHelper.encodeSpaces(ApiHelper.getDeviceName()))
                .append("&cp.gender=").append(SessionPrefs.getInstance(this).getString("GENDER").toLowerCase())
                .append("&cp.age=").append(SessionPrefs.getInstance(this).getString("AGE"))
                .append("&cp.device=Amazon_TV");
        // preRoll holds the channel's pre-roll key, which is set before every call. The ad
        // parameters are appended to it to form the ad tag URL.
        String adTagUrl = preRoll + adParams;
        Log.e("Live TV Ad URL", adTagUrl);
        adsLoader = new ImaAdsLoader(this, Uri.parse(adTagUrl));

        String streamUrl = currentChannel.getStreamingUrl();
        // Read here for every load; the value decides which source is built below and, on the
        // first call only, which kind of player is built.
        p2pStatus = currentChannel.getEncryption();
        // Rewrite the stream URL into a DVR playlist relative to the programme start
        if (!currentProgram.isLive()) {
            Log.e("EPG Program: ", "Is NOT Current");
            try {
                // URLs that already name playlist.m3u8 are left as they are; otherwise the last
                // path segment is replaced by a DVR playlist name and the query string is kept.
                if (!streamUrl.contains("playlist.m3u8")) {
                    String query = "";
                    if (streamUrl.contains("?")) {
                        // The query runs from the first "?" to the end, for example "?t=1", and is
                        // appended after the new playlist name.
                        query = streamUrl.substring(streamUrl.indexOf("?"));
                    }

                    // Drops everything from the last "/", so ".../ch1/index.m3u8" becomes
                    // ".../ch1" before the DVR playlist name is added.
                    streamUrl = streamUrl.substring(0, streamUrl.lastIndexOf("/"));
                    // Seconds since the programme started: for a programme that began 30 minutes
                    // ago this is 1800.
                    long diffSeconds = (System.currentTimeMillis() - currentProgram.getStartTime()) / 1000;
                    // The current time is formatted and parsed back in UTC with the same date-time
                    // format, so date holds now at the precision that format keeps. If parsing
                    // fails, the stack trace is printed and the URL keeps only the part cut above.
                    DateFormat iso8601Format = DateFormat.getDateTimeInstance();
                    iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = iso8601Format.parse(iso8601Format.format(Calendar.getInstance().getTime()));
                    // Now in seconds minus diffSeconds, which is the programme's start in epoch
                    // seconds: for now = 50,000 s and diffSeconds = 18,000 it is 32,000.
                    int relativeTimeShiftInSeconds = (int) ((date.getTime() / 1000) - diffSeconds);
                    Log.e("Time :", (Long.toString(diffSeconds)) + " - " + dvrWindowSeconds);
                    // Within the 4-hour window, a diffSeconds of 0 gives a range from two hours
                    // before now up to now; any other value gives a timeshift playlist, so 1800
                    // gives playlist_dvr_timeshift-1800-1800.m3u8.
                    if (diffSeconds <= dvrWindowSeconds) {
                        if (diffSeconds == 0) {
                            // 7200 seconds is two hours, so the range starts two hours before the
                            // current time.
                            streamUrl = streamUrl + "/" + "playlist_dvr_range-" + (int) (date.getTime() / 1000 - 7200) + "-" + "now.m3u8" + query;
                            Log.e("EPG", "final Url:" + streamUrl);
                            Log.e("EPG", "2 hour before seconds:" + date.getTime() / 1000);
                        } else {
                            streamUrl = streamUrl + "/" + "playlist_dvr_timeshift-" + diffSeconds + "-" + diffSeconds + ".m3u8" + query;
                        }
                    } else {
                        // Programmes older than the window get a range from their start lasting
                        // dvrWindowSeconds: a start of 32,000 gives
                        // playlist_dvr_range-32000-14400.m3u8.
                        streamUrl = streamUrl + "/" + "playlist_dvr_range-" + relativeTimeShiftInSeconds + "-" + dvrWindowSeconds + ".m3u8" + query;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Log.e("EPG Program: ", "Is Current");
                // A live programme gets the same URL cut and query handling, then a range playlist
                // from 7200 seconds before now up to now, whatever time the programme started.
                if (!streamUrl.contains("playlist.m3u8")) {
                    String query = "";
                    if (streamUrl.contains("?")) {
                        query = streamUrl.substring(streamUrl.indexOf("?"));
                    }
                    streamUrl = streamUrl.substring(0, streamUrl.lastIndexOf("/"));
                    Log.e("Final URL 1: ", streamUrl);
                    DateFormat iso8601Format = DateFormat.getDateTimeInstance();
                    iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));

                    Date date = iso8601Format.parse(iso8601Format.format(Calendar.getInstance().getTime()));

                    streamUrl = streamUrl + "/" + "playlist_dvr_range-" + (int) (date.getTime() / 1000 - 7200) + "-" + "now.m3u8" + query;
                    Log.e("EPG", "final Url:" + streamUrl);
                    Log.e("EPG", "2 hour before seconds:" + date.getTime() / 1000);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        streamUri = Uri.parse(streamUrl);
        // The player, track selector, load control and bandwidth estimator are built only on the
        // first call. Later calls reuse the player with the load control and bandwidth estimator
        // it was built with, which stay null when it was built for a channel without p2p.
        if (player == null) {
            // The track selector starts from default parameters, which TrackSelectionDialog can
            // change later.
            DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(this);
            trackSelectorParameters = builder.build();

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);

            // A p2p streaming status of 1 streams through the DNA client
            Log.e("p2pStreamingStatus", Integer.toString(p2pStatus));
            // For status 1 the estimator and load control are created here so that the player and,
            // later, the DNA client share the same instances.
            if (p2pStatus.equals(1)) {
                // The stats overlay lives inside the player view's layout; startDnaClient hands it
                // to the stats manager.
                statsView = playerView.findViewById(R.id.dravozaDnaStatsView);
                bandwidthEstimator = new BandwidthEstimator();
                loadControl = new DefaultLoadControl();
                player = new SimpleExoPlayer.Builder(this)
                        .setTrackSelector(trackSelector)
                        .setBandwidthMeter(bandwidthEstimator)
                        .setLoadControl(loadControl)
                        .build();
            } else {
                player = new SimpleExoPlayer.Builder(this)
                        .setTrackSelector(trackSelector)
                        .build();
            }


            // The listener is added once with the player, so it stays attached through channel
            // switches.
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady(playWhenReady);
            playerView.setPlayer(player);
            // The controller starts off in the small view.
            playerView.setUseController(false);

        }
        // Loads made after entering fullscreen switch the on-screen controller on.
        if (fullscreen) {
            playerView.setUseController(true);
        }
        // A stored window index means a saved position to return to; prepare is then told not to
        // reset the position, so this seek survives preparation.
        boolean haveStartPosition = windowIndex != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(windowIndex, playbackPosition);
        }

        // Used for the plain HLS source and for loading ad media through ProgressiveMediaSource.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));

        Uri url = null;
        MediaSource mediaSource = null;

        // For status 1, the manifest URL comes from the DNA client. If the client failed to start,
        // the raw stream URI is used. Other channels always play as HLS. The previous stream's
        // client is closed first.
        releaseDnaClient();
        if (p2pStatus.equals(1)) {
            dnaClient = startDnaClient(player, loadControl, bandwidthEstimator);
            if (dnaClient != null) {
                // With a running client the player reads the manifest URL the client provides
                // instead of the channel URL.
                url = dnaClient.getManifestUrl();
            } else {
                url = streamUri;
            }
        } else {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(streamUri);
        }

        // With a pre-roll, the content source is wrapped in an AdsMediaSource that loads the ad
        // tag through adsLoader and shows ads over playerView; the loader is given the player
        // before prepare.
        if (isPreroll) {
            adsLoader.setPlayer(player);
            if (p2pStatus.equals(1)) {
                MediaSource preRollSource = new AdsMediaSource(buildMediaSource(url), new DataSpec(Uri.parse(adTagUrl)), adTagUrl,
                        new ProgressiveMediaSource.Factory(dataSourceFactory), adsLoader, playerView);
                // The second argument resets the position only when no start position was stored;
                // the third, false, keeps the player's other state.
                player.prepare(preRollSource, !haveStartPosition, false);
            } else {
                MediaSource preRollSource = new AdsMediaSource(mediaSource, new DataSpec(Uri.parse(adTagUrl)), adTagUrl,
                        new ProgressiveMediaSource.Factory(dataSourceFactory), adsLoader, playerView);
                player.prepare(preRollSource, !haveStartPosition, false);
            }
        } else {
            if (p2pStatus.equals(1)) {
                // Without a pre-roll, DNA streams are wrapped in a LoopingMediaSource so the
                // source restarts when it ends, while plain HLS is prepared as is.
                player.prepare(new LoopingMediaSource(buildMediaSource(url)), !haveStartPosition, false);
            } else {
                player.prepare(mediaSource, !haveStartPosition, false);
            }
        }

        // A new key handler is made on every load, replacing the one from initialize.
        keyHandler = new KeyHandler(this);
        // Keeps the display awake while this window shows playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestAudioFocus(this);
        // Runs on every load; each setter inside replaces the previous listener, so listeners do
        // not pile up.
        setupButtons();
    }

    /**
     * Pauses, records state through savePlaybackState while the player still exists, releases and
     * clears the player, then closes the DNA client; the ads loader is released even when no
     * player exists.
     */
    private void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            savePlaybackState();
            player.release();
            player = null;
            releaseDnaClient();
        }
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader.setPlayer(null);
        }
    }

    /**
     * Requests long-term focus on the music stream with the logging listener and returns whether
     * it was granted.
     */
    private boolean requestAudioFocus(Context context) {
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int requestAudioFocus = audioMgr.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("LiveTVActivity", "Audio focus received");
            return true;
        } else {
            Log.d("LiveTVActivity", "Audio focus NOT received");
            return false;
        }
    }

    /**
     * Picks the channel from LAST_CHANNEL_ID, or the first channel when none is stored, shows its
     * info, hands the guide to the EPG view with that row selected and starts playback without a
     * pre-roll. A null current programme shows and plays nothing, and any exception is printed and
     * ends the method.
     */
    private void loadLastChannel() {
        try {
            binding.contentLayout.setVisibility(View.VISIBLE);
            int lastSelected;
            // LAST_CHANNEL_ID is written by onEventClicked whenever a catch-up programme is
            // clicked.
            if (TextUtils.isEmpty(SessionPrefs.getInstance(this).getString("LAST_CHANNEL_ID"))) {
                currentProgram = epgData.getCurrentProgramme(0);
                currentChannel = epgData.getChannel(0);
                lastSelected = 0;
            } else {
                currentProgram = epgData.getCurrentProgrammeByChannelId(SessionPrefs.getInstance(this).getString("LAST_CHANNEL_ID"));
                lastSelected = epgData.indexOfChannel(SessionPrefs.getInstance(this).getString("LAST_CHANNEL_ID"));
                currentChannel = epgData.getChannel(lastSelected);
            }
            if (currentProgram != null) {
                showProgramInfo(currentProgram, currentChannel); // Initialize right information on the #EPG

                binding.epg.setEpgData(epgData, lastSelected);
                binding.epg.setScrollEnabled(false);

                // Preroll Key
                preRoll = currentChannel.getPreRoll();
                Log.e("setEPGdataAndPlay", "Play the TV Station");
                loadStream(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Wires the controller buttons found inside playerView. A focused button is tinted with the
     * tego_blue colour resource and an unfocused one white, except liveButton, whose background
     * colour changes instead.
     */
    private void setupButtons() {
        // Live Button
        liveButton = playerView.findViewById(R.id.live_player_button);
        liveButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    liveButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tego_blue));
                } else {
                    liveButton.setBackgroundColor(0x00000000);
                }
            }
        });


        // Shown only when the channel's stream URL does not contain "smil"; this method never
        // hides it.
        if (!currentChannel.getStreamingUrl().contains("smil"))
            liveButton.setVisibility(View.VISIBLE);


        // Tracks Button
        tracksButton = playerView.findViewById(R.id.select_tracks_button);
        // Opens the track picker; the play and pause buttons get focus tints only, so their clicks
        // stay with the player controller.
        tracksButton.setOnClickListener(v -> onTracksButtonClick(v));
        tracksButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tracksButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(LiveTVActivity.this, R.color.tego_blue)));
                } else {
                    tracksButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(LiveTVActivity.this, R.color.white)));
                }
            }
        });

        // Play Button
        playButton = playerView.findViewById(R.id.exo_play);
        playButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    playButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(LiveTVActivity.this, R.color.tego_blue)));
                } else {
                    playButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(LiveTVActivity.this, R.color.white)));
                }
            }
        });

        // Pause Button
        pauseButton = playerView.findViewById(R.id.exo_pause);
        pauseButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    pauseButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(LiveTVActivity.this, R.color.tego_blue)));
                } else {
                    pauseButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(LiveTVActivity.this, R.color.white)));
                }
            }
        });

        // Rewind Button
        rewindButton = playerView.findViewById(R.id.exo_rew);
        rewindButton.setOnClickListener(v -> onRewindClick(v));
        rewindButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rewindButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(LiveTVActivity.this, R.color.tego_blue)));
                } else {
                    rewindButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(LiveTVActivity.this, R.color.white)));
                }
            }
        });

        // Fast Forward Button
        forwardButton = playerView.findViewById(R.id.exo_ffwd);
        forwardButton.setOnClickListener(v -> onForwardClick(v));
        forwardButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    forwardButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(LiveTVActivity.this, R.color.tego_blue)));
                } else {
                    forwardButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(LiveTVActivity.this, R.color.white)));
                }
            }
        });
    }

    private void showOverlays() {
        binding.epg.setVisibility(View.VISIBLE);
        binding.txtLiveProgram.setVisibility(View.VISIBLE);
        binding.txtProgram.setVisibility(View.VISIBLE);
        binding.txtChannelName.setVisibility(View.VISIBLE);
        if (currentProgram != null && currentProgram.getName().equalsIgnoreCase(getString(R.string.no_epg_data_available))) {
            binding.llInfo.setVisibility(View.GONE);
        } else {
            binding.llInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attached once to the player. It shows the buffering spinner, keeps the live button's colour
     * and click action matched to the distance from the end of the window after each seek, and
     * reports decoder start-up failures.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // When buffering starts, the spinner is set to show only while playback is requested,
            // and that setting stays for later states.
            if (playbackState == Player.STATE_BUFFERING) {
                playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
            }
        }

        @Override
        public void onSeekProcessed() {
            // Distance to the end of the window in ms: duration 600,000 and position 540,000 give
            // 60,000, over 30 s, so the button turns white and gets the seek-to-live action; under
            // 10 s it turns red, and between 10 and 30 s nothing changes.
            Long timeLeft = player.getDuration() - player.getCurrentPosition();
            if (timeLeft > 30_000) {
                liveButton.setImageResource(R.drawable.live_player_button_white);
                liveButton.setOnClickListener(v -> seekToLive(v));
            } if (timeLeft < 10_000) {
                liveButton.setImageResource(R.drawable.live_player_button_red);
            }

        }

        private void seekToLive(View v) {
            // 7 seconds back from the end, the same offset onLiveButtonClick uses.
            player.seekTo(player.getDuration() - 7_000);
            liveButton.setImageResource(R.drawable.live_player_button_red);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            String errorString = null;
            // Only renderer errors caused by decoder initialisation produce a message; any other
            // error leaves errorString null and shows no dialog.
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // Without codec info, either the decoder query failed, no secure decoder
                    // exists for protected content, or no decoder exists for the MIME type; with
                    // codec info, the named decoder could not be created.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder,
                                    decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.codecInfo.name);
                    }
                }
            }
            // The detailed text goes only to the log; the dialog shows a fixed offline message,
            // and OK seeks to the start of the current window when a player still exists.
            if (errorString != null) {
                Log.e("onPlayerError", errorString);

                //set up dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(LiveTVActivity.this);
                builder.setTitle("Could not stream Channel");
                builder.setMessage("It seems that this channel has gone offline.\nPlease try this channel again later.");
                String positiveText = "OK";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // positive button logic
                                dialog.dismiss();
                                if (player != null) {
                                    player.seekTo(0);
                                }
                            }
                        });
                //set up and show dialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

    }

    /**
     * Any failed request shows its message; confirming the dialog closes the screen, and
     * cancelling does nothing.
     */
    @Override
    public void onFailure(int requestCode, Throwable throwable) {
        super.onFailure(requestCode, throwable);
        dismissLoading();
        DialogUtils.showMessageWithCallback(this, throwable.getMessage(), new DialogUtils.DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    /**
     * Only catch-up programmes play; upcoming ones show a "has not started" message, and any other
     * kind is only logged. LAST_CHANNEL_ID and the info panel are updated before any branch, so
     * they change even when the click ends with the loading toast.
     */
    @Override
    public void onEventClicked(int channelIndex, int programIndex, Programme program) {
        if (program.isWithinCatchUp()) {
            SessionPrefs.getInstance(LiveTVActivity.this).putString("LAST_CHANNEL_ID", epgData.getChannel(channelIndex).getId());
            showProgramInfo(program, epgData.getChannel(channelIndex));
            // A repeat click on the programme already playing (same channel and the same non-empty
            // programme id) enters fullscreen and reloads; the first such entry, while firstLoad
            // holds, loads with the pre-roll ad.
            if (currentChannel.getId().equals(epgData.getChannel(channelIndex).getId()) && !TextUtils.isEmpty(program.getProgrammeId())
                    && currentProgram.getProgrammeId().equals(program.getProgrammeId())) {
                // When the player is not set to play, only a loading toast is shown and nothing
                // else changes.
                if (player.getPlayWhenReady()) {
                    currentProgram = program;
                    preRoll = currentChannel.getPreRoll();
                    if (firstLoad) {
                        Log.e("First Time 1", "Then go full screen I think 1");
                        enterFullscreen();
                        fullscreen = true;
                        loadStream(true);
                        firstLoad = false;
                    } else {
                        enterFullscreen();
                        fullscreen = true;
                        loadStream(false);
                        Log.e("Not First Time 1", "Do Nothing 1");
                    }
                } else {
                    Toast.makeText(this, "Loading Stream....", Toast.LENGTH_SHORT).show();
                }
            } else if (currentChannel.getId().equals(epgData.getChannel(channelIndex).getId()) && program.getName().equalsIgnoreCase(getString(R.string.no_epg_data_available))) {
                if (player.getPlayWhenReady()) {
                    currentProgram = program;
                    preRoll = currentChannel.getPreRoll();
                    if (firstLoad) {
                        Log.e("First Time 2", "Then go full screen I think 2");
                        enterFullscreen();
                        fullscreen = true;
                        loadStream(true);
                        firstLoad = false;
                    } else {
                        enterFullscreen();
                        fullscreen = true;
                        loadStream(false);
                        Log.e("Not First Time 2", "Do Nothing 2");
                    }
                } else {
                    Toast.makeText(this, "Loading Stream....", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other click switches channel or programme in the current layout, with no
                // pre-roll and without entering fullscreen.
                currentProgram = program;
                currentChannel = epgData.getChannel(channelIndex);
                preRoll = currentChannel.getPreRoll();
                loadStream(false);

            }
        } else if (program.isUpcoming()) {
            DialogUtils.showMessage(this, program.getName() + " has not started");
        }
        Log.i("onEventClicked", "channelPosition: " + channelIndex + " programPosition:" + programIndex);
    }

    @Override
    public void onChannelSelected(int channelIndex, Channel channel) {
    }

    /**
     * super.onKeyDown runs the superclass handler and skips this class's onKeyDown override, so
     * the guide and player shortcuts there do not apply to keys that arrive through KeyHandler.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }

    /**
     * Routes responses by request code after the base class has seen them. For 9001 an "ok" status
     * runs authenticate again, and for 9010 an "ok" status in any letter case logs out; another
     * status, or none, is shown as a message.
     */
    @Override
    public void onSuccess(int requestCode, JsonObject responseData) {
        super.onSuccess(requestCode, responseData);
        switch (requestCode) {
            case 9001:
                if (responseData.has("status")) {
                    if (responseData.get("status").getAsString().equals("ok")) {
                        authenticate();
                    } else {
                        DialogUtils.showMessage(this, responseData.get("status").getAsString());
                        dismissLoading();
                    }
                } else {
                    DialogUtils.showMessage(this, responseData.toString());
                    dismissLoading();
                }
                break;
            case 9010:
                if (responseData.has("status")) {
                    if (responseData.get("status").getAsString().equalsIgnoreCase("ok")) {
                        logout();
                    } else {
                        DialogUtils.showMessage(this, responseData.get("status").getAsString());
                    }
                } else {
                    DialogUtils.showMessage(this, responseData.toString());
                }
                break;
            case 9002:
                // The login response must contain response.account with a string status and, for
                // "200", a response.tv_channel array, or Gson's accessors throw.
                JsonObject response = responseData.get("response").getAsJsonObject().get("account").getAsJsonObject();
                switch (response.get("status").getAsString()) {
                    case "200":
                        // On "200" the loading state stays up until the guide finishes, when
                        // onEpgLoaded or onEpgError dismisses it.
                        onChannelsLoaded(responseData.get("response").getAsJsonObject().get("tv_channel").getAsJsonArray());
                        break;
                    case "400":
                        // On "400" the user is asked to confirm; the callback's onCancel logs out
                        // through ApiHelper and its onSuccess logs in again through ApiHelper.
                        DialogUtils.showConfirmWithTitle(this,
                                getString(R.string.app_name),
                                getString(R.string.logged_another_device),
                                getString(R.string.no),
                                getString(R.string.yes),
                                new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onCancel() {
                                        ApiHelper.logout(LiveTVActivity.this, LiveTVActivity.this);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        ApiHelper.login(LiveTVActivity.this, LiveTVActivity.this);
                                    }
                                }
                        );
                        dismissLoading();
                        break;
                    default:
                        dismissLoading();
                        DialogUtils.showMessage(this, response.get("message").getAsString());
                        break;
                }
                break;
            default:
                dismissLoading();
                break;
        }
    }


    /**
     * From fullscreen, a press restores the 352×198 dp player and the overlays, and closes the
     * screen only if exitPending was set in the last 2 seconds. Outside fullscreen, a first press
     * sets exitPending and shows a toast, and a second press within 2 seconds closes the screen:
     * presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only set the flag again.
     */
    @Override
    public void onBackPressed() {
        if (fullscreen) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // On a 320 dpi screen this restores 704 × 396 px.
            int width = dpToPx(352, displayMetrics);
            int height = dpToPx(198, displayMetrics);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            params.width = width;
            params.height = height;
            playerView.setLayoutParams(params);
            fullscreen = false;

            showOverlays();

            if (exitPending) super.onBackPressed();
        } else {
            if (exitPending) {
                super.onBackPressed();
            } else {
                exitPending = true;
                Toast.makeText(this, getString(R.string.press_back_button_to_exit), Toast.LENGTH_SHORT).show();
                // The Handler is bound to the main thread's looper, and exitPending is cleared
                // after 2000 ms.
                new Handler().postDelayed(() -> resetExitPending(), 2000);
            }
        }
        return;
    }

    /**
     * The binding and playerView are set, and the error provider attached, before super.onCreate
     * runs. Saved state is read with the same keys onSaveInstanceState writes, and initialize
     * starts the login chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        binding = DataBindingUtil.setContentView(this, R.layout.activity_live_tv);

        playerView = findViewById(R.id.player_view);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            playWhenReady = savedInstanceState.getBoolean("auto_play");
            windowIndex = savedInstanceState.getInt("window");
            playbackPosition = savedInstanceState.getLong("position");
        } else {
            resetPlaybackState();

        }
        initialize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The kept state, not the paused player's: the recreated screen plays its channel as a fresh start does.
        outState.putBoolean("auto_play", playWhenReady);
        // The keys "auto_play", "window" and "position" must match the ones onCreate reads back.
        outState.putInt("window", windowIndex);
        outState.putLong("position", playbackPosition);
    }

    @Override
    public void onDestroy() {
        // Releases the guide view, then the player (which also closes the DNA client and the ads
        // loader), then audio focus.
        super.onDestroy();
        binding.epg.release();
        releasePlayer();
        abandonAudioFocus(LiveTVActivity.this);
        Log.e("onDestroy", "The App has been Destroyed");
    }


    /**
     * The d-pad keys and the numeric codes listed with them move the guide outside fullscreen and
     * show the controller in fullscreen, while the media keys act only in fullscreen. Every listed
     * case returns false, and unlisted keys go to keyHandler, whose result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("onKeyDown-Function", Integer.toString(keyCode));
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            // Each numeric code is handled exactly like the standard key listed with it.
            case 4102:
                if (!fullscreen) {
                    binding.epg.moveDown();
                } else {
                    playerView.showController();
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
            case 4101:
                if (!fullscreen) {
                    binding.epg.moveUp();
                } else {
                    playerView.showController();
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case 4103:
                if (!fullscreen) {
                    binding.epg.moveLeft();
                } else {
                    playerView.showController();
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case 4104:
                if (!fullscreen) {
                    binding.epg.moveRight();
                } else {
                    playerView.showController();
                }
                return false;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case 4105:
                if (!fullscreen) {
                    binding.epg.select();
                } else {
                    playerView.showController();
                }
                return false;
            case KeyEvent.KEYCODE_BACK:
            case 4106:
                // The back key runs onBackPressed directly on key down.
                onBackPressed();
                return false;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (fullscreen) {
                    // Toggles between playing and paused using the player's requested state, so
                    // the play key also pauses.
                    if (player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                    } else {
                        player.setPlayWhenReady(true);
                    }
                }
                return false;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (fullscreen) {
                    player.setPlayWhenReady(false);
                }
                return false;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:


                if (fullscreen) {
                    // Same 10-second rewind clamped at 0 as onRewindClick; the controller is shown
                    // so the new position is visible.
                    if (player.getCurrentPosition() > 10_000) {
                        player.seekTo(player.getCurrentPosition() - 10_000);
                        playerView.showController();
                    } else {
                        player.seekTo(0);
                        playerView.showController();
                    }

                }
                return false;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_NEXT:

                if (fullscreen) {
                    // Same 10-second step as onForwardClick, with the controller shown.
                    player.seekTo(player.getCurrentPosition() + 10_000);
                    playerView.showController();
                }
                return false;
            default:
                return keyHandler.handleKey(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        // Pauses both the view and the player but keeps the player built, so onResume can continue
        // the same stream.
        super.onPause();
        if (playerView != null && player != null) {
            playerView.onPause();
            player.setPlayWhenReady(false);
        }
        abandonAudioFocus(LiveTVActivity.this);
        Log.e("onPause", "The App is Paused");
    }

    @Override
    public void onResume() {
        // Resumes only when a player exists; before the first loadStream, resuming only logs.
        // player is set only by loadStream, which also runs setupButtons, so liveButton is set
        // here.
        super.onResume();
        if (playerView != null && player != null) {
            playerView.onResume();
            player.setPlayWhenReady(true);
            // Same thresholds as onSeekProcessed: duration 600,000 and position 595,000 give
            // 5,000, under 10 s, so the button turns red; between 10 and 30 s the previous icon
            // stays.
            Long timeLeft = player.getDuration() - player.getCurrentPosition();
            if (timeLeft > 30_000) {
                liveButton.setImageResource(R.drawable.live_player_button_white);
                liveButton.setOnClickListener(v -> onLiveButtonClick(v));
            }
            if (timeLeft < 10_000) {
                liveButton.setImageResource(R.drawable.live_player_button_red);
            }
            requestAudioFocus(LiveTVActivity.this);
        }
        Log.e("onResume", "The App has Resumed");
    }

    @Override
    public void onStop() {
        // Same pause and focus release as onPause, since onStop can follow onPause or run after it
        // again.
        super.onStop();
        if (playerView != null && player != null) {
            playerView.onPause();
            player.setPlayWhenReady(false);
        }
        abandonAudioFocus(LiveTVActivity.this);
        Log.e("onStop", "The App has Stopped");
    }

    /**
     * Releases the focus held through audioFocusListener; called from onPause, onStop and
     * onDestroy.
     */
    void abandonAudioFocus(Context context) {
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioMgr.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Translates generic errors into detailed errors for the user
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        /**
         * Handles the same decoder cases as onPlayerError but starts from error_generic, so every
         * error gets a message; the pair's first value, 0, is the error code passed to PlayerView
         * along with the text.
         */
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {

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
            return Pair.create(0, errorString);
        }
    }
}
