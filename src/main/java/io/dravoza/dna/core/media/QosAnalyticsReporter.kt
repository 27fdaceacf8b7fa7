/*
 * Adds playback QoS figures from qosModule to the analytics payloads that are passed in, writing
 * keys into each JSONObject in place. The traffic payload gets the summary's play and buffer
 * times. The stats payload gets the tester flag, the error counts and a nested "qos" object of
 * detail timings and per-minute counts.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.QosModule
import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.utils.getOrInsertJSONObject
import org.json.JSONObject

@DnaBean
internal class QosAnalyticsReporter(
    private val qosModule: QosModule,
    private val isQosTester: Boolean
) : AnalyticsReporter {

    override fun appendTrafficAnalytics(trafficPayload: JSONObject) {
        // Read once so both keys come from the same summary object rather than two separate
        // property reads.
        val summary = qosModule.summary
        with(trafficPayload) {
            put("played", summary.timePlaying)
            put("buffered", summary.timeBuffering)
        }
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        val details = qosModule.details
        with(statsPayload) {
            // Fixed at construction, so every stats payload from this instance carries the same
            // flag.
            put("qosTester", isQosTester)
            // The aggregate and the plain error count go out under separate keys.
            put("aggPlaybackErrorCount", details.totalPlaybackErrorCount)
            put("playbackErrorCount", details.playbackErrorCount)
            val qosJson = getOrInsertJSONObject("qos")
            with(qosJson) {
                put("startupTime", details.startupTime)
                put("timeSpentPlaying", details.timePlaying)
                put("timeSpentRebuffering", details.timeBuffering)
                put("timeSpentPaused", details.timePausing)
                put("timeSpentSeeking", details.timeSeeking)
                put("timeSpentEnded", details.timeEnding)
                put("trackSwitchCPM", details.trackSwitchCountPerMinute)
                put("rebufferingCPM", details.bufferingCountPerMinute)
                put("droppedFrameCPM", details.dropFrameCountPerMinute)
                put("rebufferingWithBufferCPM", details.dropFrameEventCountPerMinute)
                put("timeSpentRebufferingWithBuffer", details.timeDropFraming)
            }
        }
    }

}
