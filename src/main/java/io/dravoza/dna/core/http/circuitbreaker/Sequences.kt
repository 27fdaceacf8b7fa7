@file:JvmName("SequencesKt")

package io.dravoza.dna.core.http.circuitbreaker

import java.util.Random

/**
 * Yields retryDelay exactly maxRetryCount times. A count of zero or less gives an empty sequence.
 */
internal fun countedSequence(maxRetryCount: Int, retryDelay: Long): Sequence<Long> {
    return sequence { for (i in 0 until maxRetryCount) yield(retryDelay) }
}

internal fun endlessSequence(initialDelay: Long): Sequence<Long> {
    // Infinite, and every element equals initialDelay.
    return generateSequence(seed = initialDelay) { currentDelay -> currentDelay }
}

/**
 * Grows by step and then stays at max. For example, 1000, step 500 and max 2000 give 1000, 1500,
 * 2000, 2000.
 */
internal fun trafficAnalyticsSequence(initialDelay: Long, max: Long, step: Long): Sequence<Long> {
    return generateSequence(seed = initialDelay) { currentDelay ->
        (currentDelay + step).coerceAtMost(max)
    }
}

/**
 *
 * @param initialDelay  initial delay, first element of the sequence
 * @param maxDelay maximum delay
 * @param minFactor the minimal factor for delay
 * @param maxFactor maximal factor for delay
 * @return a sequence of delays, each one the previous multiplied by a factor picked from [minFactor] and [maxFactor], capped at [maxDelay]
 */
internal fun endlessSequence(initialDelay: Long, maxDelay: Long, minFactor: Double, maxFactor: Double): Sequence<Long> {
    // Drawn once, so every step multiplies by the same factor. For example, 1.5 from 1000 gives
    // 1000, 1500, 2250, up to maxDelay.
    val factor = (Random().nextDouble() % (maxFactor - minFactor) + minFactor)
    return generateSequence(seed = initialDelay) { currentDelay ->
        minOf((currentDelay * factor).toLong(), maxDelay)
    }
}
