/*
 * Acts as a Throwable callback that logs and cancels the wrapped OkHttp call; the throwable is
 * ignored and exceptions are swallowed.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import okhttp3.Call

internal class CancelCallHandler(private val call: Call) : (Throwable?) -> Unit {

    override fun invoke(t: Throwable?) {
        try {
            Logger.d({ "Cancelling request -> ${call.request()}" }, LogScope.HTTP)
            call.cancel()
        } catch (e: Exception) { }
    }
}
