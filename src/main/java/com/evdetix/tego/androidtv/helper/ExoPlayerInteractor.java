package com.evdetix.tego.androidtv.helper;

import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Collections;
import java.util.List;

import io.dravoza.dna.core.PlayerInteractor;
import io.dravoza.dna.core.TimeRange;

/**
 * The DNA SDK's view of the player: position, loaded range and buffer target, in milliseconds
 * (target in seconds). With anyThread false the SDK makes its calls on the player's looper.
 */
public class ExoPlayerInteractor implements PlayerInteractor {

    private final SimpleExoPlayer player;
    private final LoadControl loadControl;
    private final boolean anyThread;
    private double bufferTarget = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS / 1000.0;

    public ExoPlayerInteractor(SimpleExoPlayer player, LoadControl loadControl, boolean anyThread) {
        this.player = player;
        this.loadControl = loadControl;
        this.anyThread = anyThread;
    }

    @Override
    public Looper looper() {
        return anyThread ? null : player.getApplicationLooper();
    }

    @Override
    public double bufferTarget() {
        return bufferTarget;
    }

    @Override
    public void setBufferTarget(double bufferTarget) {
        this.bufferTarget = bufferTarget;
    }

    @Override
    public long playbackTime() {
        return player.getCurrentPosition();
    }

    // One range: the back buffer the load control keeps (none without a load control, as when the
    // player was built for a channel without p2p), up to the buffered position.
    @Override
    public List<TimeRange> loadedTimeRanges() {
        long end = player.getBufferedPosition();
        long backBuffer = loadControl == null ? 0 : C.usToMs(loadControl.getBackBufferDurationUs());
        long start = Math.max(0, player.getCurrentPosition() - backBuffer);
        return Collections.singletonList(new TimeRange(start, Math.max(0, end - start)));
    }
}
