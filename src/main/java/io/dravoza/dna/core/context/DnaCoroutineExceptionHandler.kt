/*
 * Registers under the CoroutineExceptionHandler key, so coroutines whose context holds it report
 * uncaught failures here.
 */
package io.dravoza.dna.core.context

import io.dravoza.dna.core.error.ErrorAggregator
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Hands every uncaught coroutine failure to the session's ErrorAggregator.
 */
internal class DnaCoroutineExceptionHandler(private val errorAggregator: ErrorAggregator) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    /**
     * The coroutine context argument is not used; only the exception goes to the aggregator.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        errorAggregator.error(exception)
    }
}
