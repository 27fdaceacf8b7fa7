/*
 * Reports ExoPlayer activity to a QosModule. The constructor registers the module as a player
 * listener. State changes are translated into PlaybackState values, and errors, processed seeks
 * and track changes are forwarded to the matching QosModule calls. Events with no mapping are left
 * empty.
 */
package com.evdetix.tego.androidtv.helper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import io.dravoza.dna.core.PlaybackState;
import io.dravoza.dna.core.QosModule;

public final class ExoPlayerQosModule extends QosModule implements Player.EventListener {

    public ExoPlayerQosModule(ExoPlayer player) {
        // From here on the player holds a reference to this module, so events arrive for as long
        // as the listener stays registered.
        player.addListener(this);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {}

    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onRepeatModeChanged(int repeatMode) {}

    @Override
    public void onPositionDiscontinuity(int reason) {}

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        playbackErrorOccurred();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                playbackStateChange(PlaybackState.IDLE);
                break;
            case ExoPlayer.STATE_BUFFERING:
                playbackStateChange(PlaybackState.BUFFERING);
                break;
            case ExoPlayer.STATE_READY:
                // READY is reported as PLAYING when playWhenReady is true and as PAUSING when it
                // is false, so a pause while ready reaches QoS as a state change; states not
                // listed report nothing.
                playbackStateChange(playWhenReady ? PlaybackState.PLAYING : PlaybackState.PAUSING);
                break;
            case ExoPlayer.STATE_ENDED:
                playbackStateChange(PlaybackState.ENDED);
                break;
        }
    }

    @Override
    public void onSeekProcessed() {
        // Reported once the player has processed the seek, not when the seek was requested.
        playbackStateChange(PlaybackState.SEEKING);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        trackSwitchOccurred();
    }
}
