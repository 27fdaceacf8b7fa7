/*
 * Used as a coroutine cancellation hook, it cancels the given OkHttp call whatever the cause, and
 * ignores any exception thrown while logging or cancelling.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import okhttp3.Call
import okhttp3.Response

internal class ResultCancelCallHandler<T>(
    private val call: Call,
    private val block: (Response) -> T
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        try {
            Logger.d(LogScope.HTTP) { "Cancelling request -> ${call.request()}" }
            call.cancel()
        } catch (ignored: Exception) {
        }
    }
}
