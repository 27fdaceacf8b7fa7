/*
 * Used as a coroutine cancellation hook, it cancels the wrapped OkHttp call whatever the cause,
 * and swallows any exception from logging or cancelling so the hook never throws.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import okhttp3.Call

internal class LoadStringCancelHandler(private val call: Call) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        try {
            Logger.d(LogScope.HTTP) { "Cancelling request -> ${call.request()}" }
            call.cancel()
        } catch (ignored: Exception) {
        }
    }
}
