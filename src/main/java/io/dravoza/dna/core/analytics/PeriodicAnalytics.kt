/*
 * Forwards only every periodCount-th send() call to the Analytics base, counting calls in periods.
 * With periodCount 3, calls 3, 6 and 9 reach super.send().
 */
package io.dravoza.dna.core.analytics

import okhttp3.Call
import kotlin.coroutines.CoroutineContext

abstract class PeriodicAnalytics(
    private val periodCount: Int,
    context: CoroutineContext,
    callFactory: Call.Factory,
    retryDelaySequence: Sequence<Long>,
    targetPath: String,
    authHeader: Pair<String, String>
) : Analytics(context, callFactory, retryDelaySequence, targetPath, authHeader), AutoCloseable {
    private var periods = 0

    override suspend fun send() {
        periods += 1
        // periodCount must be nonzero, because a zero divisor makes this modulo throw
        // ArithmeticException.
        if (periods % periodCount == 0) {
            super.send()
        }
    }
}
