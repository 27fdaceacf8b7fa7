package io.dravoza.dna.core.utils

import io.dravoza.dna.core.log.Logger

/**
 * Closes and logs, never throws.
 */
internal fun AutoCloseable.closeSafely() {
    try {
        close()
    } catch (e: Exception) {
        Logger.warn(e)
    }
}

/**
 * Runs block and reports any Exception to the context's CoroutineExceptionHandler instead of
 * throwing.
 */
internal suspend inline fun runSafe(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        handleException(e)
    }
}
