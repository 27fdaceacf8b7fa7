/*
 * On every tick-th media element callback, sums the durations of the loaded time ranges into one
 * buffer-health sample and keeps a running sum, count and latest sample. getDetails turns these
 * into an average and the last sample, both divided by 1000, then resets all three. Each stats
 * append therefore reports only the samples taken since the previous read. The update and the
 * read-and-reset are synchronized so they cannot interleave.
 */
package io.dravoza.dna.core.media

import io.dravoza.dna.core.TimeRange
import io.dravoza.dna.core.analytics.AnalyticsReporter
import io.dravoza.dna.core.utils.insert
import org.json.JSONObject

class BufferHealthElementWatcher(private val tick: Int) : MediaElementWatcher, AnalyticsReporter {

    private var tickCount = 0

    @Volatile
    private var bufferHealthSum = 0L
    @Volatile
    private var bufferHealthCount = 0L
    @Volatile
    private var sampledBufferHealth = 0L

    override fun onMediaElement(playbackPosition: Long, timeRanges: List<TimeRange>) {
        tickCount++
        if (tickCount % tick != 0)
            return
        updateBufferHealth(timeRanges.map { it.duration }.sum())
    }

    @Synchronized
    private fun updateBufferHealth(newSample: Long) {
        bufferHealthCount++
        sampledBufferHealth = newSample
        bufferHealthSum += newSample
    }

    @Synchronized
    fun getDetails(): BufferDetails {
        // With no samples since the last reset, the average is 0 instead of a division by zero; a
        // sum of 6000 over 3 samples gives 2.0.
        val averageBufferHealth: Float = if (bufferHealthCount > 0) bufferHealthSum.toFloat() / bufferHealthCount / 1000F else 0F
        val sampledBufferHealth: Float = this.sampledBufferHealth / 1000F

        bufferHealthSum = 0L
        bufferHealthCount = 0L
        this.sampledBufferHealth = 0L

        return BufferDetails(averageBufferHealth, sampledBufferHealth)
    }

    override fun appendStatsAnalytics(statsPayload: JSONObject) {
        getDetails().also {
            statsPayload.insert("qos") {
                put("averageBufferHealth", it.averageBufferHealth)
                put("sampledBufferHealth", it.sampledBufferHealth)
            }
        }
    }
}
