/*
 * Turns OkHttp's callback into a coroutine result. Both a network failure and an exception thrown
 * by block while processing the response resume the continuation with ExecutionResult.failure. The
 * value block returns resumes it with ExecutionResult.success.
 */
package io.dravoza.dna.core.utils

import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import java.io.IOException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ExecuteCancellablyCallback(
    private val cont: CancellableContinuation<ExecutionResult<Any>>,
    private val call: Call,
    private val block: (Response) -> Any
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger.d(LogScope.HTTP, e) { "Exception while executing request -> ${call.request()}" }
        cont.resumeWith(Result.success(ExecutionResult.failure(e)))
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            Logger.d(LogScope.HTTP) { "Successful response -> $response" }
            // The response is closed by use whether block returns or throws, so it is not left
            // open on the failure path.
            cont.resumeWith(Result.success(ExecutionResult.success(response.use { block(it) })))
        } catch (ex: Exception) {
            Logger.d(LogScope.HTTP, ex) { "Exception while processing response -> $response" }
            cont.resumeWith(Result.success(ExecutionResult.failure(ex)))
        }
    }
}
