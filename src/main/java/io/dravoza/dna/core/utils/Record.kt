/*
 * One step of StaircaseSlidingWindow: a value, its start time and how long it held, in
 * milliseconds.
 */
package io.dravoza.dna.core.utils

internal data class Record(
    val value: Double,
    var timestamp: Long,
    var duration: Long = 0
)
