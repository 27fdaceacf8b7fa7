/*
 * Reports a stepwise value's time-weighted average since the previous get: add banks each old
 * value times the milliseconds it was held, and get closes the current step, divides the sum and
 * starts a new window.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock

class AtomicStaircaseLong(latestValue: Long, private val clock: Clock = SystemClock) {
    @Volatile var metricSum: Long = 0
    @Volatile var latestValue: Long = latestValue
    @Volatile var lastTime: Long = clock.currentTimeMillis()
    @Volatile var lastGetTime: Long = clock.currentTimeMillis()

    // Accumulates the previous value weighted by how long it was held.
    fun add(latestValue: Long) = synchronized(this) {
        val now = clock.currentTimeMillis()
        metricSum += ((now - lastTime) * this.latestValue)
        this.latestValue = latestValue
        lastTime = now
    }

    @Synchronized
    fun get(): Long {
        // Re-adding the current value banks its weight up to now without changing it.
        add(latestValue)

        val now = clock.currentTimeMillis()
        val timeElapsed = now - lastGetTime

        // Example: 10 held for 1000 ms, then 20 held for 1000 ms, gives 30000 / 2000 = 15.
        val returnVal = if (timeElapsed == 0L) metricSum else metricSum / timeElapsed
        lastGetTime = now
        metricSum = 0

        return returnVal
    }
}
