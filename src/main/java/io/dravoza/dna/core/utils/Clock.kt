package io.dravoza.dna.core.utils

/**
 * A source of the current time, replaceable where time must be controlled.
 */
interface Clock {
    fun currentTimeMillis(): Long
}

object SystemClock : Clock {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()
}
