/*
 * Position and time ranges returned together by a single player query.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.TimeRange

data class PlaybackInformation(val playbackPosition: Long,
                               val timeRanges: List<TimeRange>)
