/*
 * Infers a playback state from successive playback positions and loaded time ranges, and calls
 * playbackStateChange only when that state differs from the last one. The first call only records
 * a baseline position. After that, only every tick-th call is evaluated, and the stored position
 * and state change only on those calls.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.PlaybackState
import io.dravoza.dna.core.QosModule
import io.dravoza.dna.core.TimeRange

class DefaultQosModule(
    private val tick: Int,
    private val errorMargin: Long)
    : QosModule(), MediaElementWatcher {

    private var previousPlaybackPosition = Long.MIN_VALUE
    /**
     * Evaluation never yields IDLE, so the first evaluated state is always reported.
     */
    private var previousPlaybackState = PlaybackState.IDLE
    private var tickCount = 0

    override fun onMediaElement(playbackPosition: Long, timeRanges: List<TimeRange>) {
        val playbackState: PlaybackState
        // Long.MIN_VALUE marks that no baseline position has been stored yet.
        if (previousPlaybackPosition == Long.MIN_VALUE) {
            previousPlaybackPosition = playbackPosition
            return
        }
        tickCount++
        if (tickCount % tick != 0) {
            return
        }
        // A backward jump or a jump beyond errorMargin counts as seeking; with previous 10000 and
        // margin 2000, 12500 is seeking and 11000 is playing.
        playbackState = if (playbackPosition < previousPlaybackPosition || playbackPosition > previousPlaybackPosition + errorMargin) {
            PlaybackState.SEEKING
        } else if (playbackPosition != previousPlaybackPosition) {
            PlaybackState.PLAYING
        } else {
            // An unchanged position inside a loaded range means pausing; outside every range it
            // means buffering.
            if (timeRanges.any { it.start <= playbackPosition && it.start + it.duration >= playbackPosition }) PlaybackState.PAUSING else PlaybackState.BUFFERING
        }
        if (playbackState != previousPlaybackState) {
            playbackStateChange(playbackState)
        }
        previousPlaybackState = playbackState
        previousPlaybackPosition = playbackPosition
    }
}
