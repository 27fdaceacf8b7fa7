/*
 * Suspending access to player position, time ranges and buffer target, read by the dispatcher and
 * latency reporter.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.TimeRange

interface PlayerWrapper {
    suspend fun getTimeRanges(): List<TimeRange>
    suspend fun getPlaybackPosition(): Long
    suspend fun getPlaybackInformation(): PlaybackInformation
    suspend fun getBufferTarget(): Double
    suspend fun setBufferTarget(bufferTarget: Double)
}
