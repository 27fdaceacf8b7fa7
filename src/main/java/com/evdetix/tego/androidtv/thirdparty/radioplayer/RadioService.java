/*
 * Plays one stream at a time with a single ExoPlayer, which is created in onCreate and released in
 * onDestroy. Clients reach the service through RadioBinder and call play(url) and pause(). The
 * player's callbacks for state, play-when-ready and error feed updateStatus or setStatus, which
 * map the player onto one of the status strings. A status is posted on the default EventBus only
 * when it differs from the last one. isPlaying and getPlaybackState read that last status.
 */
package com.evdetix.tego.androidtv.thirdparty.radioplayer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.greenrobot.eventbus.EventBus;

/**
 * The bound service RadioController plays through: it plays one stream URL with ExoPlayer and
 * posts each change of its playback state on EventBus as a "PlaybackStatus_*" string.
 */
public class RadioService extends Service implements Player.Listener {
    public static final String IDLE = "PlaybackStatus_IDLE";
    public static final String LOADING = "PlaybackStatus_LOADING";
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String STOPPED = "PlaybackStatus_STOPPED";
    public static final String ERROR = "PlaybackStatus_ERROR";

    public String currentUrl;
    /**
     * Starts as IDLE, and no call to setStatus ever passes IDLE, so it holds only until the first
     * change.
     */
    private String status = IDLE;
    private SimpleExoPlayer exoPlayer;
    private final IBinder binder = new RadioBinder();

    public class RadioBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        exoPlayer.addListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        exoPlayer.release();
        super.onDestroy();
    }

    public void play(String url) {
        currentUrl = url;
        exoPlayer.setMediaItem(MediaItem.fromUri(url));
        // prepare follows setMediaItem so the new item loads. Calling play again replaces whatever
        // stream was set before.
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        // The player stays READY while play-when-ready is cleared, so updateStatus reports PAUSED
        // rather than STOPPED.
        exoPlayer.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return PLAYING.equals(status);
    }

    public String getPlaybackState() {
        return status;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        updateStatus();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        updateStatus();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        setStatus(ERROR);
    }

    private void updateStatus() {
        // STATE_IDLE has no case, so when the player goes idle the status keeps its previous
        // value, for example ERROR after a failure.
        switch (exoPlayer.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                setStatus(LOADING);
                break;
            case Player.STATE_READY:
                // READY splits on play-when-ready. For example, after pause() the state is READY
                // with play-when-ready false, which gives PAUSED.
                setStatus(exoPlayer.getPlayWhenReady() ? PLAYING : PAUSED);
                break;
            case Player.STATE_ENDED:
                setStatus(STOPPED);
                break;
        }
    }

    private void setStatus(String newStatus) {
        // Repeats are dropped, so a state change and a play-when-ready change that lead to the
        // same status post only once.
        if (newStatus.equals(status)) return;
        status = newStatus;
        EventBus.getDefault().post(status);
    }
}
