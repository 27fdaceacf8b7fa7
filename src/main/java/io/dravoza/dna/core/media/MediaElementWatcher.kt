package io.dravoza.dna.core.media

import io.dravoza.dna.core.TimeRange

/**
 * Receives each player sample MediaElementDispatcher takes.
 */
interface MediaElementWatcher {
    fun onMediaElement(playbackPosition: Long, timeRanges: List<TimeRange>)
}
