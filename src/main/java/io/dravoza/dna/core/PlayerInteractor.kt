package io.dravoza.dna.core

import android.os.Looper

/**
 * The integrator's access to its player. When looper() is not null, every call is made on it.
 */
interface PlayerInteractor {
    fun looper(): Looper?
    fun bufferTarget(): Double
    fun setBufferTarget(bufferTarget: Double)
    fun playbackTime(): Long
    fun loadedTimeRanges(): List<TimeRange>
}
