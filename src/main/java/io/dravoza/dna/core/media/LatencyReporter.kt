/*
 * Samples how far playback trails the JavaScript live edge and adds it to stats under the latency
 * key; before updateLatency first runs, 0.0 is reported.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.js.CallExecutor
import org.json.JSONObject

class LatencyReporter(private val playerWrapper: PlayerWrapper,
                      private val callExecutor: CallExecutor) : AnalyticsReporter {

    @Volatile
    private var sampledLatency: Double = 0.0

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload.put("latency", sampledLatency)
    }

    suspend fun updateLatency() {
        // Example: a live edge of "12500.7" truncates to 12500, minus position 9800 gives 2700,
        // and integer division yields 2.
        val playbackPosition = playerWrapper.getPlaybackPosition()

        // Whole seconds between the live edge and the playback position
        sampledLatency = (((callExecutor.executeString("Panama.liveEdgePosition();")?.toDouble()
            ?: 0.0).toLong() - playbackPosition) / 1000).toDouble()
    }
}
