/*
 * Forwards only every tick-th callback to the handler; with tick 3, calls 3, 6 and 9 reach it and
 * the others return early.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.TimeRange

class PeerAgentMediaElementWatcher(
        private val mediaElementHandler: MediaElementHandler,
        private val tick: Int) : MediaElementWatcher {

    private var tickCount = 0

    override fun onMediaElement(playbackPosition: Long, timeRanges: List<TimeRange>) {
        tickCount++
        if (tickCount % tick != 0) {
            return
        }

        mediaElementHandler.updateMediaElement(playbackPosition, timeRanges)
    }
}
