/*
 * Tracks how long the session has run and, separately for control, stats and traffic, how long it
 * has been since each was last reset, so each span is read and reset independently.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.analytics.AnalyticsType.CONTROL
import io.dravoza.dna.core.analytics.AnalyticsType.STATS
import io.dravoza.dna.core.analytics.AnalyticsType.TRAFFIC
import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock

class TimespanKeeper(private val clock: Clock = SystemClock) {
    private val startTime = clock.currentTimeMillis()
    private val trafficTimer = Timer(clock)
    private val statsTimer = Timer(clock)
    private val controlTimer = Timer(clock)

    fun reset(type: AnalyticsType) = when (type) {
        CONTROL -> controlTimer.reset()
        STATS -> statsTimer.reset()
        TRAFFIC -> trafficTimer.reset()
    }

    fun resetAll() {
        reset(CONTROL)
        reset(STATS)
        reset(TRAFFIC)
    }

    /**
     * Measured from construction; neither reset nor resetAll changes it.
     */
    fun sessionDuration() = clock.currentTimeMillis() - startTime

    fun timespan(type: AnalyticsType) = when (type) {
        CONTROL -> controlTimer.elapsedMillis()
        STATS -> statsTimer.elapsedMillis()
        TRAFFIC -> trafficTimer.elapsedMillis()
    }
}
