/*
 * Passes each track-switch bitrate to a staircase sliding window and, when stats or traffic
 * payloads are built, writes computeAverage over the timespan the keeper gives for that analytics
 * type as an integer "bitrate".
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.analytics.AnalyticsType
import io.dravoza.dna.core.analytics.TimespanKeeper
import io.dravoza.dna.core.utils.StaircaseSlidingWindow
import org.json.JSONObject

class BitrateReporter(
    private val bitrateStaircase: StaircaseSlidingWindow,
    private val timespanKeeper: TimespanKeeper
) : AnalyticsReporter {
    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        statsPayload.put(
            "bitrate",
            bitrateStaircase.computeAverage(timespanKeeper.timespan(AnalyticsType.STATS)).toInt()
        )
    }

    override fun appendTrafficAnalytics(trafficPayload: JSONObject) {
        trafficPayload.put(
            "bitrate",
            bitrateStaircase.computeAverage(timespanKeeper.timespan(AnalyticsType.TRAFFIC)).toInt()
        )
    }

    fun update(newValue: Double) {
        bitrateStaircase.update(newValue)
    }
}
