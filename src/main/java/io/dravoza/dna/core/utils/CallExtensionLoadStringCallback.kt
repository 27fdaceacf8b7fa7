/*
 * Resumes a suspended coroutine with an HTTP response read fully into a LoadedStringResponse. A
 * transport or processing error is passed back as ExecutionResult.failure instead of being thrown.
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

internal class CallExtensionLoadStringCallback(
    private val cont: CancellableContinuation<ExecutionResult<LoadedStringResponse>>,
    private val call: Call
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger.d(LogScope.HTTP, e) { "Exception while executing request -> ${call.request()}" }
        cont.resumeWith(Result.success(ExecutionResult.failure(e)))
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            Logger.d(LogScope.HTTP) { "Successful response -> $response" }
            cont.resumeWith(Result.success(ExecutionResult.success(response.use {
                // A null body gives a null content type and null text. string() reads the whole
                // body into memory, so it must run inside use, before the response is closed. An
                // IOException while reading is handled by the catch below.
                LoadedStringResponse(it.request().url(), it.code(), it.headers(), it.body()?.contentType(), it.body()?.string())
            })))
        } catch (ex: Exception) {
            Logger.d(LogScope.HTTP, ex) { "Exception while processing response -> $response" }
            cont.resumeWith(Result.success(ExecutionResult.failure(ex)))
        }
    }
}
