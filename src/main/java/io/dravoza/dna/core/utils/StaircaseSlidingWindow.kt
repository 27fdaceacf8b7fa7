/*
 * Computes a time-weighted average of a step function. Each update starts a step that keeps its
 * value until the next update. computeAverage weights each step by how long it overlaps a window
 * ending now. The window reaches back at most expiration ms, or timeElapsedSinceStart if that is
 * shorter, and never before the first record. computeAverage also drops steps that end before the
 * window and moves the first kept step's timestamp to the window start, so it changes the stored
 * records.
 */
package io.dravoza.dna.core.utils

import kotlin.math.max
import kotlin.math.min

class StaircaseSlidingWindow(
    private val expiration: Long,
    private val clock: Clock = SystemClock
) {
    private var records: MutableList<Record> = ArrayList()

    fun update(value: Double) {
        val currentTime = clock.currentTimeMillis()
        if (records.isNotEmpty()) {
            // Closes the previous step at the moment the new one begins.
            records.last().duration = currentTime - records.last().timestamp
        }
        records.add(
            Record(
                value = value,
                timestamp = currentTime
            )
        )
    }

    fun computeAverage(timeElapsedSinceStart: Long = SystemClock.currentTimeMillis()): Double {
        if (records.isEmpty()) {
            return 0.0
        }

        val currentTime = clock.currentTimeMillis()
        // Example: now=1000, timeElapsedSinceStart=300, expiration=500 and the first record at 0
        // give a start of max(1000-300, 0)=700.
        val windowStart = max(currentTime - min(timeElapsedSinceStart, expiration), records.first().timestamp)
        val windowLength = currentTime - windowStart

        records.last().duration = currentTime - records.last().timestamp
        // Keeps the record in force at the window start, and every later one.
        records = records.drop(records.indexOfLast { it.timestamp <= windowStart }).toMutableList()
        if (records.isEmpty()) {
            return 0.0
        }

        // A zero-length window would divide by zero below.
        if (windowLength == 0L) {
            return 0.0
        }

        // Example: 10 at t=0, 20 at t=600, now=1000, expiration=500. The window is 500..1000, 10
        // holds from 500 to 600 and 20 from 600 to 1000, giving 18.0.
        records.first().timestamp = windowStart
        // The first step is clipped to the window, running from its start to the next step's start
        // or, if it is alone, to now.
        if (records.size == 1) {
            records.first().duration = currentTime - records.first().timestamp
        } else {
            records.first().duration = records[1].timestamp - records.first().timestamp
        }

        var result = 0.0
        for (rec in records) {
            // The durations add up to windowLength, so this sum is a weighted mean of the values.
            result += rec.value * rec.duration / windowLength
        }
        return result
    }
}
