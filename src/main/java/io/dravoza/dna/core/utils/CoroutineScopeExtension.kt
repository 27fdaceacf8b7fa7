/*
 * Sends caught exceptions to the CoroutineExceptionHandler in the current coroutine context; with
 * no handler installed, the exception is dropped.
 */
package io.dravoza.dna.core.utils

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.coroutineContext

internal fun CoroutineScope.handleException(e: Exception) {
    coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
}

/**
 * Runs block on the receiver and reports any Exception instead of rethrowing it, then returns the
 * receiver.
 */
internal suspend inline fun <T> T.safeAlso(block: suspend T.() -> Unit): T {
    try {
        block()
    } catch (e: Exception) {
        handleException(e)
    }

    return this@safeAlso
}

internal suspend fun handleException(e: Exception) {
    coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
}
