/*
 * Generic form of the string-loading callback: it resumes a suspended coroutine with a failure on
 * a network IOException, or with the value that the caller's block maps from the response.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume

internal class ResultCallback<T>(
    private val cont: CancellableContinuation<ExecutionResult<T>>,
    private val call: Call,
    private val block: (Response) -> T
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger.d(LogScope.HTTP, e) { "Exception while executing request -> ${call.request()}" }
        cont.resume(ExecutionResult.failure(e))
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            Logger.d(LogScope.HTTP) { "Successful response -> $response" }
            // The block runs inside use, so the response is closed after the block returns or
            // throws, and an exception from the block is reported as a failure below.
            val value = response.use(block)
            cont.resume(ExecutionResult.success(value))
        } catch (e: Exception) {
            Logger.d(LogScope.HTTP, e) { "Exception while processing response -> $response" }
            cont.resume(ExecutionResult.failure(e))
        }
    }
}
