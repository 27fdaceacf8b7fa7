/*
 * When invoked, cancels the held OkHttp call and ignores the passed cause; any exception from
 * logging or cancelling is swallowed, so whoever invokes it never sees one.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import okhttp3.Call

class CallExtensionCancel(private val call: Call) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        try {
            Logger.d(LogScope.HTTP) { "Cancelling request -> ${call.request()}" }
            call.cancel()
        } catch (ex: Exception) {
        }
    }
}
