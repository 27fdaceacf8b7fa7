/*
 * Charges elapsed time to per-state buckets whenever the state changes or a report is read, so
 * each bucket holds the time spent in that state since its last reset. Two bucket arrays share one
 * clock. Reading summary empties only its own array. Reading details empties its own array and
 * also resets the period counters and the rate window. Every entry point is synchronized on the
 * instance, so state changes and reads never interleave.
 */
package io.dravoza.dna.core

import io.dravoza.dna.core.log.QALogging
import io.dravoza.dna.core.utils.SystemClock

/**
 * Measures playback quality from the player's state changes, errors and track switches. Times are
 * in milliseconds. Each read of summary (traffic reports) or details (stats reports) covers the
 * time since the previous read of the same kind.
 */
abstract class QosModule {

    class Summary(val timePlaying: Long, val timeBuffering: Long)

    class Details(
        val startupTime: Long,
        val timePlaying: Long,
        val timeBuffering: Long,
        val timePausing: Long,
        val timeSeeking: Long,
        val timeEnding: Long,
        val timeDropFraming: Long,
        val totalPlaybackErrorCount: Int,
        val playbackErrorCount: Int,
        val trackSwitchCountPerMinute: Double,
        val bufferingCountPerMinute: Double,
        val dropFrameCountPerMinute: Double,
        val dropFrameEventCountPerMinute: Double
    )

    private val createdAt = SystemClock.currentTimeMillis()
    private var state = PlaybackState.IDLE
    private var stateSince = createdAt
    private var detailsSince = createdAt
    // -1 until the first PLAYING
    private var startupTime = -1L
    /**
     * Indexed by PlaybackState.ordinal. Reset only by summary reads.
     */
    private val summaryTimes = LongArray(PlaybackState.values().size)
    /**
     * Uses the same indexing. Reset only by details reads, together with the counters below.
     */
    private val detailsTimes = LongArray(PlaybackState.values().size)
    /**
     * Never reset, unlike playbackErrorCount, which covers only the current details period.
     */
    private var totalPlaybackErrorCount = 0
    private var playbackErrorCount = 0
    private var trackSwitchCount = 0
    private var bufferingCount = 0

    @Synchronized
    fun playbackStateChange(newState: PlaybackState) {
        QALogging.Media.logPlaybackState(newState)
        val now = bookTime()
        // bookTime first charges the time up to now to the old state. For example, created at 1000
        // and PLAYING at 3500 gives a startupTime of 2500. Later PLAYING changes never alter it.
        if (newState == PlaybackState.PLAYING && startupTime < 0) startupTime = now - createdAt
        // Only an entry into BUFFERING counts; a repeated BUFFERING report does not.
        if (newState == PlaybackState.BUFFERING && state != PlaybackState.BUFFERING) bufferingCount++
        state = newState
    }

    @Synchronized
    fun playbackErrorOccurred() {
        totalPlaybackErrorCount++
        playbackErrorCount++
    }

    @Synchronized
    fun trackSwitchOccurred() {
        trackSwitchCount++
    }

    val summary: Summary
        @Synchronized get() {
            // Brings the current state's time up to now before reading; detailsTimes gets the same
            // time but is not cleared here.
            bookTime()
            return Summary(summaryTimes[PlaybackState.PLAYING.ordinal], summaryTimes[PlaybackState.BUFFERING.ordinal])
                .also { summaryTimes.fill(0) }
        }

    val details: Details
        @Synchronized get() {
            val now = bookTime()
            // Minutes since the last details read, or since construction. For example, 90,000 ms
            // gives 1.5, so 3 track switches report as 2.0 per minute.
            val minutes = (now - detailsSince) / 60_000.0
            // A zero-length period, such as two reads in the same millisecond, reports 0.0 instead
            // of dividing by zero.
            fun perMinute(count: Int) = if (minutes > 0) count / minutes else 0.0
            // Nothing reports dropped frames, so those figures stay at zero.
            return Details(
                startupTime,
                detailsTimes[PlaybackState.PLAYING.ordinal],
                detailsTimes[PlaybackState.BUFFERING.ordinal],
                detailsTimes[PlaybackState.PAUSING.ordinal],
                detailsTimes[PlaybackState.SEEKING.ordinal],
                detailsTimes[PlaybackState.ENDED.ordinal],
                0L,
                totalPlaybackErrorCount,
                playbackErrorCount,
                perMinute(trackSwitchCount),
                perMinute(bufferingCount),
                0.0,
                0.0
            ).also {
                // Resets run after Details is built, so the report keeps this period's values;
                // startupTime and totalPlaybackErrorCount survive.
                detailsTimes.fill(0)
                detailsSince = now
                playbackErrorCount = 0
                trackSwitchCount = 0
                bufferingCount = 0
            }
        }

    // Adds the time spent in the current state since the last booking; returns now.
    private fun bookTime(): Long {
        val now = SystemClock.currentTimeMillis()
        val elapsed = now - stateSince
        // The time goes to the state held before the caller's change, and both arrays get the same
        // amount.
        summaryTimes[state.ordinal] += elapsed
        detailsTimes[state.ordinal] += elapsed
        stateSince = now
        return now
    }
}
