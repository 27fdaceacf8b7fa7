package com.evdetix.tego.androidtv.helper;

import android.os.Handler;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;

import io.dravoza.dna.core.BandwidthListener;

/**
 * The player's bandwidth meter when the stream goes through the DNA proxy: the player then reads from
 * 127.0.0.1, so the estimate it uses is the one the SDK measures on the real traffic.
 */
public class BandwidthEstimator implements BandwidthMeter, BandwidthListener {

    private final EventListener.EventDispatcher eventDispatcher = new EventListener.EventDispatcher();
    private volatile long bitrateEstimate = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATE;

    @Override
    public long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public TransferListener getTransferListener() {
        return null;
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        eventDispatcher.addListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }

    // The SDK sends -1 while it has no estimate; the last one stays in force then.
    @Override
    public void onBandwidthChange(long bandwidth) {
        if (bandwidth >= 0) {
            bitrateEstimate = bandwidth;
            eventDispatcher.bandwidthSample(0, 0, bandwidth);
        }
    }
}
