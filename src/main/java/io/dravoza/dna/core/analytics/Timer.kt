/*
 * Measures milliseconds since construction or the last reset, with both operations synchronized so
 * one thread can reset while another reads.
 */
package io.dravoza.dna.core.analytics

import io.dravoza.dna.core.utils.Clock
import io.dravoza.dna.core.utils.SystemClock

internal class Timer(private val clock: Clock = SystemClock) {

    @Volatile
    private var lastTime = clock.currentTimeMillis()

    @Synchronized
    fun elapsedMillis(): Long = clock.currentTimeMillis() - lastTime


    @Synchronized
    fun reset() {
        lastTime = clock.currentTimeMillis()
    }
}
